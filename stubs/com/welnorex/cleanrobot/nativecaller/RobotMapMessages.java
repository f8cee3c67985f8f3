// Part of the stand-in of the native bridge: it builds the robot's binary map messages in the layout com.caldabex parses.
package com.welnorex.cleanrobot.nativecaller;

import static com.caldabex.common.RobotMapApi.*;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;
import java.util.zip.Deflater;

/**
 * Map messages of the robot, in native byte order like the app's parsers: the zlib'ed GlobalInfo
 * of 4015 (reply) and 4016 (push), the raw pose of 4017, the raw charger of 4019, the zlib'ed
 * list of stored maps of 4022 and the older zlib'ed global map of 4001. Grid cells: 0 unknown,
 * 1 wall or border, 2 floor outside rooms, -1 obstacle, 10..59 the room with that id.
 */
public final class RobotMapMessages {

    /** The bits a GlobalInfo can carry (RobotMapApi's MAP_* sections); others have no parser and must stay clear. */
    private static final int PARSED_BITS = 0x78FF;

    private static final int NAME_SIZE = 32;
    private static final int ROOM_ENABLE_SLOTS = 50;

    private RobotMapMessages() {
    }

    /**
     * A GlobalInfo (4015/4016) put together from sections; the mask lists exactly the sections
     * added, which are written in the order the app reads them.
     */
    public static final class GlobalInfo {
        private final TreeMap<Integer, byte[]> mSections = new TreeMap<>();

        /** Adds a section built by one of the section methods below under its bit. */
        public GlobalInfo section(int bit, byte[] bytes) {
            if ((bit & PARSED_BITS) == 0 || Integer.bitCount(bit) != 1) {
                throw new IllegalArgumentException("no such section: " + bit);
            }
            mSections.put(bit, bytes);
            return this;
        }

        /** The section mask of what was added. */
        public int mask() {
            int mask = 0;
            for (int bit : mSections.keySet()) {
                mask |= bit;
            }
            return mask;
        }

        /** The uncompressed payload: int mask, then the sections in ascending bit order. */
        public byte[] raw() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(buffer(4).putInt(mask()).array());
            for (byte[] bytes : mSections.values()) {
                out.writeBytes(bytes);
            }
            return out.toByteArray();
        }

        /** The 4015/4016 payload: raw() zlib'ed. */
        public byte[] build() {
            return zlib(raw());
        }
    }

    /** MAP_STATUS: eleven ints (44 bytes). */
    public static byte[] status(int mapHeadId, int hasMap, int workingMode, int battery, int chargeState, int faultType,
                                int faultCode, int cleanPreference, int repeatClean, int cleanTime, int cleanSize) {
        ByteBuffer b = buffer(44);
        for (int value : new int[]{mapHeadId, hasMap, workingMode, battery, chargeState, faultType, faultCode,
                cleanPreference, repeatClean, cleanTime, cleanSize}) {
            b.putInt(value);
        }
        return b.array();
    }

    /** MAP_DATA: map head (its max corner follows from size and resolution) and sizeX × sizeY grid bytes, row 0 at minY. */
    public static byte[] map(int mapHeadId, int sizeX, int sizeY, float minX, float minY, float resolution, byte[] grid) {
        if (grid.length != sizeX * sizeY) {
            throw new IllegalArgumentException("grid is not " + sizeX + " x " + sizeY);
        }
        ByteBuffer b = buffer(40 + grid.length);
        b.putInt(mapHeadId).putInt(1).putInt(0).putInt(sizeX).putInt(sizeY);
        b.putFloat(minX).putFloat(minY).putFloat(minX + sizeX * resolution).putFloat(minY + sizeY * resolution);
        b.putFloat(resolution).put(grid);
        return b.array();
    }

    /** MAP_HISTORY: the path; poses holds update (0/1), x, y per pose. */
    public static byte[] history(int mapHeadId, int poseId, float[] poses) {
        int count = poses.length / 3;
        ByteBuffer b = buffer(12 + count * 9);
        b.putInt(mapHeadId).putInt(poseId).putInt(count);
        for (int i = 0; i < count; i++) {
            b.put((byte) poses[i * 3]).putFloat(poses[i * 3 + 1]).putFloat(poses[i * 3 + 2]);
        }
        return b.array();
    }

    /** MAP_CHARGE, and the whole 4019 message: the charger pose (16 bytes). */
    public static byte[] charger(int mapHeadId, float x, float y, float phi) {
        return buffer(16).putInt(mapHeadId).putFloat(x).putFloat(y).putFloat(phi).array();
    }

    /** MAP_WALL or MAP_AREA: shapes with ids, types and points (x0, y0, x1, y1, … per shape). */
    public static byte[] areas(int mapHeadId, int cleanPlanId, int[] ids, int[] types, float[][] points) {
        int size = 12;
        for (float[] p : points) {
            size += 12 + (p.length / 2) * 8;
        }
        ByteBuffer b = buffer(size);
        b.putInt(mapHeadId).putInt(cleanPlanId).putInt(ids.length);
        for (int i = 0; i < ids.length; i++) {
            b.putInt(ids[i]).putInt(types[i]).putInt(points[i].length / 2);
            for (int j = 0; j < points[i].length / 2 * 2; j++) {
                b.putFloat(points[i][j]);
            }
        }
        return b.array();
    }

    /** MAP_SPOT: the navigation point (20 bytes). */
    public static byte[] spot(int mapHeadId, int ctrlValue, float x, float y, float phi) {
        return buffer(20).putInt(mapHeadId).putInt(ctrlValue).putFloat(x).putFloat(y).putFloat(phi).array();
    }

    /** MAP_ROBOT, and the whole 4017 message: the robot pose (21 bytes). */
    public static byte[] pose(int mapHeadId, int poseId, boolean update, float x, float y, float phi) {
        return buffer(21).putInt(mapHeadId).putInt(poseId).put((byte) (update ? 1 : 0)).putFloat(x).putFloat(y).putFloat(phi).array();
    }

    /**
     * MAP_CLEAN_PLAN: the stored maps (ids, names), the plans (ids, names, the room ids each
     * cleans) and the rooms (ids, names, clean states, label x, y per room).
     */
    public static byte[] cleanPlan(int mapHeadId, int currentPlanId, int[] mapIds, String[] mapNames,
                                   int[] planIds, String[] planNames, byte[][] planRooms,
                                   byte[] roomIds, String[] roomNames, byte[] roomStates, float[] roomXY) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(buffer(8).putInt(mapHeadId).putInt(currentPlanId).array());
        out.write(mapIds.length);
        for (int i = 0; i < mapIds.length; i++) {
            out.writeBytes(buffer(4).putInt(mapIds[i]).array());
            out.writeBytes(name(mapNames[i]));
        }
        out.write(planIds.length);
        for (int i = 0; i < planIds.length; i++) {
            out.writeBytes(buffer(4).putInt(planIds[i]).array());
            out.writeBytes(name(planNames[i]));
            out.write(planRooms[i].length);
            for (byte room : planRooms[i]) {
                out.write(room);
                out.write(1);
            }
        }
        out.write(roomIds.length);
        for (int i = 0; i < roomIds.length; i++) {
            out.write(roomIds[i]);
            out.writeBytes(name(roomNames[i]));
            out.write(roomStates[i]);
            out.writeBytes(buffer(8).putFloat(roomXY[i * 2]).putFloat(roomXY[i * 2 + 1]).array());
        }
        return out.toByteArray();
    }

    /** MAP_ROOM_LINK: n × n bytes, 1 where room i (in the plan's room order) borders room j. */
    public static byte[] roomLinks(boolean[][] links) {
        int n = links.length;
        byte[] bytes = new byte[n * n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                bytes[i * n + j] = (byte) (links[i][j] ? 1 : 0);
            }
        }
        return bytes;
    }

    /** MAP_ROOM_ENABLE: the enabled room ids (at most 50) in a 55-byte record. */
    public static byte[] roomEnable(int mapHeadId, byte[] roomIds) {
        if (roomIds.length > ROOM_ENABLE_SLOTS) {
            throw new IllegalArgumentException("more than 50 rooms");
        }
        ByteBuffer b = buffer(5 + ROOM_ENABLE_SLOTS);
        b.putInt(mapHeadId).put((byte) roomIds.length).put(roomIds);
        return b.array();
    }

    /** MAP_CHAIN: per room its outline points x, y and the door each lies on (-1: none). */
    public static byte[] chains(byte[] roomIds, float[][] pointXY, byte[][] doors) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(roomIds.length);
        for (int i = 0; i < roomIds.length; i++) {
            out.write(roomIds[i]);
            out.writeBytes(buffer(4).putInt(doors[i].length).array());
            for (int j = 0; j < doors[i].length; j++) {
                out.writeBytes(buffer(9).putFloat(pointXY[i][j * 2]).putFloat(pointXY[i][j * 2 + 1]).put(doors[i][j]).array());
            }
        }
        return out.toByteArray();
    }

    /**
     * The 4022 payload: the stored maps, each given by its id, its map() section and its
     * cleanPlan() section, zlib'ed.
     */
    public static byte[] allMaps(int[] mapIds, byte[][] mapSections, byte[][] planSections) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(buffer(4).putInt(mapIds.length).array());
        byte[][] blobs = new byte[mapIds.length][];
        for (int i = 0; i < mapIds.length; i++) {
            blobs[i] = new GlobalInfo().section(MAP_DATA, mapSections[i]).section(MAP_CLEAN_PLAN, planSections[i]).raw();
            out.writeBytes(buffer(8).putInt(mapIds[i]).putInt(blobs[i].length).array());
        }
        for (byte[] blob : blobs) {
            out.writeBytes(blob);
        }
        return zlib(out.toByteArray());
    }

    /** The older 4001 message (com.mivevo): a zlib'ed map head (sizes byte-reversed), then the grid. */
    public static byte[] olderGlobalMap(int sizeX, int sizeY, float minX, float minY, float resolution, float maxRange, byte[] grid) {
        if (grid.length != sizeX * sizeY) {
            throw new IllegalArgumentException("grid is not " + sizeX + " x " + sizeY);
        }
        long now = System.currentTimeMillis();
        ByteBuffer b = buffer(40 + grid.length);
        // The reader reverses the bytes of both sizes after reading them in native order.
        b.putInt(Integer.reverseBytes(sizeX)).putInt(Integer.reverseBytes(sizeY));
        b.putFloat(minX).putFloat(minY).putFloat(minX + sizeX * resolution).putFloat(minY + sizeY * resolution);
        b.putFloat(maxRange).putFloat(resolution).putInt((int) (now / 1000)).putInt((int) (now % 1000 * 1000));
        b.put(grid);
        return zlib(b.array());
    }

    private static byte[] name(String name) {
        byte[] utf8 = name.getBytes(StandardCharsets.UTF_8);
        if (utf8.length > NAME_SIZE) {
            throw new IllegalArgumentException("name longer than 32 bytes: " + name);
        }
        byte[] slot = new byte[1 + NAME_SIZE];
        slot[0] = (byte) utf8.length;
        System.arraycopy(utf8, 0, slot, 1, utf8.length);
        return slot;
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    private static byte[] zlib(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 64);
        byte[] chunk = new byte[4096];
        while (!deflater.finished()) {
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();
        return out.toByteArray();
    }
}
