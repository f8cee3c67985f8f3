/*
 * Builds and draws a travelled path as a ribbon of triangles plus a dot at each pose, using its
 * own GL program. Poses come from a whole history list, from a packed float array, or one at a
 * time through processPose. Each pose is scaled to screen units, given a depth layer by whether it
 * counts as updated, and appended to two float lists. After each batch the lists are copied into
 * direct FloatBuffers, which drawMap feeds to glDrawArrays. createProgram must run on the GL
 * thread before drawMap so that the program and its handles exist.
 */
package com.mivevo.main;

import android.content.Context;
import android.opengl.GLES20;

import com.caldabex.bean.HistoryPoseInfo;
import com.caldabex.glview.GlobalView;
import com.caldabex.main.GlobalRender;
import com.mivevo.R;
import com.mivevo.utils.LogUtils;
import com.caldabex.utils.ShaderUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class PathMap extends BaseMap {
    private static final String TAG = "PathMap";
    /**
     * Depth layers: dots of updated poses sit at 0.2 and their ribbon at 0.4, while both the dots
     * and the ribbon of non-updated poses sit at 0.6.
     */
    private static final float POINT_Z = 0.2F;
    private static final float LINE_Z = 0.4F;
    private static final float NONE_Z = 0.6F;
    /**
     * Base ribbon half-width, before the 15% widening and screen scaling in addPositionList; it
     * also feeds the dot size in drawMap.
     */
    private static final float WIDTH = 0.5F;

    /**
     * Carries the update flag from one addPose call to the next, so a run of updated poses gets a
     * single NONE_Z lead-in point; resetMap does not clear it.
     */
    private boolean mPreviousUpdate = false;
    private static final int POINT_VERTEX;
    private static final int POINT_FRAGMENT;

    static {
        POINT_VERTEX = R.raw.map_vertex;
        POINT_FRAGMENT = R.raw.point_fragment;
    }

    private float[] mMVPMatrix = new float[16];
    /**
     * Flat x, y, z triples: mPointList holds one vertex per dot, and mPositionList holds two strip
     * vertices per pose plus two bridging vertices for every pose after the first.
     */
    private ArrayList<Float> mPointList = new ArrayList<>();
    private ArrayList<Float> mPositionList = new ArrayList<>();

    private FloatBuffer mPointBuffer, mPositionBuffer;

    private int mPointProgram;
    private int mPointPositionHandle;
    private int mPointSizeHandle;
    private int mPointMatrixHandle;

    /**
     * Last point passed to addPositionList, used to orient the next ribbon segment; resetMap does
     * not clear it, so the first vertices after a reset are oriented from the last point before
     * it.
     */
    private float mPointX, mPointY;

    public PathMap(Context context) {
        super(context);
    }

    /**
     * Compiles the shader pair and looks up its attribute and uniform locations; it needs a
     * current GL context.
     */
    public void createProgram() {
        mPointProgram = ShaderUtils.createProgram(mContext.getResources(), POINT_VERTEX, POINT_FRAGMENT);
        mPointPositionHandle = GLES20.glGetAttribLocation(mPointProgram, "aPosition");
        mPointSizeHandle = GLES20.glGetUniformLocation(mPointProgram, "aPointSize");
        mPointMatrixHandle = GLES20.glGetUniformLocation(mPointProgram, "aMatrix");
    }

    @Override
    public void resetMap() {
        mPointList.clear();
        mPositionList.clear();
        // Rebuilding from the empty lists leaves zero-length buffers, which the size check in
        // drawMap skips.
        updatePointBuffer();
        updateLineBuffer();
    }

    /**
     * 更新历史路径
     *
     * @param list 待展示的点坐标数据
     */
    public void updateHistoryPath(List<HistoryPoseInfo> list) {
        LogUtils.i(TAG, "updateHistoryPath -> list.size() : " + list.size());
        resetMap();

        if (list.size() == 0) {
            return;
        }

        boolean preUpdate = false;
        boolean firstUpdate = false;

        float pointZ;
        float lineZ;
        float positionX;
        float positionY;
        for (HistoryPoseInfo pose : list) {
            pointZ = POINT_Z;
            lineZ = LINE_Z;
            // A zero update flag drops the pose to NONE_Z and ends the current run; a nonzero flag
            // after a zero, or at the start, marks the first pose of a new run.
            if (pose.getUpdate() == 0) {
                preUpdate = false;
                pointZ = NONE_Z;
                lineZ = NONE_Z;
            } else {
                firstUpdate = !preUpdate;
                preUpdate = true;
            }

            // Converts pose units to screen units, e.g. 1.0 * 2 / 0.5 = 4 with a screen resolution
            // of 2 and an mResolution of 0.5.
            positionX = pose.getPoseX() * GlobalView.mScreenResolution / mResolution;
            positionY = pose.getPoseY() * GlobalView.mScreenResolution / mResolution;
            // The first pose of a run is added twice, first at NONE_Z, so the ribbon and dots
            // change layer at that exact position rather than between two points.
            if (firstUpdate) {
                addPointList(positionX, positionY, NONE_Z);
                addPositionList(positionX, positionY, NONE_Z);
            }

            addPointList(positionX, positionY, pointZ);
            addPositionList(positionX, positionY, lineZ);
        }
        updatePointBuffer();
        updateLineBuffer();
    }

    /**
     * 更新覆盖位置点路径
     *
     * @param data 待展示的点坐标数据
     */
    public void updateHistoryCoverPose(byte[] data) {
        if (data == null || data.length <= 0) {
            return;
        }
        resetMap();

        // Direct buffer in native byte order, read as consecutive x, y float pairs.
        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length).order
                (ByteOrder.
                        nativeOrder());
        buffer.put(data).position(0);

        // size counts floats and the loop takes two per step, e.g. 32 bytes give 8 floats and 4
        // poses.
        int size = data.length / 4;
        LogUtils.i(TAG, "updateHistoryCoverPose size : " + size / 2);

        // pose[2] is never written here and stays 0, so addPose treats every cover point as
        // non-updated and puts it at NONE_Z.
        float[] pose = new float[3];
        for (int i = 0; i < size; i += 2) {
            pose[0] = buffer.getFloat();
            pose[1] = buffer.getFloat();
            addPose(pose);
        }
        updatePointBuffer();
        updateLineBuffer();
        LogUtils.i(TAG, "updateHistoryCoverPose end");
    }

    /**
     * 添加位置点到队列
     *
     * @param pose [position x, y, z]
     */
    private void addPose(float[] pose) {
        LogUtils.i(TAG, "pose x : " + pose[0] + ", y : " + pose[1] + ", z : " + pose[2]);
        boolean firstUpdate = false;

        float pointZ;
        float lineZ;
        float positionX = pose[0] * GlobalView.mScreenResolution / mResolution;
        float positionY = pose[1] * GlobalView.mScreenResolution / mResolution;

        // Same run logic as updateHistoryPath, but the previous flag lives in mPreviousUpdate so
        // that it carries across separate processPose calls.
        if (pose[2] == 0) {
            mPreviousUpdate = false;
            pointZ = NONE_Z;
            lineZ = NONE_Z;
        } else {
            firstUpdate = !mPreviousUpdate;
            mPreviousUpdate = true;
            pointZ = POINT_Z;
            lineZ = LINE_Z;
        }

        if (firstUpdate) {
            addPointList(positionX, positionY, NONE_Z);
            addPositionList(positionX, positionY, NONE_Z);
        }
        addPointList(positionX, positionY, pointZ);
        addPositionList(positionX, positionY, lineZ);
    }

    @Override
    public void processPose(float[] pose) {
        addPose(pose);

        updatePointBuffer();
        updateLineBuffer();
    }

    private void addPointList(float x, float y, float z) {
        mPointList.add(x);
        mPointList.add(y);
        mPointList.add(z);
    }

    /**
     * Copies the boxed list into a new direct native-order buffer at 4 bytes per float, rewound to
     * 0 so GL reads from the start.
     */
    private void updatePointBuffer() {
        float[] array = new float[mPointList.size()];
        for (int i = 0; i < mPointList.size(); i++) {
            array[i] = mPointList.get(i);
        }
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        mPointBuffer = byteBuffer.asFloatBuffer();
        mPointBuffer.put(array);
        mPointBuffer.position(0);
    }

    /**
     * Extends the triangle strip with vertices on either side of the path, offset along the
     * perpendicular (-dy, dx) of the unit direction from the previous point. E.g. going from (0,
     * 0) to (3, 4): the length is 5 and the direction is (0.6, 0.8), so the upper vertex is the
     * point plus width * (-0.8, 0.6) and the lower vertex is the point minus it.
     */
    private void addPositionList(float x, float y, float z) {
        float preX = mPointX;
        float preY = mPointY;
        float[] directionArr = new float[2];

        // A repeated point gives a zero direction, so its vertices collapse onto the point and
        // form only degenerate triangles.
        if (x == mPointX && y == mPointY) {
            directionArr[0] = 0;
            directionArr[1] = 0;
        } else {
            float divide = (float) Math.sqrt(Math.pow(x - mPointX, 2) + Math.pow(y - mPointY, 2));
            directionArr[0] = (x - mPointX) / divide;
            directionArr[1] = (y - mPointY) / divide;
        }

        // The half-width 0.5 is widened by 15% to 0.575, then scaled by the screen resolution.
        float width = WIDTH + WIDTH * 0.15F;
        width = GlobalView.mScreenResolution * width;

        // After the first vertices, the previous point is emitted again with the new segment's
        // offsets, so each segment keeps a constant width where the direction changes.
        if (mPositionList.size() > 0) {
            float startX = preX;
            float startY = preY;

            preX = preX - width * directionArr[1];
            preY = preY + width * directionArr[0];

            mPositionList.add(preX);
            mPositionList.add(preY);
            mPositionList.add(z);

            startX = startX + width * directionArr[1];
            startY = startY - width * directionArr[0];

            mPositionList.add(startX);
            mPositionList.add(startY);
            mPositionList.add(z);
        }

        float xUp = x - width * directionArr[1];
        float yUp = y + width * directionArr[0];

        float xDown = x + width * directionArr[1];
        float yDown = y - width * directionArr[0];

        mPositionList.add(xUp);
        mPositionList.add(yUp);
        mPositionList.add(z);
        mPositionList.add(xDown);
        mPositionList.add(yDown);
        mPositionList.add(z);

        mPointX = x;
        mPointY = y;
    }

    public void updateLineBuffer() {
        float[] array = new float[mPositionList.size()];
        for (int i = 0; i < mPositionList.size(); i++) {
            array[i] = mPositionList.get(i);
        }
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        mPositionBuffer = byteBuffer.asFloatBuffer();
        mPositionBuffer.put(array);
        mPositionBuffer.position(0);
    }

    public void drawMap(int width, int height, float mapZoom) {

        // At least two strip vertices are needed to draw anything.
        if (mPositionList.size() / 3 <= 1) {
            return;
        }

        GLES20.glEnable(GLES20.GL_BLEND);
        // Premultiplied-alpha blending: the source colour is added unscaled, and the destination
        // is weighted by one minus the source alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        //复制MVP矩阵
        System.arraycopy(GlobalRender.sMVPMatrix, 0, mMVPMatrix, 0,
                mMVPMatrix.length);

        //指定使用某套shader程序
        GLES20.glUseProgram(mPointProgram);
        GLES20.glUniformMatrix4fv(mPointMatrixHandle, 1, false, mMVPMatrix, 0);

        //将位置数据传入并使能
        GLES20.glEnableVertexAttribArray(mPointPositionHandle);
        GLES20.glVertexAttribPointer(mPointPositionHandle, 3, GLES20.GL_FLOAT, false, 0,
                mPositionBuffer);

        //按线绘制轨迹
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mPositionList.size() / 3);
        GLES20.glDisableVertexAttribArray(mPointPositionHandle);

        //按点绘制轨迹
        GLES20.glEnableVertexAttribArray(mPointPositionHandle);
        GLES20.glVertexAttribPointer(mPointPositionHandle, 3, GLES20.GL_FLOAT, false, 0,
                mPointBuffer);
        // Dot size is mapZoom * (mResolution / screen resolution) * 0.5 * 0.4, e.g. a zoom of 2
        // with equal resolutions gives 0.4.
        GLES20.glUniform1f(mPointSizeHandle, mapZoom * (mResolution /
                GlobalView.mScreenResolution) * (
                WIDTH) * 0.4f);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mPointList.size() / 3);
        GLES20.glDisableVertexAttribArray(mPointPositionHandle);

        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
