/*
 * Draws a wall as a textured quad whose texture coordinates grow with the size of the wall.
 * createTexture must run on the GL thread before drawing, because it uploads the decoded bitmap
 * and then recycles it. processPose writes the four corners and the coordinates into the inherited
 * buffers, and drawNormalMap selects the texture before calling the inherited drawMap.
 */
package com.mivevo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.mivevo.R;

public class WallTexture extends BaseMap {

    private static final int RES_ID = R.drawable.wall_line;

    protected int mNormalTextureId;
    protected int mEditTextureId;

    protected Bitmap mNormalBitmap;
    protected Bitmap mEditBitmap;

    private static final int SIZE = 16;

    public WallTexture(Context context) {
        super(context);

        mNormalBitmap = BitmapFactory.decodeResource(context.getResources(), RES_ID, null);
    }

    @Override
    public int createTexture() {
        mNormalTextureId = getTextureId(mNormalBitmap);
        recycleBitmap();

        // Returns 0, not the texture id; the id stays in mNormalTextureId.
        return 0;
    }

    @Override
    public void processPose(float[] pose) {
        double disX = Math.abs(pose[0] - pose[4]);//不同方向，相同轴的差值
        double disY = Math.abs(pose[1] - pose[5]);

        // The corners are written in the order first, fourth, second, third from the eight input
        // floats.
        mPosition[0] = pose[0];
        mPosition[1] = pose[1];
        mPosition[2] = pose[6];

        mPosition[3] = pose[7];
        mPosition[4] = pose[2];
        mPosition[5] = pose[3];

        mPosition[6] = pose[4];
        mPosition[7] = pose[5];

        // Coordinates grow with the distance between the first and third corners, e.g. a disX of
        // 0.8 gives 0.8 / 0.4 * 16 = 32.
        mCoordinate[3] = (float) (disX / 0.4) * SIZE;
        mCoordinate[4] = (float) (disY / 0.4) * SIZE;
        mCoordinate[6] = (float) (disY / 0.4) * SIZE;
        mCoordinate[7] = (float) (disX / 0.4) * SIZE;

        mPositionBuffer.put(mPosition);
        mPositionBuffer.position(0);

        mCoordinateBuffer.put(mCoordinate);
        mCoordinateBuffer.position(0);
    }

    //画普通显示的虚拟墙
    public void drawNormalMap(int aPosition, int aCoordinate) {
        mTextureId = mNormalTextureId;

        drawMap(aPosition, aCoordinate);
    }

    @Override
    public void recycleBitmap() {
        if (mNormalBitmap != null && !mNormalBitmap.isRecycled()) {
            mNormalBitmap.recycle();
            mNormalBitmap = null;
        }
    }

    @Override
    public void onDestroy() {
        recycleBitmap();
        GLES20.glDeleteTextures(1, new int[]{mNormalTextureId}, 0);
    }
}
