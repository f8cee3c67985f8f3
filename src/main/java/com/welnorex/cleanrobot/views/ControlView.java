/*
 * Turns touches on a round remote-control image into direction codes for a listener, and swaps the
 * background image to show the pressed direction. onDraw only records the view centre. updateView
 * uses that centre to classify a press by its distance and its clockwise angle from the centre. A
 * press sends its code once, then LongTouchTask repeats the current code every 500 ms. The repeats
 * stop when release, cancel or onStop clears mClickDown and sends -2. The language and the
 * listener must be set before the first touch, because both are read there without null checks.
 */
package com.welnorex.cleanrobot.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnorex.cleanrobot.R;

public class ControlView extends View {
    private static final String TAG = "ControlView";

    /**
     * Radius in pixels of the central zone; a press within it gives state -1.
     */
    private int mRoundRadius;

    private int mCoreX;
    private int mCoreY;

    private float mDeviationDegree;

    /**
     * Code last chosen: -2 for nothing pressed, -1 for the centre, and 0 to 3 for the sectors that
     * show the forward, right, back and left images.
     */
    private int mOnClickState = -2;
    /**
     * Shared with LongTouchTask's background loop, which keeps repeating while this is true.
     */
    private boolean mClickDown;

    private ControlViewClickListener mClickListener;
    private String language;

    public ControlView(Context context) {
        super(context);
    }

    public ControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn here beyond the background, but updateView reads these values, so a
        // press is only classified correctly once the view has been drawn.
        mCoreX = getWidth() / 2;
        mCoreY = getHeight() / 2;
        mRoundRadius = 60;
        mDeviationDegree = 90;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Only the down position is classified; moves are ignored, so sliding the finger keeps
            // the first direction.
            case MotionEvent.ACTION_DOWN:
                updateView(event);
                mClickListener.OnClickListener(mOnClickState);
                // Set before the task starts so that the loop's first check keeps it running.
                mClickDown = true;
                new LongTouchTask().execute();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mClickDown = false;
                if (language.equals("zh")) {
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_cn));
                } else {
                    setBackground(getResources().getDrawable(R.mipmap.img_remote));
                }
                // Release, or a parent taking the gesture over, always sends -2 so the receiver can
                // stop whatever the last state started.
                mOnClickState = -2;
                mClickListener.OnClickListener(mOnClickState);
                invalidate();
                break;
        }
        return true;
    }

    private void updateView(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        int dis = (int) (getDisForTwoSpot(mCoreX, mCoreY, x, y));
        // Three zones: within 60 px of the centre gives -1, out to half the view width gives a
        // direction sector, and beyond that, in the corners of the view, gives -2.
        if (dis <= mRoundRadius) {
            mOnClickState = -1;
            if (language.equals("zh")) {
                setBackground(getResources().getDrawable(R.mipmap.img_remote_cn));
            } else {
                setBackground(getResources().getDrawable(R.mipmap.img_remote));
            }
        } else if (dis <= getWidth() / 2) {
            // shift by half a sector (45°) so each 90° sector is centred on its direction
            int angle = (getRotationBetweenLines(mCoreX, mCoreY, x, y) + 360 + 45) % 360;
            // Example: a press straight right of centre has rotation 90, angle 135 and state 1
            // (right); rotation 320 wraps to angle 5 and gives 0 (forward).
            mOnClickState = (int) (angle / 90.0F);
            if (language.equals("zh")) {
                if (mOnClickState == 0) {
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_forward_cn));
                } else if (mOnClickState == 1) {
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_right_cn));
                } else if (mOnClickState == 2) {
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_back_cn));
                } else if (mOnClickState == 3) {
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_left_cn));
                } else {
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_cn));
                }
            } else {
                if (mOnClickState == 0) {
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_forward));
                } else if (mOnClickState == 1) {
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_right));
                } else if (mOnClickState == 2) {
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_back));
                } else if (mOnClickState == 3) {
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_left));
                } else {
                    setBackground(getResources().getDrawable(R.mipmap.img_remote));
                }
            }
        } else {
            mOnClickState = -2;
            if (language.equals("zh")) {
                setBackground(getResources().getDrawable(R.mipmap.img_remote_cn));
            } else {
                setBackground(getResources().getDrawable(R.mipmap.img_remote));
            }
        }
    }

    /**
     * Returns the clockwise angle in degrees from straight up (screen y decreasing) to the line
     * from the centre to the point. k1 is the slope of the horizontal line, 0, so tmpDegree
     * reduces to atan(|k2|), the angle to the horizontal. Each quadrant branch then offsets it
     * from 90 or 270, which keeps the result below 360. Example: the point (cx+10, cy-10) gives k2
     * = -1, tmpDegree 45 and rotation 45. Points straight above or below the centre take the last
     * two branches, which ignore the slope.
     */
    public static int getRotationBetweenLines(float centerX, float centerY, float xInView, float yInView) {
        double rotation = 0;

        /* X轴正方向所在线 */
        double k1 = (double) (centerY - centerY) / (centerX * 2 - centerX);
        double k2 = (double) (yInView - centerY) / (xInView - centerX);
        double tmpDegree = Math.atan((Math.abs(k1 - k2)) / (k1 * k2 + 1)) / Math.PI * 180;

        if (xInView > centerX && yInView <= centerY) {
            //第一象限
            rotation = 90 - tmpDegree;
        } else if (xInView > centerX && yInView > centerY) {
            //第二象限
            rotation = 90 + tmpDegree;
        } else if (xInView < centerX && yInView <= centerY) {
            //第四象限
            rotation = 270 + tmpDegree;
        } else if (xInView < centerX && yInView > centerY) {
            //第三象限
            rotation = 270 - tmpDegree;
        } else if (xInView == centerX && yInView < centerY) {
            rotation = 0;
        } else if (xInView == centerX && yInView > centerY) {
            rotation = 180;
        }
        return (int) rotation;
    }

    /**
     * Euclidean distance; subtracting the smaller coordinate from the larger gives the absolute
     * differences before squaring.
     */
    public static double getDisForTwoSpot(float x1, float y1, float x2, float y2) {
        float xDis = (x1 > x2) ? (x1 - x2) : (x2 - x1);
        float yDis = (y1 > y2) ? (y1 - y2) : (y2 - y1);
        return Math.sqrt(xDis * xDis + yDis * yDis);
    }


    /**
     * Receives the codes described at mOnClickState on the UI thread, since touch events and
     * onProgressUpdate both run there.
     */
    public interface ControlViewClickListener {
        void OnClickListener(int state);
    }

    public void setControlViewClickListener(ControlViewClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * Must be called before the first touch: "zh" selects the _cn images and any other value
     * selects the default ones; the idle background is applied at once.
     */
    public void setControlViewLanguage(String language) {
        this.language = language;
        if (language.equals("zh")) {
            setBackground(getResources().getDrawable(R.mipmap.img_remote_cn));
        } else {
            setBackground(getResources().getDrawable(R.mipmap.img_remote));
        }
    }

    /**
     * One task runs per press. The loop sleeps 500 ms, then publishes, and onProgressUpdate sends
     * whatever mOnClickState holds at that moment. A release during the sleep still lets one last
     * tick through, which by then carries -2.
     */
    class LongTouchTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            while (mClickDown) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mClickListener.OnClickListener(mOnClickState);
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Ends a press from outside touch handling: clearing mClickDown lets the repeat loop exit, the
     * idle background is restored and -2 is sent. Does nothing if no listener was set.
     */
    public void onStop() {
        if (mClickListener == null) return;
        mClickDown = false;
        if (language.equals("zh")) {
            setBackground(getResources().getDrawable(R.mipmap.img_remote_cn));
        } else {
            setBackground(getResources().getDrawable(R.mipmap.img_remote));
        }
        mOnClickState = -2;
        mClickListener.OnClickListener(mOnClickState);
        invalidate();
    }
}
