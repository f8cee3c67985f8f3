/*
 * Decodes a charging-station pose from a ByteBuffer: an int map header id, then x, y and heading
 * floats, 16 bytes in total, read in the buffer's byte order.
 */
package com.caldabex.bean;

import java.nio.ByteBuffer;

public class RobotChargeInfo {
    int mMapHeadId;
    float mPoseX;
    float mPoseY;
    float mPosePhi;

    /**
     * Reads in declaration order; with fewer than 16 bytes left ByteBuffer throws
     * BufferUnderflowException part way through.
     */
    public RobotChargeInfo(ByteBuffer reader) {
        mMapHeadId = reader.getInt();
        mPoseX = reader.getFloat();
        mPoseY = reader.getFloat();
        mPosePhi = reader.getFloat();
    }

    public int getMapHeadId() {
        return mMapHeadId;
    }

    public float getPoseX() {
        return mPoseX;
    }

    public float getPoseY() {
        return mPoseY;
    }

    public float getPosePhi() {
        return mPosePhi;
    }

    @Override
    public String toString() {
        return "RobotChargeInfo{" +
                "mMapHeadId=" + mMapHeadId +
                ", mPoseX=" + mPoseX +
                ", mPoseY=" + mPoseY +
                ", mPosePhi=" + mPosePhi +
                '}';
    }
}
