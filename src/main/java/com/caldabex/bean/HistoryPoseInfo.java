/*
 * Holds one decoded path pose as immutable fields: the update flag byte and x, y in metres, in the
 * order HistoryHeadInfo reads them.
 */
package com.caldabex.bean;

/**
 * One pose of the travelled path; update 0 marks a pose the robot reached without cleaning.
 */
public class HistoryPoseInfo {
    private final byte mUpdate;
    private final float mPoseX;
    private final float mPoseY;

    public HistoryPoseInfo(byte update, float poseX, float poseY) {
        mUpdate = update;
        mPoseX = poseX;
        mPoseY = poseY;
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

    @Override
    public String toString() {
        return "{" + mUpdate + ", " + mPoseX + ", " + mPoseY + '}';
    }
}
