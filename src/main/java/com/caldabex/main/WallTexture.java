/*
 * Draws a wall region as a textured quad whose texture repeats in proportion to the region's size.
 * The constructor decodes the bitmap. createTexture uploads it through getTextureId and then
 * recycles it, so only the first call has a bitmap to upload. processPose reorders the corners and
 * scales the texture coordinates. drawNormalMap selects the uploaded texture and draws. onDestroy
 * frees the texture.
 */
package com.caldabex.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.mivevo.R;
import com.mivevo.main.BaseMap;

import java.nio.Buffer;

public class WallTexture extends BaseMap {


    //纹理id
    protected int mNormalTextureId;
    protected int mEditTextureId;
    private static final int RES_ID = R.drawable.wall_line;
    /**
     * The texture repeats SIZE times per 0.4 units of wall, so a 2-unit edge gives coordinate 5*16
     * = 80.
     */
    private static final int SIZE = 16;
    protected Bitmap mNormalBitmap;
    protected Bitmap mEditBitmap;

    public WallTexture(Context context) {
        super(context);
        //创建普通模式下的位图
        mNormalBitmap = BitmapFactory.decodeResource(context.getResources(), RES_ID, null);
    }

    @Override
    public int createTexture() {

        //生成普通地图纹理
        mNormalTextureId = getTextureId(mNormalBitmap);
        //释放掉相应纹理资源
        recycleBitmap();
        // The id is kept in mNormalTextureId; callers get a constant 0.
        return 0;
    }

    @Override
    public void processPose(float[] mapVertexArray) {
        //计算宽度属性
        float xSize = (float) (Math.abs(mapVertexArray[0] - mapVertexArray[4]) / 0.4);
        float ySize = (float) (Math.abs(mapVertexArray[1] - mapVertexArray[5]) / 0.4);
        //将坐标加入缓存
        mPosition[0] = mapVertexArray[0];
        mPosition[1] = mapVertexArray[1];
        mPosition[2] = mapVertexArray[6];
        mPosition[3] = mapVertexArray[7];
        mPosition[4] = mapVertexArray[2];
        mPosition[5] = mapVertexArray[3];
        mPosition[6] = mapVertexArray[4];
        mPosition[7] = mapVertexArray[5];
        // Only entries 3, 4, 6 and 7 are rewritten; the others keep their earlier values.
        mCoordinate[3] = xSize * SIZE;
        mCoordinate[4] = ySize * SIZE;
        mCoordinate[6] = ySize * SIZE;
        mCoordinate[7] = xSize * SIZE;
        //由于nio的缓存只有flush操作，清除生成新的，所以进行拼接
        mPositionBuffer.put(mPosition);
        ((Buffer) mPositionBuffer).position(0);
        mCoordinateBuffer.put(mCoordinate);
        ((Buffer) mCoordinateBuffer).position(0);
    }

    public void drawNormalMap(int aPositionLocation, int aCoordinateLocation) {
        //设置当前的纹理为普通纹理
        mTextureId = mNormalTextureId;
        //绘制地图
        drawMap(aPositionLocation, aCoordinateLocation);
    }

    @Override
    public void recycleBitmap() {
        // The check and the nulling let recycleBitmap run again, from both createTexture and
        // onDestroy, without a second recycle.
        if (mNormalBitmap != null && !mNormalBitmap.isRecycled()) {
            mNormalBitmap.recycle();
            mNormalBitmap = null;
        }
    }

    @Override
    public void onDestroy() {
        recycleBitmap();
        //删除对应的纹理id
        GLES20.glDeleteTextures(1, new int[]{mNormalTextureId}, 0);
    }
}
