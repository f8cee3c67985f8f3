/*
 * Holds one shape as read from the robot or built by the map view. The id, type and count are
 * fixed once set. The point array is kept as passed in and handed out as is, so writing into
 * getPoint() changes this shape. The count is not checked against the array, so mCount and
 * mPoint.length / 2 agree only when the caller made them so.
 */
package com.caldabex.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One clean area or virtual wall: id, shape type, point count and the points x0, y0, x1, y1, …
 * in metres.
 */
public class AreaByteInfo implements Serializable {
    private final int mId;
    private final int mType;
    private final int mCount;
    private final float[] mPoint;

    public AreaByteInfo(int id, int type, int count, float[] point) {
        mId = id;
        mType = type;
        mCount = count;
        mPoint = point;
    }

    public int getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public int getCount() {
        return mCount;
    }

    public float[] getPoint() {
        return mPoint;
    }

    @Override
    public String toString() {
        return "AreaByteInfo{" +
                "mId=" + mId +
                ", mType=" + mType +
                ", mCount=" + mCount +
                ", mPoint=" + Arrays.toString(mPoint) +
                '}';
    }
}
