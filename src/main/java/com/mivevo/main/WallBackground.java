/*
 * Draws one wall as two line segments between four vertices in a single fixed colour, with points
 * drawn on the same vertices. processPose must run before drawMap because it builds the position
 * buffer that drawMap reads. The colour buffer is built once, in the constructor.
 */
package com.mivevo.main;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class WallBackground extends BaseMap {
    private static final float WIDTH = 2.5F;
    private static final float WALL_LINE_Z = 0.1F;

    private FloatBuffer mColorBuffer;

    WallBackground(Context context) {
        super(context);

        // One RGBA colour per vertex, for the four drawn vertices.
        float[] color = {
                1.000f, 0.725f, 0.340f, 1.0f,  //画虚拟墙，墙
                1.000f, 0.725f, 0.340f, 1.0f,

                1.000f, 0.725f, 0.340f, 1.0f,
                1.000f, 0.725f, 0.340f, 1.0f,
        };

        ByteBuffer byteBufferColor = ByteBuffer.allocateDirect(color.length * 4);
        byteBufferColor.order(ByteOrder.nativeOrder());
        mColorBuffer = byteBufferColor.asFloatBuffer();
        mColorBuffer.put(color);
        mColorBuffer.position(0);
    }

    @Override
    public void processPose(float[] pose) {
        // Takes up to four x, y pairs and lays them out as x, y, z triples at WALL_LINE_Z, making
        // a fresh array and buffer on each call.
        mPosition = new float[3 * 4];
        for (int i = 0, j = 0; i < pose.length; i += 2, j += 3) {
            mPosition[j] = pose[i];
            mPosition[j + 1] = pose[i + 1];
            mPosition[j + 2] = WALL_LINE_Z;

        }

        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(mPosition.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        mPositionBuffer = byteBuffer.asFloatBuffer();
        mPositionBuffer.put(mPosition);
        mPositionBuffer.position(0);
    }

    /**
     * aPosition receives positions, aColor receives colours, and aWidth receives the
     * width as a float uniform.
     */
    public void drawMap(int aPosition, int aColor, int aWidth, float mapZoom) {

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glEnableVertexAttribArray(aColor);

        // The 12-byte stride matches the packed triples, while the colours are read tightly at
        // four floats each.
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 3 * 4,
                mPositionBuffer);

        GLES20.glVertexAttribPointer(aColor, 4, GLES20.GL_FLOAT, false, 0,
                mColorBuffer);

        // Width scales with zoom, e.g. 2.5 * 2 = 5, and goes both to the GL line width and to the
        // aWidth uniform.
        float width = WIDTH * mapZoom;
        GLES20.glLineWidth(width);
        GLES20.glUniform1f(aWidth, width);


        // GL_LINES pairs vertices 0-1 and 2-3, then the same four vertices are drawn again as
        // points.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 4);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 4);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aColor);

        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
