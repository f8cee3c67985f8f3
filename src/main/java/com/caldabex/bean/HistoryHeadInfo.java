/*
 * Decodes a travelled-path message into a header (map head id, pose id) and the list of poses in
 * stream order, which the map view hands to the path renderer. A negative count reads no poses; a
 * message shorter than count poses throws BufferUnderflowException.
 */
package com.caldabex.bean;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The path travelled on a map.
 */
public class HistoryHeadInfo {
    private int mMapHeadId;
    private int mPoseId;
    private List<HistoryPoseInfo> mHistoryPoseInfo = new ArrayList<>();

    /**
     * Reads int map head id, int pose id (of the last pose), int count, then per pose one byte
     * update and float x, y (9 bytes).
     */
    public HistoryHeadInfo(ByteBuffer reader) {
        mMapHeadId = reader.getInt();
        mPoseId = reader.getInt();
        int count = reader.getInt();
        for (int i = 0; i < count; i++) {
            byte update = reader.get();
            float x = reader.getFloat();
            float y = reader.getFloat();
            mHistoryPoseInfo.add(new HistoryPoseInfo(update, x, y));
        }
    }

    public int getMapHeadId() {
        return mMapHeadId;
    }

    public int getPoseId() {
        return mPoseId;
    }

    public List<HistoryPoseInfo> getHistoryPoseInfo() {
        return mHistoryPoseInfo;
    }

    /**
     * Prints only the number of poses, so long paths do not fill the log text.
     */
    @Override
    public String toString() {
        return "HistoryHeadInfo{" +
                "mMapHeadId=" + mMapHeadId +
                ", mPoseId=" + mPoseId +
                ", size=" + mHistoryPoseInfo.size() +
                '}';
    }
}
