/*
 * Decodes the clean-plan message into three lists read in a fixed order: stored maps, room clean
 * plans with the rooms each plan covers, and the rooms of the current map with their label
 * positions. Every count before a list is one unsigned byte, so each list holds 0 to 255 entries.
 * Every name goes through readName, which always consumes 33 bytes. The room objects keep mutable
 * name, state and enable fields that the map view edits after parsing; the other objects are fixed
 * once read.
 */
package com.caldabex.bean;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored maps, the clean plans of this map and its rooms. Names sit in 32-byte slots after
 * their length byte, UTF-8.
 */
public class CleanPlanInfo implements Serializable {
    /**
     * Fixed width of a name slot; readName skips all of it, whatever the name length.
     */
    private static final int NAME_SIZE = 32;

    private int mMapHeadId;
    private int mCurrentCleanPlanId;
    private List<MapInfo> mMapList = new ArrayList<>();
    private List<RoomCleanPlan> mRoomCleanPlanList = new ArrayList<>();
    private List<CleanRoom> mCleanRoomList = new ArrayList<>();

    /**
     * Reads int map head id and int current plan id; one byte map count, per map int id and a
     * name; one byte plan count, per plan int id, a name, one byte room count and per room one
     * byte id and one byte clean type; one byte room count, per room one byte id, a name, one
     * byte clean state and float x, y of its label.
     */
    public CleanPlanInfo(ByteBuffer reader) {
        mMapHeadId = reader.getInt();
        mCurrentCleanPlanId = reader.getInt();
        // The mask turns the signed byte into 0..255, so a count byte of 0xC8 gives 200 maps
        // rather than -56.
        int mapCount = reader.get() & 0xff;
        for (int i = 0; i < mapCount; i++) {
            int id = reader.getInt();
            mMapList.add(new MapInfo(id, readName(reader)));
        }
        int planCount = reader.get() & 0xff;
        for (int i = 0; i < planCount; i++) {
            // Java evaluates constructor arguments left to right, so the plan id is read before
            // its name, as in the stream.
            RoomCleanPlan plan = new RoomCleanPlan(reader.getInt(), readName(reader));
            int roomCount = reader.get() & 0xff;
            for (int j = 0; j < roomCount; j++) {
                byte roomId = reader.get();
                // The clean type byte is widened to int keeping its sign, so a byte 0xFF becomes
                // -1, not 255.
                plan.mCleanRoomList.add(new RoomCleanPlan.CleanRoomInfo(roomId, reader.get()));
            }
            mRoomCleanPlanList.add(plan);
        }
        // A second room count, for the rooms of the map itself, apart from the rooms listed inside
        // each plan.
        int roomCount = reader.get() & 0xff;
        for (int i = 0; i < roomCount; i++) {
            CleanRoom room = new CleanRoom();
            // Fields are set in stream order: id, 33-byte name, state, then label x and y as
            // floats.
            room.mRoomId = reader.get();
            room.mCleanName = readName(reader);
            room.mCleanState = reader.get();
            room.mX = reader.getFloat();
            room.mY = reader.getFloat();
            mCleanRoomList.add(room);
        }
    }

    /**
     * Reads the length byte and caps it at NAME_SIZE. It then always reads the full 32-byte slot,
     * so the next field starts right after it, and decodes only the first length bytes. Example: a
     * length byte of 5 decodes bytes 0..4 of the slot and skips the other 27; a length of 40 is
     * cut to 32.
     */
    private static String readName(ByteBuffer reader) {
        int length = Math.min(reader.get() & 0xff, NAME_SIZE);
        byte[] name = new byte[NAME_SIZE];
        reader.get(name);
        return new String(name, 0, length, StandardCharsets.UTF_8);
    }

    public int getMapHeadId() {
        return mMapHeadId;
    }

    public int getCurrentCleanPlanId() {
        return mCurrentCleanPlanId;
    }

    /**
     * Counts the rooms of the map, not the rooms of any plan.
     */
    public int getCleanRoomNumber() {
        return mCleanRoomList.size();
    }

    public List<CleanRoom> getCleanRoomList() {
        return mCleanRoomList;
    }

    public List<MapInfo> getMapList() {
        return mMapList;
    }

    public List<RoomCleanPlan> getRoomCleanPlanList() {
        return mRoomCleanPlanList;
    }

    @Override
    public String toString() {
        return "CleanPlanInfo{" +
                "mMapHeadId=" + mMapHeadId +
                ", mCurrentCleanPlanId=" + mCurrentCleanPlanId +
                ", mMapList=" + mMapList +
                ", mRoomCleanPlanList=" + mRoomCleanPlanList +
                ", mCleanRoomList=" + mCleanRoomList +
                '}';
    }

    /**
     * One room of the current map. Id and label position are fixed after parsing; name, clean
     * state and enable flag are changed later by the map view when a room is renamed or toggled by
     * tap.
     */
    public static class CleanRoom implements Serializable {
        private byte mRoomId;
        private String mCleanName;
        private byte mCleanState;
        private float mX;
        private float mY;
        /**
         * Not in the message, so every parsed room starts enabled.
         */
        private boolean mEnable = true;
        /**
         * Not filled by parsing; it stays empty unless a caller adds to the list that the getter
         * hands out.
         */
        private List<Byte> mLinkRoomList = new ArrayList<>();

        public byte getRoomId() {
            return mRoomId;
        }

        public String getCleanName() {
            return mCleanName;
        }

        public void setCleanName(String cleanName) {
            mCleanName = cleanName;
        }

        public byte getCleanState() {
            return mCleanState;
        }

        public void setCleanState(byte cleanState) {
            mCleanState = cleanState;
        }

        /**
         * Label position of the room in metres.
         */
        public float getX() {
            return mX;
        }

        public float getY() {
            return mY;
        }

        public boolean isEnable() {
            return mEnable;
        }

        public void setEnable(boolean enable) {
            mEnable = enable;
        }

        /**
         * Ids of the rooms next to this one.
         */
        public List<Byte> getLinkRoomList() {
            return mLinkRoomList;
        }

        @Override
        public String toString() {
            return "{" + mRoomId + ", " + mCleanName + ", state=" + mCleanState + ", enable=" + mEnable + '}';
        }
    }

    /**
     * A stored map as listed in the message: its head id and its name.
     */
    public static class MapInfo implements Serializable {
        private final int mMapHeadId;
        private final String mMapName;

        MapInfo(int mapHeadId, String mapName) {
            mMapHeadId = mapHeadId;
            mMapName = mapName;
        }

        public int getMapHeadId() {
            return mMapHeadId;
        }

        public String getMapName() {
            return mMapName;
        }

        @Override
        public String toString() {
            return "{" + mMapHeadId + ", " + mMapName + '}';
        }
    }

    /**
     * One saved plan: id, name and per-room clean type. Its room list is filled by the outer
     * constructor, which reaches the private field directly.
     */
    public static class RoomCleanPlan implements Serializable {
        private final int mRoomCleanPlanId;
        private final String mPlanName;
        private final List<CleanRoomInfo> mCleanRoomList = new ArrayList<>();

        public RoomCleanPlan(int roomCleanPlanId, String planName) {
            mRoomCleanPlanId = roomCleanPlanId;
            mPlanName = planName;
        }

        public int getRoomCleanPlanId() {
            return mRoomCleanPlanId;
        }

        public String getPlanName() {
            return mPlanName;
        }

        public List<CleanRoomInfo> getCleanRoomList() {
            return mCleanRoomList;
        }

        @Override
        public String toString() {
            return "{" + mRoomCleanPlanId + ", " + mPlanName + ", " + mCleanRoomList + '}';
        }

        /**
         * Pairs a room id with the clean type byte read for it, widened to int.
         */
        public static class CleanRoomInfo implements Serializable {
            private final byte mRoomId;
            private final int mCleanType;

            CleanRoomInfo(byte roomId, int cleanType) {
                mRoomId = roomId;
                mCleanType = cleanType;
            }

            public byte getRoomId() {
                return mRoomId;
            }

            /**
             * 1 when the plan cleans this room.
             */
            public int getCleanType() {
                return mCleanType;
            }

            @Override
            public String toString() {
                return "{" + mRoomId + ", " + mCleanType + '}';
            }
        }
    }
}
