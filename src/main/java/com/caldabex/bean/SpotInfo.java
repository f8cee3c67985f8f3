/*
 * Decodes a spot record from a ByteBuffer: an int map header id, an int control value, then x, y
 * and heading floats, 20 bytes read in the buffer's byte order.
 */
package com.caldabex.bean;

import java.nio.ByteBuffer;

public class SpotInfo {
    int mMapHeadId;
    int mCtrlValue;
    float mPoseX;
    float mPoseY;
    float mPosePhi;

    /**
     * The read order fixes which bytes land in which field, so it must match the sender's layout;
     * a shorter buffer makes ByteBuffer throw BufferUnderflowException.
     */
    public SpotInfo(ByteBuffer reader) {
        mMapHeadId = reader.getInt();
        mCtrlValue = reader.getInt();
        mPoseX = reader.getFloat();
        mPoseY = reader.getFloat();
        mPosePhi = reader.getFloat();
    }

    public int getMapHeadId() {
        return mMapHeadId;
    }

    public int getCtrlValue() {
        return mCtrlValue;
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
        return "SpotInfo{" +
                "mMapHeadId=" + mMapHeadId +
                ", mCtrlValue=" + mCtrlValue +
                ", mPoseX=" + mPoseX +
                ", mPoseY=" + mPoseY +
                ", mPosePhi=" + mPosePhi +
                '}';
    }
}
