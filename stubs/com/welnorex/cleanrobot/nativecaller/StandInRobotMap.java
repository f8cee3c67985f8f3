// Part of the stand-in of the native bridge library and its cloud/robot (no native library, cloud
// or robot exists here). A robot's map as it sends it: the grid drawn from its rooms (walls around
// each room, a door where two rooms meet), its sections in RobotMapMessages' layout, and the lanes
// a cleaning job covers. Methods run on the bridge thread.
package com.welnorex.cleanrobot.nativecaller;

import static com.caldabex.common.RobotMapApi.*;
import static com.welnorex.cleanrobot.nativecaller.RobotMapMessages.*;

import java.util.ArrayList;
import java.util.List;

final class StandInRobotMap {
    /** Every section a robot sends (MAP_DATA_ALL of the app). */
    static final int ALL = 0x38FF;
    /** Lane spacing of a cleaning job, width of a door, in metres. */
    private static final float LANE = 0.3f;
    private static final float DOOR = 0.8f;

    private StandInRobotMap() {
    }

    /** The grid, row 0 at minY: 0 outside, 1 wall, 2 door, else the room id. */
    static byte[] grid(StandInRobot.MapData m) {
        if (m.grid != null) return m.grid;
        byte[] grid = new byte[m.sizeX * m.sizeY];
        float res = m.resolution;
        for (int cy = 0; cy < m.sizeY; cy++) {
            for (int cx = 0; cx < m.sizeX; cx++) {
                float x = m.minX + (cx + 0.5f) * res;
                float y = m.minY + (cy + 0.5f) * res;
                for (StandInRobot.Room room : m.rooms) {
                    float[] r = room.rect;
                    if (x < r[0] || x >= r[2] || y < r[1] || y >= r[3]) continue;
                    boolean edge = x - r[0] < res || r[2] - x < res || y - r[1] < res || r[3] - y < res;
                    grid[cx + cy * m.sizeX] = edge ? (door(m, x, y) ? (byte) 2 : (byte) 1) : room.id;
                }
            }
        }
        return m.grid = grid;
    }

    /** The middle of the edge two rooms share, or null when they share none. */
    static float[] doorBetween(float[] a, float[] b) {
        float low = Math.max(a[1], b[1]), high = Math.min(a[3], b[3]);
        if ((a[2] == b[0] || a[0] == b[2]) && high > low) return new float[]{a[2] == b[0] ? a[2] : a[0], (low + high) / 2};
        low = Math.max(a[0], b[0]);
        high = Math.min(a[2], b[2]);
        if ((a[3] == b[1] || a[1] == b[3]) && high > low) return new float[]{(low + high) / 2, a[3] == b[1] ? a[3] : a[1]};
        return null;
    }

    private static boolean door(StandInRobot.MapData m, float x, float y) {
        for (StandInRobot.Room a : m.rooms) {
            for (StandInRobot.Room b : m.rooms) {
                float[] d = a == b ? null : doorBetween(a.rect, b.rect);
                if (d != null && Math.abs(x - d[0]) < DOOR / 2 + m.resolution && Math.abs(y - d[1]) < DOOR / 2 + m.resolution
                        && (Math.abs(x - d[0]) < m.resolution || Math.abs(y - d[1]) < m.resolution)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean inside(StandInRobot.MapData m, float x, float y) {
        return x >= m.minX && y >= m.minY && x <= m.minX + m.sizeX * m.resolution && y <= m.minY + m.sizeY * m.resolution;
    }

    /** What the robot's job covers: its areas, a square around it (spiral), a lane along the walls (edge), else its rooms. */
    static List<float[]> target(StandInRobot.Robot r) {
        List<float[]> rects = new ArrayList<>();
        if (r.job == StandInRobot.Job.AREA) {
            for (StandInRobot.Shape s : r.areas) {
                float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
                for (int i = 0; i + 1 < s.points.length; i += 2) {
                    box[0] = Math.min(box[0], s.points[i]);
                    box[1] = Math.min(box[1], s.points[i + 1]);
                    box[2] = Math.max(box[2], s.points[i]);
                    box[3] = Math.max(box[3], s.points[i + 1]);
                }
                rects.add(box);
            }
        } else if (r.job == StandInRobot.Job.SPIRAL || r.job == StandInRobot.Job.POINT) {
            if (r.path.isEmpty()) r.path.add(new float[]{0, r.pose()[0], r.pose()[1]});
            float[] start = r.path.get(0);
            rects.add(new float[]{start[1] - 0.6f, start[2] - 0.6f, start[1] + 0.6f, start[2] + 0.6f});
        } else {
            for (StandInRobot.Room room : r.map.rooms) {
                float[] b = {room.rect[0] + 0.15f, room.rect[1] + 0.15f, room.rect[2] - 0.15f, room.rect[3] - 0.15f};
                if (r.job != StandInRobot.Job.EDGE) {
                    rects.add(b);
                    continue;
                }
                rects.add(new float[]{b[0], b[1], b[2], b[1] + LANE});
                rects.add(new float[]{b[2] - LANE, b[1], b[2], b[3]});
                rects.add(new float[]{b[0], b[3] - LANE, b[2], b[3]});
                rects.add(new float[]{b[0], b[1], b[0] + LANE, b[3]});
            }
        }
        return rects;
    }

    /** The area of the boxes in 0.01 m². */
    static int area(List<float[]> rects) {
        float sum = 0;
        for (float[] b : rects) {
            sum += (b[2] - b[0]) * (b[3] - b[1]);
        }
        return Math.round(sum * 100);
    }

    private static int lanes(float[] b) {
        return Math.max(1, (int) ((b[3] - b[1]) / LANE));
    }

    /** x, y, heading at this fraction of the lanes through the boxes, one box after the other. */
    static float[] along(List<float[]> rects, float fraction) {
        float total = 0;
        for (float[] b : rects) {
            total += lanes(b) * (b[2] - b[0]);
        }
        float d = Math.min(1, fraction) * total;
        float[] at = {0, 0, 0};
        for (float[] b : rects) {
            float w = b[2] - b[0];
            int n = lanes(b);
            int lane = w <= 0 ? 0 : Math.min(n - 1, (int) (d / w));
            float s = Math.min(w, d - lane * w);
            boolean east = lane % 2 == 0;
            at = new float[]{east ? b[0] + s : b[2] - s, Math.min(b[3], b[1] + (lane + 0.5f) * LANE), east ? 0 : (float) Math.PI};
            if (d <= n * w) break;
            d -= n * w;
        }
        return at;
    }

    /** 4017: the robot's pose. */
    static byte[] pose(StandInRobot.Robot r) {
        float[] p = r.pose();
        return RobotMapMessages.pose(r.map.id, r.poseId, r.job != null && r.job.rate > 0, p[0], p[1], p[2]);
    }

    /** 4019: the charger. */
    static byte[] charger(StandInRobot.Robot r) {
        float[] c = r.map.charger;
        return RobotMapMessages.charger(r.map.id, c[0], c[1], c[2]);
    }

    /** 4015/4016: the asked sections the robot has (the mode bits 0x100, 0x200, 0x400 carry none). */
    static byte[] globalInfo(StandInRobot.Robot r, int mask) {
        StandInRobot.MapData m = r.map;
        GlobalInfo info = new GlobalInfo();
        if ((mask & MAP_STATUS) != 0) {
            com.google.gson.JsonObject s = r.status();
            info.section(MAP_STATUS, status(m.id, r.hasMap ? 1 : 0, r.workMode, r.battery + 100, r.docked ? 1 : 0,
                    s.get("type").getAsInt(), s.get("faultCode").getAsInt(), r.settings.ecoMode, r.settings.repeatClean,
                    r.cleanTime, r.cleanSize));
        }
        if ((mask & MAP_DATA) != 0) info.section(MAP_DATA, map(m.id, m.sizeX, m.sizeY, m.minX, m.minY, m.resolution, grid(m)));
        if ((mask & MAP_HISTORY) != 0) {
            float[] poses = new float[r.path.size() * 3];
            for (int i = 0; i < r.path.size(); i++) {
                System.arraycopy(r.path.get(i), 0, poses, i * 3, 3);
            }
            info.section(MAP_HISTORY, history(m.id, r.poseId, poses));
        }
        if ((mask & MAP_CHARGE) != 0) info.section(MAP_CHARGE, charger(r));
        if ((mask & MAP_WALL) != 0) info.section(MAP_WALL, shapes(r, r.walls));
        if ((mask & MAP_AREA) != 0) info.section(MAP_AREA, shapes(r, r.areas));
        if ((mask & MAP_SPOT) != 0) {
            float[] t = r.navTarget == null ? new float[]{1100, 1100} : r.navTarget;
            info.section(MAP_SPOT, spot(m.id, r.navTarget == null ? 0 : 1, t[0], t[1], 0));
        }
        if ((mask & MAP_ROBOT) != 0) {
            float[] p = r.pose();
            info.section(MAP_ROBOT, RobotMapMessages.pose(m.id, r.poseId, true, p[0], p[1], p[2]));
        }
        StandInRobotMaps.roomSections(r, mask, info);
        return info.build();
    }

    private static byte[] shapes(StandInRobot.Robot r, List<StandInRobot.Shape> shapes) {
        int[] ids = new int[shapes.size()];
        int[] types = new int[shapes.size()];
        float[][] points = new float[shapes.size()][];
        for (int i = 0; i < shapes.size(); i++) {
            ids[i] = shapes.get(i).id;
            types[i] = shapes.get(i).type;
            points[i] = shapes.get(i).points;
        }
        return areas(r.map.id, r.map.planId, ids, types, points);
    }
}
