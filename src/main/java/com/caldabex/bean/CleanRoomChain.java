/*
 * Decodes the room outline message into per-room point lists and, in the same loop, one flat list
 * of all points. Both lists hold the same ChainPoint objects, so changing a point's value through
 * one list shows in the other. The room count is an unsigned byte (0 to 255) and the per-room
 * point count a signed int, so a negative count gives a room with no points.
 */
package com.caldabex.bean;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The outline points of each room, each marked with the door it lies on (-1: no door).
 */
public class CleanRoomChain {
    private List<OneRoomChain> mChainList = new ArrayList<>();
    private List<ChainPoint> mChainPointList = new ArrayList<>();

    /**
     * Reads one byte room count, then per room one byte room id, int point count and per point
     * float x, float y and one byte door value.
     */
    public CleanRoomChain(ByteBuffer reader) {
        int roomCount = reader.get() & 0xff;
        for (int i = 0; i < roomCount; i++) {
            // The room id byte comes first, before the int point count.
            OneRoomChain chain = new OneRoomChain(reader.get());
            int count = reader.getInt();
            for (int j = 0; j < count; j++) {
                float x = reader.getFloat();
                float y = reader.getFloat();
                // Each point is 9 bytes: two floats, then the door byte. The door byte is the only
                // field that can change later, through setValue.
                ChainPoint point = new ChainPoint(x, y, reader.get());
                chain.mPointList.add(point);
                mChainPointList.add(point);
            }
            mChainList.add(chain);
        }
    }

    public List<OneRoomChain> getChainList() {
        return mChainList;
    }

    /**
     * The points of all rooms, in room order.
     */
    public List<ChainPoint> getChainPointList() {
        return mChainPointList;
    }

    public static class OneRoomChain {
        private final byte mRoomId;
        private final List<ChainPoint> mPointList = new ArrayList<>();

        OneRoomChain(byte roomId) {
            mRoomId = roomId;
        }

        public byte getRoomId() {
            return mRoomId;
        }

        public List<ChainPoint> getPointList() {
            return mPointList;
        }

        @Override
        public String toString() {
            return "OneRoomChain{" +
                    "mRoomId=" + mRoomId +
                    ", mPointList=" + mPointList +
                    '}';
        }
    }

    /**
     * An outline point: x and y are fixed, while the door value can be reset.
     */
    public static class ChainPoint {
        private final float mX;
        private final float mY;
        private byte mValue;

        ChainPoint(float x, float y, byte value) {
            mX = x;
            mY = y;
            mValue = value;
        }

        public float getX() {
            return mX;
        }

        public float getY() {
            return mY;
        }

        public byte getValue() {
            return mValue;
        }

        public void setValue(byte value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return "{" + mX + ", " + mY + ", " + mValue + '}';
        }
    }
}
