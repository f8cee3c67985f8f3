/*
 * Two-level bitmap cache. saveBitmap puts a picture in an LruCache and writes it as a PNG under
 * cacheDir/recordImages. getBitmap tries memory first, then decodes the file and puts the result
 * back in memory. Both build the same did_taskId key, which names both the memory entry and the
 * file.
 */
package com.welnorex.cleanrobot.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cache of the clean records' map pictures, keyed by device id and task id: in memory while the
 * screen is open, and as PNG files in the app's cache directory so a picture received once is
 * shown again later.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private File mDir;
    private LruCache<String, Bitmap> mCache;

    public ImageLoader(Context context) {
        mDir = new File(context.getCacheDir(), "recordImages");
        // An eighth of the heap, counted in KB.
        mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are in KB to match the limit, with a minimum of 1 so tiny bitmaps still
                // count: a 100 × 100 ARGB_8888 bitmap is 40000 bytes, counted as 39.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    private static String getKey(int did, long taskId) {
        // Did 3 and task 1001 give "3_1001", stored as "3_1001.png".
        return did + "_" + taskId;
    }

    /**
     * A null bitmap (bytes that did not decode) is ignored.
     */
    public void saveBitmap(int did, long taskId, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        String key = getKey(did, taskId);
        // Memory is filled before the write, so the picture is still served from memory even when
        // the file cannot be written.
        mCache.put(key, bitmap);
        mDir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(mDir, key + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap " + key, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Null when no picture of this record has been saved.
     */
    public Bitmap getBitmap(int did, long taskId) {
        String key = getKey(did, taskId);
        Bitmap bitmap = mCache.get(key);
        // A file that fails to decode is not cached, so the next call reads the file again.
        if (bitmap == null) {
            File file = new File(mDir, key + ".png");
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    mCache.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Frees the memory cache; the files stay.
     */
    public void onDestroy() {
        mCache.evictAll();
    }
}
