/*
 * Base class of the map layers: it owns one quad's vertex and texture-coordinate buffers, one
 * texture made from a bitmap, and a visibility flag. processPose turns a pose into the quad's
 * corners, createTexture uploads mBitmap, and drawMap draws the quad. The GL calls (createTexture,
 * drawMap, onDestroy) need the GL context current, so they belong on the render thread;
 * processPose only writes arrays and buffers.
 */
package com.mivevo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.mivevo.glview.BaseView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One drawable layer of the map: a textured quad of four x, y vertices (a triangle strip) in GL
 * units, where one map cell is BaseView.mScreenResolution wide. Poses given to processPose are in
 * metres and become GL units through mResolution, the metres per cell of the current map.
 */
public class BaseMap {
    protected Context mContext;
    /**
     * Four x, y vertices in triangle-strip order; mPositionBuffer holds a copy that is refreshed
     * after each change.
     */
    protected float[] mPosition = new float[8];
    protected FloatBuffer mPositionBuffer;
    protected float[] mCoordinate = {0, 0, 0, 1, 1, 0, 1, 1};
    protected FloatBuffer mCoordinateBuffer;
    protected int mTextureId;
    protected Bitmap mBitmap;
    protected float mResolution;
    /**
     * A marker stays hidden until processPose places it, and resetMap hides it again.
     */
    protected boolean mVisible;

    public BaseMap(Context context) {
        mContext = context;
        mPositionBuffer = newBuffer(mPosition);
        mCoordinateBuffer = newBuffer(mCoordinate);
    }

    /**
     * A direct, native-order buffer, as glVertexAttribPointer needs; position 0 makes GL read from
     * the first value.
     */
    protected static FloatBuffer newBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    public void setResolution(float resolution) {
        mResolution = resolution;
    }

    public void processPose(float[] pose) {
        processPose(pose, 8);
    }

    /**
     * Places a square marker of size cells around pose {x, y, phi} (metres, radians), turned by
     * phi when given.
     */
    protected void processPose(float[] pose, int size) {
        // Without a map resolution, metres cannot become cells, so nothing is placed and the
        // marker keeps its previous state.
        if (pose == null || mResolution <= 0) {
            return;
        }
        // With mResolution 0.05 m per cell and a pose x of 1 m, 1 / 0.05 = 20 cells, so cx is 20 ×
        // mScreenResolution; size 8 gives half = 4 cells.
        float scale = BaseView.mScreenResolution / mResolution;
        float cx = pose[0] * scale;
        float cy = pose[1] * scale;
        float half = size * BaseView.mScreenResolution / 2;
        double phi = pose.length > 2 ? pose[2] : 0;
        float cos = (float) Math.cos(phi);
        float sin = (float) Math.sin(phi);
        // Strip order: bottom-left, top-left, bottom-right, top-right; bitmap row 0 is its top.
        float[] corners = {-half, -half, -half, half, half, -half, half, half};
        for (int i = 0; i < 8; i += 2) {
            // Each corner is rotated by phi about the origin and then moved to the centre; with
            // phi = π/2 the corner (-half, -half) lands at (cx + half, cy - half).
            mPosition[i] = cx + corners[i] * cos - corners[i + 1] * sin;
            mPosition[i + 1] = cy + corners[i] * sin + corners[i + 1] * cos;
        }
        // v is 1 at the bottom vertices and 0 at the top ones, so the bitmap's top row is drawn
        // along the top of the quad; this replaces the default mCoordinate.
        float[] coordinate = {0, 1, 0, 0, 1, 1, 1, 0};
        System.arraycopy(coordinate, 0, mCoordinate, 0, 8);
        mPositionBuffer.put(mPosition, 0, 8).position(0);
        mCoordinateBuffer.put(mCoordinate, 0, 8).position(0);
        mVisible = true;
    }

    public void resetMap() {
        mVisible = false;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public int createTexture() {
        mTextureId = getTextureId(mBitmap);
        return mTextureId;
    }

    /**
     * Uploads the bitmap as a texture; power-of-two bitmaps repeat, others are clamped. Needs the
     * GL context.
     */
    protected int getTextureId(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // A size is a power of two when exactly one bit is set, e.g. 64 but not 96. OpenGL ES 2.0
        // allows GL_REPEAT only for such textures, and the others need GL_CLAMP_TO_EDGE to be
        // complete.
        boolean pot = Integer.bitCount(bitmap.getWidth()) == 1 && Integer.bitCount(bitmap.getHeight()) == 1;
        int wrap = pot ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return textures[0];
    }

    /**
     * Draws the quad with the current texture program, whose attribute locations are given.
     */
    public void drawMap(int aPosition, int aCoordinate) {
        // A layer with no uploaded texture (no bitmap, or createTexture not yet run) draws
        // nothing.
        if (mTextureId == 0) {
            return;
        }
        // Blending lets the transparent pixels of a marker show the layers below. Blending and the
        // attribute arrays are switched off again afterwards, so later draws start from the
        // default state.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glEnableVertexAttribArray(aCoordinate);
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, mPositionBuffer);
        GLES20.glVertexAttribPointer(aCoordinate, 2, GLES20.GL_FLOAT, false, 0, mCoordinateBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aCoordinate);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void recycleBitmap() {
        // A recycled or absent bitmap is skipped, so repeated calls do nothing more.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    public void onDestroy() {
        recycleBitmap();
        // The id is reset to 0 so that drawMap stops drawing and a second call deletes nothing.
        if (mTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = 0;
        }
    }
}
