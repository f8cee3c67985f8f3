// Part of the stand-in of the native bridge library and its cloud/robot (no native library, cloud
// or robot exists here). A robot's clean records: one per finished clean, with the map it cleaned
// and its path; listing them (3005), deleting them by time or task (3006), and the picture of a
// record (a PNG of its map and path, sent as JSON plus bytes). Methods run on the bridge thread.
package com.welnorex.cleanrobot.nativecaller;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnorex.cleanrobot.nativecaller.StandInRobot.MapData;
import com.welnorex.cleanrobot.nativecaller.StandInRobot.Robot;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class StandInRobotRecords {
    /** The message that carries a record's picture. */
    static final int IMAGE = 50001;
    private static final int[] ROOM_COLORS = {0xFFF6C48B, 0xFF9FD89F, 0xFF8EC5F0, 0xFFE6A0C4, 0xFFD7D27F};
    private static final int PATH_COLOR = 0xFF3F51B5;

    /** A record, under the keys of 3005's cleantask; the task id is its begin time. */
    static final class Record {
        long taskId;
        long beginTime;
        long endTime;
        /** 0.01 m². */
        int totalArea;
        /** Minutes. */
        int cleanRate;
        /** 2 auto, 3 spot, 6 spiral, 7 edge, 8 scrubbing, 9 area. */
        int cleanType;
        int Status = 1;
        /** 0 turbo, 1 normal, 2 eco. */
        int ecoMode;
        int repeatClean;
        int waterLevel;
        /** The stored map it cleaned, 0 when the memory map was off. */
        int mapId;
        String mapName = "";
        String planName = "";
        /** The map it cleaned (a seeded record may leave it to the stored map of mapId). */
        MapData map;
        transient List<float[]> path = new ArrayList<>();
    }

    private StandInRobotRecords() {
    }

    static Record find(Robot r, long taskId) {
        for (Record record : r.records) {
            if (record.taskId == taskId) return record;
        }
        return null;
    }

    /** The end of a clean: the robot keeps its record, with a copy of the map and the path. */
    static void finished(Robot r) {
        Record record = new Record();
        record.endTime = System.currentTimeMillis() / 1000;
        record.beginTime = record.endTime - r.cleanTime * 60L;
        while (find(r, record.beginTime) != null) {
            record.beginTime++;
        }
        record.taskId = record.beginTime;
        record.totalArea = r.cleanSize;
        record.cleanRate = r.cleanTime;
        switch (r.job) {
            case EDGE: record.cleanType = 7; break;
            case SPIRAL: record.cleanType = 6; break;
            case MOP: record.cleanType = 8; break;
            case AREA: record.cleanType = 9; break;
            case POINT: record.cleanType = 3; break;
            default: record.cleanType = 2; break;
        }
        record.ecoMode = 3 - r.settings.ecoMode;
        record.repeatClean = r.settings.repeatClean;
        record.mapId = r.settings.historymap_enable == 1 ? r.map.id : 0;
        record.mapName = r.map.name;
        record.planName = r.map.planName;
        record.map = new Gson().fromJson(new Gson().toJson(r.map), MapData.class);
        record.path = new ArrayList<>(r.path);
        r.records.add(record);
    }

    // 3005: newest first.
    static void list(Robot r) {
        List<Record> records = new ArrayList<>(r.records);
        records.sort(Comparator.comparingLong((Record record) -> record.beginTime).reversed());
        JsonArray list = new JsonArray();
        for (Record record : records) {
            JsonObject o = new Gson().toJsonTree(record).getAsJsonObject();
            o.remove("map");
            list.add(o);
        }
        JsonObject info = new JsonObject();
        info.add("cleantask", list);
        StandIn.reply(3005, StandInRobot.OK, info);
    }

    // 3006: "Time" deletes the records begun from first to last (seconds), "TaskId" the task first.
    static void delete(Robot r, String kind, int first, int last) {
        boolean ok = "Time".equals(kind) || "TaskId".equals(kind) && find(r, first) != null;
        if (ok) r.records.removeIf(record -> "Time".equals(kind)
                ? record.beginTime >= first && record.beginTime <= last : record.taskId == first);
        StandIn.reply(3006, ok ? StandInRobot.OK : StandInRobot.INVALID, null);
    }

    // The picture of a record: JSON {"info": {"taskid"}} with the PNG bytes.
    static void image(Robot r, int taskId) {
        Record record = find(r, taskId);
        if (record == null) {
            StandIn.reply(IMAGE, StandInRobot.INVALID, null);
            return;
        }
        MapData map = record.map;
        for (MapData m : StandInRobotMaps.stored(r)) {
            if (map == null && m.id == record.mapId) map = m;
        }
        JsonObject info = new JsonObject();
        info.addProperty("taskid", taskId);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("cmdId", IMAGE);
        envelope.addProperty("result", StandInRobot.OK);
        envelope.addProperty("errstr", "");
        envelope.add("info", info);
        StandIn.deliver(IMAGE, 2, envelope.toString(), png(map == null ? r.map : map, record.path));
    }

    /** The map's grid (row 0 at the bottom), rooms coloured by id, and the path over it. */
    private static byte[] png(MapData m, List<float[]> path) {
        byte[] grid = StandInRobotMap.grid(m);
        int[] pixels = new int[grid.length];
        for (int i = 0; i < grid.length; i++) {
            int v = grid[i];
            int color = v >= 10 ? ROOM_COLORS[v % ROOM_COLORS.length] : v == 1 || v == 2 ? 0xFFA2DEF1 : v == -1 ? 0xFF666666 : 0xFFE2E3E5;
            pixels[i % m.sizeX + (m.sizeY - 1 - i / m.sizeX) * m.sizeX] = color;
        }
        for (float[] p : path) {
            int x = (int) ((p[1] - m.minX) / m.resolution);
            int y = (int) ((p[2] - m.minY) / m.resolution);
            if (x >= 0 && y >= 0 && x < m.sizeX && y < m.sizeY) pixels[x + (m.sizeY - 1 - y) * m.sizeX] = PATH_COLOR;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, m.sizeX, m.sizeY, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
