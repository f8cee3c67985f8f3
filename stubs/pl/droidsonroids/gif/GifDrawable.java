/*
 * Stand-in for GifDrawable of the android-gif-drawable library. The library is served, but its
 * decoder is a native library built for Android that cannot load on a plain JVM (the host the app
 * is run and tested on), so this replacement keeps the members the app calls and works on both.
 *
 * The GIF's blocks are read here for the frame delays, the size and the loop count; the pictures
 * come from the platform (android.graphics.Movie, or the first frame from BitmapFactory where Movie
 * cannot decode). Once started, the frames advance on the main looper after their own delays; at
 * the end of each loop the listeners are told, and after the loop count (0 = forever; by default
 * the file's own) the animation stops on its last frame.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's GifDrawable, which starts animating as soon as it is created, this one
 * stays on its first frame until start() is called. Nothing is scheduled before that, so a
 * drawable that is never started never advances.
 */
public class GifDrawable extends Drawable {
    /** Delays this short are shown at 100 ms, as browsers do. */
    private static final int MIN_DELAY_MS = 20;
    private static final int DEFAULT_DELAY_MS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> mListeners = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final int mWidth;
    private final int mHeight;
    /** Delay of each frame, in ms. */
    private final int[] mDelays;
    private int mLoopCount = 1;
    private Movie mMovie;
    private Bitmap mFirstFrame;
    private int mFrame;
    private int mLoop;
    private boolean mRunning;
    private boolean mRecycled;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            advance();
        }
    };

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        byte[] data = readAll(assets.open(assetName));
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("not a GIF: " + assetName);
        }
        mWidth = readShort(data, 6);
        mHeight = readShort(data, 8);
        mDelays = readFrames(data);
        mMovie = Movie.decodeByteArray(data, 0, data.length);
        if (mMovie == null) {
            mFirstFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static int readShort(byte[] data, int pos) {
        return (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
    }

    /** Walks the GIF's blocks: the delay of every frame, and the loop count if the file has one. */
    private int[] readFrames(byte[] data) throws IOException {
        List<Integer> delays = new ArrayList<>();
        int pos = 13;
        if ((data[10] & 0x80) != 0) {
            pos += 3 << ((data[10] & 7) + 1);
        }
        int delay = 0;
        try {
            while (pos < data.length) {
                int block = data[pos++] & 0xFF;
                if (block == 0x3B) {
                    break;
                } else if (block == 0x21) {
                    int label = data[pos++] & 0xFF;
                    if (label == 0xF9 && data[pos] >= 4) {
                        delay = readShort(data, pos + 2) * 10;
                    } else if (label == 0xFF && data[pos] == 11
                            && new String(data, pos + 1, 8, "US-ASCII").equals("NETSCAPE")
                            && data[pos + 12] >= 3 && data[pos + 13] == 1) {
                        // The file's own loop count, 0 for forever; 1 when the file has none.
                        mLoopCount = readShort(data, pos + 14);
                    }
                    pos = skipSubBlocks(data, pos);
                } else if (block == 0x2C) {
                    int packed = data[pos + 8] & 0xFF;
                    pos += 9;
                    if ((packed & 0x80) != 0) {
                        pos += 3 << ((packed & 7) + 1);
                    }
                    pos = skipSubBlocks(data, pos + 1);
                    delays.add(delay < MIN_DELAY_MS ? DEFAULT_DELAY_MS : delay);
                    delay = 0;
                } else {
                    throw new IOException("bad GIF block " + block);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A truncated file keeps the frames read so far.
        }
        if (delays.isEmpty()) {
            throw new IOException("GIF without frames");
        }
        int[] result = new int[delays.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = delays.get(i);
        }
        return result;
    }

    private static int skipSubBlocks(byte[] data, int pos) {
        int size;
        while ((size = data[pos++] & 0xFF) != 0) {
            pos += size;
        }
        return pos;
    }

    /** Number of loops to play, 0 for forever. */
    public void setLoopCount(int loopCount) {
        // Any value is taken here, while the library throws IllegalArgumentException for a count
        // outside 0 to 65535. For example, with -1, start() sees mLoop 0 >= -1 and plays from
        // frame 0. At the end of that loop, advance() sees mLoop 1 >= -1 and stops, so a negative
        // count plays exactly once.
        mLoopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        if (mRunning || mRecycled) {
            return;
        }
        if (mLoopCount != 0 && mLoop >= mLoopCount) {
            mLoop = 0;
            mFrame = 0;
            invalidateSelf();
        }
        mRunning = true;
        mHandler.postDelayed(mNextFrame, mDelays[mFrame]);
    }

    private void advance() {
        if (mFrame + 1 < mDelays.length) {
            mFrame++;
            invalidateSelf();
            mHandler.postDelayed(mNextFrame, mDelays[mFrame]);
            return;
        }
        int completed = mLoop++;
        if (mLoopCount != 0 && mLoop >= mLoopCount) {
            mRunning = false;
        } else {
            mFrame = 0;
            invalidateSelf();
            mHandler.postDelayed(mNextFrame, mDelays[mFrame]);
        }
        for (AnimationListener listener : new ArrayList<>(mListeners)) {
            listener.onAnimationCompleted(completed);
        }
    }

    /** Stops the animation and frees the pictures; the drawable shows nothing afterwards. */
    public void recycle() {
        mRecycled = true;
        mRunning = false;
        mHandler.removeCallbacks(mNextFrame);
        mMovie = null;
        if (mFirstFrame != null) {
            mFirstFrame.recycle();
            mFirstFrame = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (mMovie != null && mMovie.width() > 0 && mMovie.height() > 0) {
            int time = 0;
            for (int i = 0; i < mFrame; i++) {
                time += mDelays[i];
            }
            mMovie.setTime(time);
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            canvas.scale((float) bounds.width() / mMovie.width(), (float) bounds.height() / mMovie.height());
            mMovie.draw(canvas, 0, 0, mPaint);
            canvas.restore();
        } else if (mFirstFrame != null) {
            canvas.drawBitmap(mFirstFrame, null, bounds, mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
