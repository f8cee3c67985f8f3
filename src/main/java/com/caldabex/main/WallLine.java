/*
 * Draws a flat wall outline in OpenGL ES 2.0 as a closed line loop plus its corner points, lifted
 * to a fixed height. processPose turns four x,y corners into xyz floats in a direct buffer.
 * drawNormalMap and drawCleanedMap each rebuild the per-vertex color buffer with one of two
 * constant colors, then share drawMap. drawMap reads mPositionBuffer, so processPose must have run
 * before the first draw.
 */
package com.caldabex.main;

import android.content.Context;
import android.opengl.GLES20;

import com.mivevo.main.BaseMap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class WallLine extends BaseMap {

    //墙高度属性，要高于扫地机高度
    private static final float WALL_LINE_Z = 0.1f;
    /**
     * Base line width before zoom; for example a zoomScale of 4 gives a 3.0 line width and sends
     * 1.5 as the half-width uniform.
     */
    private static final float WIDTH = 0.75f;
    /**
     * Four identical RGBA entries, one per corner, because the color attribute is read as 4
     * tightly packed floats per vertex.
     */
    private static final float[] WALL_COLOR = {
            1f, 0.725f, 0.34f, 1f,
            1f, 0.725f, 0.34f, 1f,
            1f, 0.725f, 0.34f, 1f,
            1f, 0.725f, 0.34f, 1f,
    };
    private static final float[] CLEANED_COLOR = {
            0.114f, 0.349f, 0.761f, 1f,
            0.114f, 0.349f, 0.761f, 1f,
            0.114f, 0.349f, 0.761f, 1f,
            0.114f, 0.349f, 0.761f, 1f,
    };
    //表面颜色
    private FloatBuffer mColorBuffer;


    /**
     * Builds a color buffer here, so mColorBuffer is not null before the first draw.
     */
    WallLine(Context context) {
        super(context);
        //更新默认颜色
        updateWallColor(WALL_COLOR);
    }

    /**
     * 更新墙面区域颜色
     *
     * @param colors 输入的底部颜色
     */
    public void updateWallColor(float[] colors) {
        // Each float takes 4 bytes. The buffer is direct, so GL can read it from native memory.
        ByteBuffer colorByteBuffer = ByteBuffer.allocateDirect(colors.length * 4);
        // GL reads the bytes in native order, so the floats must be written in that order.
        colorByteBuffer.order(ByteOrder.nativeOrder());
        mColorBuffer = colorByteBuffer.asFloatBuffer();
        // The buffer is rewound to 0 after put, because GL reads from the current position.
        mColorBuffer.put(colors);
        ((Buffer) mColorBuffer).position(0);
    }

    /**
     * The input is x,y pairs, and at most 4 fit in the 12 slots. With 8 values every slot is
     * filled; with fewer, the trailing slots stay 0; with more, the array index overflows.
     */
    @Override
    public void processPose(float[] mapVertexArray) {
        //由于墙不需要纹理，只需要计算位置坐标，坐标系Z轴将墙的体积折叠成薄片，所以这里的处理方法有些特殊
        final int SIZE = 12;
        //墙面xyz坐标
        mPosition = new float[SIZE];
        //初始化位置偏移
        int start = 0;
        //更新位置Z，坐标通过xy正交投影产生顶点，z轴赋值常量
        for (int i = 0; i < mapVertexArray.length; i += 2) {
            // The output index moves by 3 while the input moves by 2, so the pair at i=4 lands at
            // slots 6..8.
            mPosition[start] = mapVertexArray[i];
            mPosition[start + 1] = mapVertexArray[i + 1];
            mPosition[start + 2] = WALL_LINE_Z;
            start += 3;
        }
        // A new direct buffer is allocated on each call, replacing the previous one.
        ByteBuffer positionByteBuffer = ByteBuffer.allocateDirect(mPosition.length * 4);
        positionByteBuffer.order(ByteOrder.nativeOrder());
        mPositionBuffer = positionByteBuffer.asFloatBuffer();
        mPositionBuffer.put(mPosition);
        ((Buffer) mPositionBuffer).position(0);
    }

    /**
     * The color buffer is rebuilt on every draw, so the last call's color never carries over.
     */
    public void drawNormalMap(int aPositionLocation, int aColorLocation, int aWidthLocation, float zoomScale) {
        updateWallColor(WALL_COLOR);
        drawMap(aPositionLocation, aColorLocation, aWidthLocation, zoomScale);
    }

    public void drawCleanedMap(int aPositionLocation, int aColorLocation, int aWidthLocation, float zoomScale) {
        updateWallColor(CLEANED_COLOR);
        drawMap(aPositionLocation, aColorLocation, aWidthLocation, zoomScale);
    }

    private void drawMap(int aPositionLocation, int aColorLocation, int aWidthLocation, float zoomScale) {
        //开启混合
        GLES20.glEnable(GLES20.GL_BLEND);
        // When the source alpha is 1, as in both color tables, the destination factor is 0 and the
        // line replaces what lies beneath it.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        //启用定点属性数组
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        GLES20.glEnableVertexAttribArray(aColorLocation);

        //为attribute顶点变量赋值
        GLES20.glVertexAttribPointer(aPositionLocation, 3, GLES20.GL_FLOAT, false, 3 * 4, mPositionBuffer);
        // A stride of 0 means the 4-float colors are packed with no gap between vertices.
        GLES20.glVertexAttribPointer(aColorLocation, 4, GLES20.GL_FLOAT, false, 0, mColorBuffer);

        //绘制墙面
        float lineWidth = WIDTH * zoomScale;
        GLES20.glLineWidth(lineWidth);
        //反走样：锯齿边缘处理
        GLES20.glUniform1f(aWidthLocation, lineWidth / 2F);
        // LINE_LOOP joins the 4th vertex back to the 1st, so the corners must come in perimeter
        // order.
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);

        //绘制突出点
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 4);

        //禁止顶点数组的句柄
        GLES20.glDisableVertexAttribArray(aPositionLocation);
        // Both attribute arrays are disabled again, so later draws that share these locations
        // start clean.
        GLES20.glDisableVertexAttribArray(aColorLocation);

        //禁用混合
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
