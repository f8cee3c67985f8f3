/*
 * Decodes a robot pose record from a ByteBuffer: two ints, a single update byte, then x, y and
 * heading floats, 21 bytes in all, in the buffer's byte order.
 */
package com.caldabex.bean;

import java.nio.ByteBuffer;

public class RobotPoseInfo {
    int mMapHeadId;
    int mPoseId;
    byte mUpdate;
    float mPoseX;
    float mPoseY;
    float mPosePhi;

    public RobotPoseInfo(ByteBuffer reader) {
        mMapHeadId = reader.getInt();
        mPoseId = reader.getInt();
        // The single byte is read with no padding, so the floats start at offset 9 of the record;
        // reading it as an int would shift every later field.
        mUpdate = reader.get();
        mPoseX = reader.getFloat();
        mPoseY = reader.getFloat();
        mPosePhi = reader.getFloat();
    }

    public int getMapHeadId() {
        return mMapHeadId;
    }

    public int getPoseId() {
        return mPoseId;
    }

    public byte getUpdate() {
        return mUpdate;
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
        return "RobotPoseInfo{" +
                "mMapHeadId=" + mMapHeadId +
                ", mPoseId=" + mPoseId +
                ", mUpdate=" + mUpdate +
                ", mPoseX=" + mPoseX +
                ", mPoseY=" + mPoseY +
                ", mPosePhi=" + mPosePhi +
                '}';
    }
}
