/*
 * Decodes one shape-list message into AreaByteInfo objects, reading every field in the byte order
 * the caller set on the buffer. A message that ends early throws BufferUnderflowException out of
 * the constructor, with the buffer left part-way through.
 */
package com.caldabex.bean;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The clean areas or the virtual walls of a map.
 */
public class AreaListInfo implements Serializable {
    private int mMapHeadId;
    private int mCleanPlanId;
    private List<AreaByteInfo> mAreaList = new ArrayList<>();

    /**
     * Reads int map head id, int clean plan id, int area count, then per area int id, int type,
     * int point count and that many float x, y pairs.
     */
    public AreaListInfo(ByteBuffer reader) {
        mMapHeadId = reader.getInt();
        mCleanPlanId = reader.getInt();
        // A zero or negative area count reads nothing more, so the list stays empty.
        int areaCount = reader.getInt();
        for (int i = 0; i < areaCount; i++) {
            int id = reader.getInt();
            int type = reader.getInt();
            int count = reader.getInt();
            // A count that cannot fit in what is left fails before the array is made.
            if (count < 0 || count > reader.remaining() / 8) {
                throw new BufferUnderflowException();
            }
            // Two floats per point: a count of 4 gives 8 floats, read as x0, y0 … x3, y3.
            float[] point = new float[count * 2];
            for (int j = 0; j < point.length; j++) {
                point[j] = reader.getFloat();
            }
            mAreaList.add(new AreaByteInfo(id, type, count, point));
        }
    }

    public int getMapHeadId() {
        return mMapHeadId;
    }

    public int getCleanPlanId() {
        return mCleanPlanId;
    }

    public List<AreaByteInfo> getAreaList() {
        return mAreaList;
    }

    @Override
    public String toString() {
        return "AreaListInfo{" +
                "mMapHeadId=" + mMapHeadId +
                ", mCleanPlanId=" + mCleanPlanId +
                ", mAreaList=" + mAreaList +
                '}';
    }
}
