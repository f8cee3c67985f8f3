/*
 * Renders one frame of a robot map on the GL thread. Each frame it asks the Scene for the focus,
 * scale and shapes, builds an orthographic projection around the focus, and draws the layers back
 * to front, so later layers cover earlier ones. The grid, wall fills and markers share one texture
 * program, while wall outlines and clean areas share one line program, and the path draws itself.
 * onSurfaceCreated must run before any frame, since it compiles both programs, looks up their
 * attribute and uniform slots, builds the marker textures and marks the grid texture for a
 * rebuild.
 */
package com.caldabex.main;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.caldabex.glview.GlobalView;
import com.caldabex.utils.ShaderUtils;
import com.mivevo.R;
import com.mivevo.common.ViewDataCommon;
import com.mivevo.main.BaseMap;
import com.mivevo.main.PathMap;
import com.mivevo.main.PointMap;
import com.mivevo.main.RobotMap;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws what a map view holds: grid, virtual walls, clean areas, path, charger, navigation point
 * and robot. World metres become GL units as metres / resolution * GlobalView.mScreenResolution;
 * the view decides which point is centred and how many pixels a metre takes.
 */
public class GlobalRender implements GLSurfaceView.Renderer {

    /**
     * The projection of the frame being drawn (GL units to clip space).
     */
    public static float[] sMVPMatrix = new float[16];

    /**
     * What a view shows, read once per frame.
     */
    public interface Scene {
        /** {focusX, focusY (metres at the view centre), pixels per metre, view width, view height}, or null with no map. */
        float[] getTransform();

        /** Copies of the walls (true) or clean areas (false): corners x0, y0, x1, y1, … in metres. */
        List<float[]> getShapes(boolean isWall);
    }

    /**
     * A marker drawn from a bitmap resource.
     */
    static class Marker extends BaseMap {
        /**
         * Passed as the size to processPose on every pose update; the charger uses 8.
         */
        private final int mSize;

        Marker(Context context, int resId, int size) {
            super(context);
            mSize = size;
            // The bitmap is decoded here, but its GL texture is only made later by createTexture
            // in onSurfaceCreated.
            mBitmap = BitmapFactory.decodeResource(context.getResources(), resId, null);
        }

        @Override
        public void processPose(float[] pose) {
            processPose(pose, mSize);
        }
    }

    private final Context mContext;
    private final Scene mScene;
    private final GridMap mGridMap;
    private final RobotMap mRobotMap;
    private final PointMap mPointMap;
    private final Marker mChargeMap;
    private final PathMap mPathMap;
    private final WallTexture mWallTexture;
    private final WallLine mWallLine;

    /**
     * Attribute and uniform locations that are valid only for the programs built in the current GL
     * context.
     */
    private int mTextureProgram, mTexturePosition, mTextureCoordinate, mTextureMatrix;
    private int mLineProgram, mLinePosition, mLineColor, mLineWidth, mLineMatrix;
    /**
     * Surface size in pixels, set in onSurfaceChanged and used to size the visible window.
     */
    private int mWidth, mHeight;

    public GlobalRender(Context context, Scene scene) {
        mContext = context;
        mScene = scene;
        mGridMap = new GridMap(context);
        mRobotMap = new RobotMap(context);
        mPointMap = new PointMap(context);
        // The navigation point starts cleared, and onDrawFrame skips it while getPoseArray is
        // null.
        mPointMap.clearPose();
        mChargeMap = new Marker(context, R.drawable.map_charger, 8);
        mPathMap = new PathMap(context);
        mWallTexture = new WallTexture(context);
        mWallLine = new WallLine(context);
    }

    public GridMap getGridMap() {
        return mGridMap;
    }

    public RobotMap getRobotMap() {
        return mRobotMap;
    }

    public PointMap getPointMap() {
        return mPointMap;
    }

    public BaseMap getChargeMap() {
        return mChargeMap;
    }

    public PathMap getPathMap() {
        return mPathMap;
    }

    /**
     * Metres per cell of the map now shown, for every layer that converts poses.
     */
    public void setResolution(float resolution) {
        // The grid is not set here: its resolution arrives through GridMap.update, and onDrawFrame
        // uses that one for the projection.
        mRobotMap.setResolution(resolution);
        mPointMap.setResolution(resolution);
        mChargeMap.setResolution(resolution);
        mPathMap.setResolution(resolution);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mTextureProgram = ShaderUtils.createProgram(mContext.getResources(), R.raw.map_texture_vertex, R.raw.map_texture_fragment);
        mTexturePosition = GLES20.glGetAttribLocation(mTextureProgram, "aPosition");
        mTextureCoordinate = GLES20.glGetAttribLocation(mTextureProgram, "aCoordinate");
        mTextureMatrix = GLES20.glGetUniformLocation(mTextureProgram, "aMatrix");
        mLineProgram = ShaderUtils.createProgram(mContext.getResources(), R.raw.map_line_vertex, R.raw.map_line_fragment);
        mLinePosition = GLES20.glGetAttribLocation(mLineProgram, "aPosition");
        mLineColor = GLES20.glGetAttribLocation(mLineProgram, "aColor");
        mLineWidth = GLES20.glGetUniformLocation(mLineProgram, "aWidth");
        mLineMatrix = GLES20.glGetUniformLocation(mLineProgram, "aMatrix");
        mPathMap.createProgram();
        // Texture ids from an earlier context are gone, so the grid is only marked dirty and its
        // next drawMap rebuilds the texture.
        mGridMap.invalidate();
        mRobotMap.createTexture();
        mPointMap.createTexture();
        mChargeMap.createTexture();
        mWallTexture.createTexture();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The surface is cleared every frame, so with no map the view shows only the background
        // colour.
        GLES20.glClearColor(ViewDataCommon.red, ViewDataCommon.green, ViewDataCommon.blue, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        float[] transform = mScene.getTransform();
        // Without a transform, or with a grid resolution of zero, the scale below would divide by
        // zero, so nothing but the background is drawn.
        if (transform == null || mGridMap.getResolution() <= 0) {
            return;
        }
        // The view's pixels per metre over the surface size give the visible window in GL units.
        float toGl = GlobalView.mScreenResolution / mGridMap.getResolution();
        // Half the view in metres. A 1080 pixel wide surface at 50 pixels per metre gives 10.8 m,
        // so with focusX 2 the window spans -8.8 m to 12.8 m. With resolution 0.05 and
        // mScreenResolution 2, toGl is 40, and the window becomes -352 to 512 GL units.
        float halfW = mWidth / 2f / transform[2];
        float halfH = mHeight / 2f / transform[2];
        Matrix.orthoM(sMVPMatrix, 0, (transform[0] - halfW) * toGl, (transform[0] + halfW) * toGl,
                (transform[1] - halfH) * toGl, (transform[1] + halfH) * toGl, -10f, 10f);
        // Pixels per cell divided by four, never below 1. At 50 pixels per metre and 0.05 m cells
        // this is 0.625, so it becomes 1; at 200 pixels per metre it is 2.5. The value is handed
        // to the line and path drawing.
        float zoom = Math.max(1f, transform[2] * mGridMap.getResolution() / 4f);

        GLES20.glUseProgram(mTextureProgram);
        GLES20.glUniformMatrix4fv(mTextureMatrix, 1, false, sMVPMatrix, 0);
        // The grid is drawn first so that everything else lands on top of it.
        mGridMap.drawMap(mTexturePosition, mTextureCoordinate);
        // Fetched once and reused for the outline pass, so the fills and outlines come from the
        // same list within a frame.
        List<float[]> walls = mScene.getShapes(true);
        for (float[] wall : walls) {
            // Shapes with fewer than four corners are skipped; only the first four corners of
            // longer ones are used.
            if (wall.length >= 8) {
                mWallTexture.processPose(toGl(wall, toGl));
                mWallTexture.drawNormalMap(mTexturePosition, mTextureCoordinate);
            }
        }

        // Outlines are drawn after all fills with the second program, which needs the same
        // projection loaded into its own matrix uniform.
        GLES20.glUseProgram(mLineProgram);
        GLES20.glUniformMatrix4fv(mLineMatrix, 1, false, sMVPMatrix, 0);
        for (float[] wall : walls) {
            if (wall.length >= 8) {
                mWallLine.processPose(toGl(wall, toGl));
                mWallLine.drawNormalMap(mLinePosition, mLineColor, mLineWidth, zoom);
            }
        }
        for (float[] area : mScene.getShapes(false)) {
            if (area.length >= 8) {
                mWallLine.processPose(toGl(area, toGl));
                mWallLine.drawCleanedMap(mLinePosition, mLineColor, mLineWidth, zoom);
            }
        }

        // This call gets the surface size and zoom but not sMVPMatrix.
        mPathMap.drawMap(mWidth, mHeight, zoom);

        // The line program was last bound at the outline pass, so the texture program and its
        // matrix are set again before the markers.
        GLES20.glUseProgram(mTextureProgram);
        GLES20.glUniformMatrix4fv(mTextureMatrix, 1, false, sMVPMatrix, 0);
        // The charger, navigation point and robot go last, in that order, so the robot covers the
        // others.
        if (mChargeMap.isVisible()) {
            mChargeMap.drawMap(mTexturePosition, mTextureCoordinate);
        }
        if (mPointMap.getPoseArray() != null && mPointMap.isVisible()) {
            mPointMap.drawMap(mTexturePosition, mTextureCoordinate);
        }
        if (mRobotMap.isVisible()) {
            mRobotMap.drawMap(mTexturePosition, mTextureCoordinate);
        }
    }

    /**
     * The first four corners in GL units.
     */
    private static float[] toGl(float[] shape, float toGl) {
        // Callers check that shape holds at least eight values; a shorter array would throw here.
        float[] out = new float[8];
        for (int i = 0; i < 8; i++) {
            out[i] = shape[i] * toGl;
        }
        return out;
    }

    /**
     * Frees the textures. GL thread only.
     */
    public void onDestroy() {
        // This deletes GL textures, so it must run while the context that created them is current.
        mGridMap.onDestroy();
        mRobotMap.onDestroy();
        mPointMap.onDestroy();
        mChargeMap.onDestroy();
        mWallTexture.onDestroy();
    }
}
