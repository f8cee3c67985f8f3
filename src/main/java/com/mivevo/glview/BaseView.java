/*
 * Sets up a GL surface view for OpenGL ES 2.0 with an alpha channel and 16-bit depth buffer,
 * placed above the window. It also records display size and a density-based scale in static
 * fields.
 */
package com.mivevo.glview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import com.mivevo.utils.LogUtils;

public class BaseView extends GLSurfaceView {
    /**
     * Static, so every construction overwrites these values for all instances.
     */
    public static int mWindowWidth;
    public static int mWindowHeight;
    public static float mScreenResolution;

    private PointF mPrePoint;
    private PointF mCurPoint;
    private PointF mPreOnePoint;
    private PointF mPreTwoPoint;
    private PointF mCurOnePoint;
    private PointF mCurTwoPoint;

    public BaseView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(255, 226, 227, 229));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Equals 1.8 divided by horizontal dpi; for example, xdpi 400 gives 0.0045.
        mScreenResolution = 1/dm.xdpi * 1.8f;
        LogUtils.i("CommonView", "dm.xdpi : " + dm.xdpi
                + ", mScreenResolution : "
                + mScreenResolution);
        mWindowWidth = dm.widthPixels;
        mWindowHeight = dm.heightPixels;

        mPrePoint = new PointF(0, 0);
        mCurPoint = new PointF(0, 0);

        mPreOnePoint = new PointF(0, 0);
        mPreTwoPoint = new PointF(0, 0);
        mCurOnePoint = new PointF(0, 0);
        mCurTwoPoint = new PointF(0, 0);

        // GLSurfaceView requires both the client version and the config chooser to be set before
        // setRenderer.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        // Together with the 8-bit alpha config, lets transparent pixels show what lies beneath.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
    }
}
