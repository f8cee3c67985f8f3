// Part of the stand-in of the native bridge library and its cloud/robot (no native library, cloud
// or robot exists here). A robot's stored maps: the sections of a map about its rooms (clean plan,
// room links, enabled rooms, room outlines with their doors), the list of all stored maps (4022),
// merging and splitting rooms (3518), the clean plan with the map's and rooms' names (3505), taking
// up the map of a clean record again (3507), and the schedules that clean rooms of a stored map
// (3524, 3525, 3513). A room may have several parts (rectangles) after a merge. Methods run on the
// bridge thread.
package com.welnorex.cleanrobot.nativecaller;

import static com.caldabex.common.RobotMapApi.*;
import static com.welnorex.cleanrobot.nativecaller.RobotMapMessages.*;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnorex.cleanrobot.nativecaller.StandInRobot.MapData;
import com.welnorex.cleanrobot.nativecaller.StandInRobot.Robot;
import com.welnorex.cleanrobot.nativecaller.StandInRobot.Room;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

final class StandInRobotMaps {
    /** 3518's answer when a split would leave a part narrower than MIN_PART. */
    static final int TOO_SMALL = 111101;
    private static final float MIN_PART = 0.5f;
    private static final int MAX_SCHEDULES = 16;
    private static final int NAME_SIZE = 32;
    /** Bytes per room of a clean plan (3505): id, name length, name, clean state. */
    private static final int PLAN_ROOM_SIZE = 35;

    /** A schedule, under the keys of 3524's taskList. */
    static final class Schedule {
        int orderid;
        int mapid;
        int planid;
        int day_time;
        int weekday;
        int cleanmode;
        int windpower;
        int waterlevel;
        int twiceclean;
        int enable;
        int repeat;
        List<RoomName> roominfo = new ArrayList<>();
    }

    static final class RoomName {
        int room_id;
        String room_name;
    }

    private StandInRobotMaps() {
    }

    /** Runs a command of the signed-in user on the robot the app controls. */
    static void on(int cmd, Consumer<Robot> command) {
        StandIn.signedIn(cmd, uid -> StandIn.robot.onSelected(cmd, command));
    }

    // ---- rooms ----

    /** The room ids of the map, each once, in the order of their first part. */
    static List<Byte> ids(MapData m) {
        List<Byte> ids = new ArrayList<>();
        for (Room room : m.rooms) {
            if (!ids.contains(room.id)) ids.add(room.id);
        }
        return ids;
    }

    private static List<Room> parts(MapData m, byte id) {
        List<Room> parts = new ArrayList<>();
        for (Room room : m.rooms) {
            if (room.id == id) parts.add(room);
        }
        return parts;
    }

    /** Two rooms are linked when a part of one shares a wall (and so a door) with a part of the other. */
    private static boolean linked(MapData m, byte a, byte b) {
        for (Room x : parts(m, a)) {
            for (Room y : parts(m, b)) {
                if (StandInRobotMap.doorBetween(x.rect, y.rect) != null) return true;
            }
        }
        return false;
    }

    private static float size(float[] r) {
        return (r[2] - r[0]) * (r[3] - r[1]);
    }

    /** The current map and the other stored maps. */
    static List<MapData> stored(Robot r) {
        List<MapData> maps = new ArrayList<>();
        maps.add(r.map);
        maps.addAll(r.maps);
        return maps;
    }

    private static MapData storedMap(Robot r, int id) {
        for (MapData m : stored(r)) {
            if (m.id == id) return m;
        }
        return null;
    }

    /** MAP_CLEAN_PLAN of a map: all stored maps, its plan (which cleans every room) and its rooms, labelled at their largest part. */
    private static byte[] plan(Robot r, MapData m) {
        List<MapData> maps = stored(r);
        int[] mapIds = new int[maps.size()];
        String[] mapNames = new String[maps.size()];
        for (int i = 0; i < maps.size(); i++) {
            mapIds[i] = maps.get(i).id;
            mapNames[i] = maps.get(i).name;
        }
        List<Byte> ids = ids(m);
        byte[] roomIds = new byte[ids.size()];
        String[] names = new String[ids.size()];
        float[] xy = new float[ids.size() * 2];
        for (int i = 0; i < ids.size(); i++) {
            List<Room> parts = parts(m, ids.get(i));
            float[] big = parts.get(0).rect;
            for (Room part : parts) {
                if (size(part.rect) > size(big)) big = part.rect;
            }
            roomIds[i] = ids.get(i);
            names[i] = parts.get(0).name;
            xy[i * 2] = (big[0] + big[2]) / 2;
            xy[i * 2 + 1] = (big[1] + big[3]) / 2;
        }
        return cleanPlan(m.id, m.planId, mapIds, mapNames, new int[]{m.planId}, new String[]{m.planName},
                new byte[][]{roomIds}, roomIds, names, new byte[roomIds.length], xy);
    }

    /**
     * The outline of each room: the corners of its parts (no door, -1) and the middle of each door
     * to another room, numbered per door so that both rooms name it alike.
     */
    private static byte[] chains(MapData m, byte[] roomIds) {
        List<Room> rooms = m.rooms;
        List<List<float[]>> points = new ArrayList<>();
        for (byte ignored : roomIds) {
            points.add(new ArrayList<>());
        }
        int door = 0;
        for (int i = 0; i < rooms.size(); i++) {
            Room a = rooms.get(i);
            float[] r = a.rect;
            List<float[]> own = points.get(indexOf(roomIds, a.id));
            for (float[] corner : new float[][]{{r[0], r[1]}, {r[2], r[1]}, {r[2], r[3]}, {r[0], r[3]}}) {
                own.add(new float[]{corner[0], corner[1], -1});
            }
            for (int j = i + 1; j < rooms.size(); j++) {
                Room b = rooms.get(j);
                float[] d = a.id == b.id ? null : StandInRobotMap.doorBetween(r, b.rect);
                if (d == null) continue;
                own.add(new float[]{d[0], d[1], door});
                points.get(indexOf(roomIds, b.id)).add(new float[]{d[0], d[1], door});
                door++;
            }
        }
        float[][] xy = new float[roomIds.length][];
        byte[][] doors = new byte[roomIds.length][];
        for (int i = 0; i < roomIds.length; i++) {
            List<float[]> list = points.get(i);
            xy[i] = new float[list.size() * 2];
            doors[i] = new byte[list.size()];
            for (int j = 0; j < list.size(); j++) {
                xy[i][j * 2] = list.get(j)[0];
                xy[i][j * 2 + 1] = list.get(j)[1];
                doors[i][j] = (byte) list.get(j)[2];
            }
        }
        return RobotMapMessages.chains(roomIds, xy, doors);
    }

    private static int indexOf(byte[] ids, byte id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) return i;
        }
        return -1;
    }

    /** The room sections of the current map that the mask asks for. */
    static void roomSections(Robot r, int mask, GlobalInfo info) {
        MapData m = r.map;
        List<Byte> ids = ids(m);
        byte[] roomIds = new byte[ids.size()];
        boolean[][] links = new boolean[ids.size()][ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            roomIds[i] = ids.get(i);
            for (int j = 0; j < ids.size(); j++) {
                links[i][j] = i != j && linked(m, ids.get(i), ids.get(j));
            }
        }
        if ((mask & MAP_CLEAN_PLAN) != 0) info.section(MAP_CLEAN_PLAN, plan(r, m));
        if ((mask & MAP_ROOM_LINK) != 0) info.section(MAP_ROOM_LINK, roomLinks(links));
        if ((mask & MAP_ROOM_ENABLE) != 0) info.section(MAP_ROOM_ENABLE, roomEnable(m.id, roomIds));
        if ((mask & MAP_CHAIN) != 0) info.section(MAP_CHAIN, chains(m, roomIds));
    }

    /** After a change the robot pushes its whole map, room outlines included. */
    private static void push(Robot r) {
        if (StandIn.connected && r.devid == StandIn.robot.selected) {
            StandIn.deliver(4016, 1, null, StandInRobotMap.globalInfo(r, StandInRobotMap.ALL | MAP_CHAIN));
        }
    }

    // 4022: every stored map with its clean plan.
    static void allMaps(Robot r) {
        List<MapData> maps = stored(r);
        int[] ids = new int[maps.size()];
        byte[][] mapSections = new byte[maps.size()][];
        byte[][] planSections = new byte[maps.size()][];
        for (int i = 0; i < maps.size(); i++) {
            MapData m = maps.get(i);
            ids[i] = m.id;
            mapSections[i] = map(m.id, m.sizeX, m.sizeY, m.minX, m.minY, m.resolution, StandInRobotMap.grid(m));
            planSections[i] = plan(r, m);
        }
        StandIn.deliver(4022, 1, null, RobotMapMessages.allMaps(ids, mapSections, planSections));
    }

    // 3518: merge rooms; data holds the group count, then per group its size and room ids.
    static void merge(Robot r, int mapId, byte[] data) {
        MapData m = r.map;
        List<List<Byte>> groups = new ArrayList<>();
        boolean ok = mapId == m.id && data != null && data.length > 0 && data[0] > 0;
        for (int g = 0, at = 1; ok && g < data[0]; g++) {
            int size = at < data.length ? data[at++] : 0;
            ok = size >= 2 && at + size <= data.length;
            List<Byte> group = new ArrayList<>();
            for (int i = 0; ok && i < size; i++) {
                group.add(data[at++]);
            }
            ok = ok && connected(m, group);
            groups.add(group);
        }
        if (!ok) {
            StandIn.reply(3518, StandInRobot.INVALID, null);
            return;
        }
        for (List<Byte> group : groups) {
            byte keep = Collections.min(group);
            String name = parts(m, keep).get(0).name;
            for (Room room : m.rooms) {
                if (!group.contains(room.id)) continue;
                room.id = keep;
                room.name = name;
            }
        }
        m.grid = null;
        StandIn.reply(3518, StandInRobot.OK, null);
        push(r);
    }

    /** The rooms exist and each can be reached from the first through linked rooms of the group. */
    private static boolean connected(MapData m, List<Byte> group) {
        List<Byte> reached = new ArrayList<>();
        reached.add(group.get(0));
        for (int i = 0; i < reached.size(); i++) {
            for (byte id : group) {
                if (!reached.contains(id) && linked(m, reached.get(i), id)) reached.add(id);
            }
        }
        for (byte id : group) {
            if (parts(m, id).isEmpty()) return false;
        }
        return reached.size() == new HashSet<>(group).size();
    }

    /**
     * 3518: split the part of a room that holds the middle of the line; a line more upright than
     * flat cuts it at its x, else at its y. The far side becomes a new room.
     */
    static void split(Robot r, int mapId, int roomId, float sx, float sy, float ex, float ey) {
        MapData m = r.map;
        float mx = (sx + ex) / 2;
        float my = (sy + ey) / 2;
        Room part = null;
        for (Room room : m.rooms) {
            float[] b = room.rect;
            if (room.id == roomId && mx > b[0] && mx < b[2] && my > b[1] && my < b[3]) part = room;
        }
        byte id = 0;
        for (byte free = 10; free < 60 && id == 0; free++) {
            if (parts(m, free).isEmpty()) id = free;
        }
        if (mapId != m.id || part == null || id == 0) {
            StandIn.reply(3518, StandInRobot.INVALID, null);
            return;
        }
        int axis = Math.abs(ex - sx) < Math.abs(ey - sy) ? 0 : 1;
        float cut = axis == 0 ? mx : my;
        float[] near = part.rect.clone();
        float[] far = part.rect.clone();
        if (cut - near[axis] < MIN_PART || near[axis + 2] - cut < MIN_PART) {
            StandIn.reply(3518, TOO_SMALL, null);
            return;
        }
        near[axis + 2] = cut;
        far[axis] = cut;
        part.rect = near;
        Room other = new Room();
        other.id = id;
        other.name = "";
        other.rect = far;
        m.rooms.add(other);
        m.grid = null;
        StandIn.reply(3518, StandInRobot.OK, null);
        push(r);
    }

    private static boolean fits(String name) {
        return name != null && name.getBytes(StandardCharsets.UTF_8).length <= NAME_SIZE;
    }

    // 3505: the clean plan of the current map, with the map's name (unused by other maps) and the rooms' names.
    static void savePlan(Robot r, int mapId, int planId, String planName, String mapName, int roomCount, byte[] rooms) {
        MapData m = r.map;
        boolean ok = mapId == m.id && fits(mapName) && !mapName.isEmpty() && fits(planName)
                && roomCount >= 0 && rooms != null && rooms.length >= roomCount * PLAN_ROOM_SIZE;
        for (MapData other : r.maps) {
            ok &= !mapName.equals(other.name);
        }
        byte[] ids = new byte[Math.max(0, roomCount)];
        String[] names = new String[ids.length];
        for (int i = 0; ok && i < ids.length; i++) {
            int at = i * PLAN_ROOM_SIZE;
            int length = rooms[at + 1] & 0xff;
            ids[i] = rooms[at];
            ok = length <= NAME_SIZE && !parts(m, ids[i]).isEmpty();
            names[i] = new String(rooms, at + 2, Math.min(length, NAME_SIZE), StandardCharsets.UTF_8);
        }
        if (!ok) {
            StandIn.reply(3505, StandInRobot.INVALID, null);
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            for (Room part : parts(m, ids[i])) {
                part.name = names[i];
            }
        }
        m.name = mapName;
        m.planId = planId;
        m.planName = planName;
        StandIn.reply(3505, StandInRobot.OK, null);
        push(r);
    }

    // 3507: the map of a clean record becomes the current map (its stored version if there is one).
    static void useRecordMap(Robot r, int mapId, int taskId) {
        StandInRobotRecords.Record record = StandInRobotRecords.find(r, taskId);
        MapData map = storedMap(r, mapId);
        if (map == null && record != null && record.map != null && record.map.id == mapId) {
            map = new Gson().fromJson(new Gson().toJson(record.map), MapData.class);
        }
        if (record == null || mapId == 0 || record.mapId != mapId || map == null) {
            StandIn.reply(3507, StandInRobot.INVALID, null);
            return;
        }
        if (map != r.map) {
            r.maps.remove(map);
            r.maps.add(0, r.map);
            r.map = map;
            r.pose = null;
            r.path.clear();
            r.hasMap = true;
        }
        StandIn.reply(3507, StandInRobot.OK, null);
        push(r);
    }

    // ---- schedules ----

    // 3524: the stored maps with their plans, and the schedules.
    static void schedules(Robot r) {
        JsonArray maps = new JsonArray();
        for (MapData m : stored(r)) {
            JsonObject plan = new JsonObject();
            plan.addProperty("planid", m.planId);
            plan.addProperty("planname", m.planName);
            JsonArray plans = new JsonArray();
            plans.add(plan);
            JsonObject map = new JsonObject();
            map.addProperty("mapid", m.id);
            map.addProperty("mapname", m.name);
            map.add("planinfo", plans);
            maps.add(map);
        }
        JsonObject info = new JsonObject();
        info.add("mapinfo", maps);
        info.add("taskList", new Gson().toJsonTree(r.schedules));
        StandIn.reply(3524, StandInRobot.OK, info);
    }

    /**
     * 3525: a new schedule or a changed one (same order id). The 30-byte header holds map id,
     * order id, minute of the day, weekday bits (Sunday bit 0), then one byte each mode, suction,
     * water, twice, enabled, repeat, then the room count and the bytes of the room names (32 each).
     */
    static void setSchedule(Robot r, byte[] roomIds, byte[] roomNames, byte[] header) {
        if (header == null || header.length < 30 || roomIds == null || roomNames == null) {
            StandIn.reply(3525, StandInRobot.INVALID, null);
            return;
        }
        ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        Schedule s = new Schedule();
        s.mapid = h.getInt();
        s.orderid = h.getInt();
        s.day_time = h.getInt();
        s.weekday = h.getInt();
        s.cleanmode = h.get();
        s.windpower = h.get();
        s.waterlevel = h.get();
        s.twiceclean = h.get();
        s.enable = h.get();
        s.repeat = h.get();
        int count = h.getInt();
        int nameBytes = h.getInt();
        MapData m = storedMap(r, s.mapid);
        Schedule old = null;
        for (Schedule other : r.schedules) {
            if (other.orderid == s.orderid) old = other;
        }
        boolean ok = m != null && count >= 1 && count == roomIds.length && nameBytes == count * NAME_SIZE
                && roomNames.length >= nameBytes && s.day_time >= 0 && s.day_time < 24 * 60
                && s.weekday > 0 && s.weekday < 1 << 7 && (old != null || r.schedules.size() < MAX_SCHEDULES);
        for (int i = 0; ok && i < count; i++) {
            ok = !parts(m, roomIds[i]).isEmpty();
            int end = i * NAME_SIZE;
            while (end < (i + 1) * NAME_SIZE && roomNames[end] != 0) {
                end++;
            }
            RoomName room = new RoomName();
            room.room_id = roomIds[i];
            room.room_name = new String(roomNames, i * NAME_SIZE, end - i * NAME_SIZE, StandardCharsets.UTF_8);
            s.roominfo.add(room);
        }
        if (!ok) {
            StandIn.reply(3525, StandInRobot.INVALID, null);
            return;
        }
        s.planid = m.planId;
        if (old != null) {
            r.schedules.set(r.schedules.indexOf(old), s);
        } else {
            r.schedules.add(s);
        }
        StandIn.reply(3525, StandInRobot.OK, null);
    }

    // 3513
    static void deleteSchedule(Robot r, int orderId) {
        boolean found = r.schedules.removeIf(s -> s.orderid == orderId);
        StandIn.reply(3513, found ? StandInRobot.OK : StandInRobot.INVALID, null);
    }
}
