// Part of the stand-in of the native bridge library and its cloud/robot (no native library, cloud
// or robot exists here). Robot area: which robot the app controls, and each robot's own state
// (settings, status, cleaning, map, areas and walls), read from the data file's "robots" and
// "firmware". Time is simulated: every tick is one minute of the robots' time. Methods run on the
// bridge thread; a robot sends its pushes only while it is the one the app controls.
package com.welnorex.cleanrobot.nativecaller;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

final class StandInRobot {
    /** Real milliseconds of one simulated minute. */
    static final long TICK_MS = 500;
    /** Results the robot answers with. */
    static final int OK = 0;
    static final int INVALID = 13002;

    /** devid of the robot the app controls; 0 = none. */
    transient volatile int selected;
    List<Robot> robots = new ArrayList<>();
    /** The newest firmware per device type. */
    List<Firmware> firmware = new ArrayList<>();

    static final class Firmware {
        int deviceType;
        String version;
        String packageSize;
        String remoteUrl;
        int force;
    }

    /** The settings of 3022's devinfo, under its keys; 3027, 3035, 3044 change them. */
    static final class Settings {
        int voiceMode = 1;
        int volume = 5;
        int brokenEnable = 1;
        int historymap_enable = 1;
        int carpetTurbo;
        int is_open;
        int begin_time = 1320;
        int end_time = 420;
        /** Suction: 1 eco, 2 normal, 3 turbo (status cleanPerference). */
        int ecoMode = 2;
        int repeatClean;
    }

    /** A room of the map: its id (10..59) in the grid, its name, its box x0, y0, x1, y1 in metres. */
    static final class Room {
        byte id;
        String name;
        float[] rect;
    }

    /** The robot's map: the rooms it found, the charger pose, the grid they are drawn on. */
    static final class MapData {
        int id;
        int planId = 1;
        String name = "";
        String planName = "";
        float minX;
        float minY;
        float resolution = 0.05f;
        int sizeX;
        int sizeY;
        float[] charger = {0, 0, 0};
        List<Room> rooms = new ArrayList<>();
        transient byte[] grid;
    }

    /** A clean area or virtual wall: id, type and its points x0, y0, x1, y1, ... in metres. */
    static final class Shape {
        int id;
        int type;
        float[] points;
    }

    /**
     * The jobs a robot does, with the work modes (status workMode) of running it, pausing it (-1:
     * cannot pause) and going home from it, and how much it cleans per minute (0.01 m²).
     */
    enum Job {
        AUTO(1, 4, 10, 150), EDGE(25, 27, 26, 60), SPIRAL(20, -1, 21, 30), MOP(36, 37, 38, 100),
        AREA(30, 31, 32, 100), NAVIGATION(7, 9, 12, 0), POINT(6, -1, 13, 30), MANUAL(2, -1, 5, 0);

        final int run;
        final int pause;
        final int home;
        final int rate;

        Job(int run, int pause, int home, int rate) {
            this.run = run;
            this.pause = pause;
            this.home = home;
            this.rate = rate;
        }
    }

    static final int IDLE = 0;
    static final int GO_HOME = 5;
    static final int NAVIGATION_IDLE = 14;
    static final int AREA_IDLE = 35;
    /** Status tips (type 3) of going home: low battery, job done, asked by the user; and of the dock. */
    static final int TIP_LOW_BATTERY = 2100;
    static final int TIP_DONE = 2102;
    static final int TIP_CHARGING = 2103;
    static final int TIP_USER_HOME = 2104;
    static final int TIP_CHARGED = 2105;

    /** One robot: its data from the file, then its live state. */
    static final class Robot {
        int devid;
        int battery = 100;
        boolean docked = true;
        /** A memory map exists (status areaCleanFlag): areas and spots need it. */
        boolean hasMap;
        /** A fault the robot has (status type and faultCode), 0 = none. */
        int faultType;
        int faultCode;
        Settings settings = new Settings();
        MapData map = new MapData();
        List<Shape> areas = new ArrayList<>();
        List<Shape> walls = new ArrayList<>();
        /** Schedules of the memory-map generation (StandInRobotPlans). */
        List<StandInRobotPlans.Task> taskList = new ArrayList<>();
        /** Stored maps besides this one, type-4 schedules, clean records (StandInRobotMaps, StandInRobotRecords). */
        List<MapData> maps = new ArrayList<>();
        List<StandInRobotMaps.Schedule> schedules = new ArrayList<>();
        List<StandInRobotRecords.Record> records = new ArrayList<>();

        /** What it does: job null = nothing; phase says whether the job runs, pauses, waits or goes home. */
        transient Job job;
        transient Phase phase = Phase.IDLE;
        transient int workMode = IDLE;
        transient int homeTip;
        /** Of the current clean: minutes and cleaned area (0.01 m²). */
        transient int cleanTime;
        transient int cleanSize;
        transient float[] pose;
        transient int poseId;
        /** Cleaned path: update (1 = cleaning), x, y per pose. */
        transient List<float[]> path = new ArrayList<>();
        transient float[] navTarget;
        /** Last status sent to the app, to push only changes. */
        transient String pushed;

        enum Phase { IDLE, RUN, PAUSE, HOME }

        float[] pose() {
            if (pose == null) pose = map.charger.clone();
            return pose;
        }

        // ---- status ----

        /** Fault type and code of the status: the robot's fault, else a tip of the dock or the way home. */
        int[] fault() {
            if (faultCode != 0) return new int[]{faultType, faultCode};
            if (docked) return new int[]{3, battery < 100 ? TIP_CHARGING : TIP_CHARGED};
            if (phase == Phase.HOME) return new int[]{3, homeTip};
            return new int[]{0, 0};
        }

        /** 3500's info; battary carries the percentage plus 100. */
        JsonObject status() {
            int[] fault = fault();
            JsonObject info = new JsonObject();
            info.addProperty("areaCleanFlag", hasMap ? 1 : 0);
            info.addProperty("cleanTime", cleanTime);
            info.addProperty("battary", battery + 100);
            info.addProperty("cleanSize", cleanSize);
            info.addProperty("chargeStatus", docked ? 1 : 0);
            info.addProperty("workMode", workMode);
            info.addProperty("cleanPerference", settings.ecoMode);
            info.addProperty("repeatClean", settings.repeatClean);
            info.addProperty("map_head_id", map.id);
            info.addProperty("type", fault[0]);
            info.addProperty("faultCode", fault[1]);
            return info;
        }

        // ---- jobs ----

        private void set(Job job, Phase phase, int workMode) {
            this.job = job;
            this.phase = phase;
            this.workMode = workMode;
        }

        /**
         * Action 1 starts (or resumes) the job, 2 and 3 pause what runs, 0 stops whatever the robot
         * does. A clean area job needs stored areas.
         */
        int clean(Job job, int action) {
            switch (action) {
                case 1:
                    if (job == Job.AREA && areas.isEmpty()) return INVALID;
                    if (this.job != job || phase != Phase.PAUSE) {
                        cleanTime = 0;
                        cleanSize = 0;
                        path.clear();
                    }
                    docked = false;
                    set(job, Phase.RUN, job.run);
                    return OK;
                case 2:
                case 3:
                    if (phase == Phase.RUN && this.job.pause >= 0) set(this.job, Phase.PAUSE, this.job.pause);
                    return OK;
                case 0:
                    stop();
                    return OK;
                default:
                    return INVALID;
            }
        }

        void stop() {
            navTarget = null;
            set(null, Phase.IDLE, IDLE);
        }

        /** Sets off to the point x, y of its map. */
        void navigate(float x, float y) {
            navTarget = new float[]{x, y};
            docked = false;
            set(Job.NAVIGATION, Phase.RUN, Job.NAVIGATION.run);
        }

        /** Goes home: the job's way home, or plain going home when it came from no cleaning job. */
        void goHome(int tip) {
            if (phase == Phase.HOME || docked) return;
            homeTip = tip;
            boolean plain = job == null || job == Job.MANUAL || job == Job.AUTO && tip == TIP_USER_HOME;
            set(job, Phase.HOME, plain ? GO_HOME : job.home);
        }

        /** The map mode bits of a map request: area editing (0x100) or navigation (0x200) from rest. */
        void mapMode(int mask) {
            boolean resting = phase == Phase.IDLE || phase == Phase.PAUSE;
            if ((mask & 0x0200) != 0 && resting && job != Job.NAVIGATION) {
                set(Job.NAVIGATION, Phase.IDLE, NAVIGATION_IDLE);
            } else if ((mask & 0x0100) != 0 && phase == Phase.IDLE && job != Job.AREA) {
                set(Job.AREA, Phase.IDLE, AREA_IDLE);
            }
        }

        /**
         * Manual drive: 1 forward, 4 back 10 cm, 2 left, 3 right a turn of 0.3 rad, 5 stands. Any of
         * them first leaves the dock and what the robot did for manual drive.
         */
        void drive(int direction) {
            if (job != Job.MANUAL) {
                docked = false;
                set(Job.MANUAL, Phase.RUN, Job.MANUAL.run);
            }
            float[] p = pose();
            float step = direction == 1 ? 0.1f : direction == 4 ? -0.1f : 0;
            p[2] += direction == 2 ? 0.3f : direction == 3 ? -0.3f : 0;
            moveTo(p[0] + step * (float) Math.cos(p[2]), p[1] + step * (float) Math.sin(p[2]), false);
        }

        /** The map forgets what it learnt: a new map id, no areas, walls or path, no memory map yet. */
        void clearMap() {
            map.id++;
            hasMap = false;
            areas.clear();
            walls.clear();
            path.clear();
            navTarget = null;
        }

        private void moveTo(float x, float y, boolean cleaning) {
            float[] p = pose();
            p[0] = Math.max(map.minX, Math.min(map.minX + map.sizeX * map.resolution, x));
            p[1] = Math.max(map.minY, Math.min(map.minY + map.sizeY * map.resolution, y));
            poseId++;
            if (cleaning && path.size() < 2000) path.add(new float[]{1, p[0], p[1]});
        }

        /** Moves at most step metres towards x, y; true once there. */
        private boolean travel(float x, float y, float step) {
            float[] p = pose();
            float dx = x - p[0];
            float dy = y - p[1];
            float d = (float) Math.hypot(dx, dy);
            if (d <= step) {
                moveTo(x, y, false);
                return true;
            }
            p[2] = (float) Math.atan2(dy, dx);
            moveTo(p[0] + dx * step / d, p[1] + dy * step / d, false);
            return false;
        }

        /**
         * One simulated minute. A cleaning job covers its target lane by lane and goes home when
         * it is done or the battery is low; navigation travels to its point; the way home ends at
         * the dock, where the battery charges. Returns whether the robot moved.
         */
        boolean tick() {
            if (phase == Phase.RUN && job == Job.NAVIGATION) {
                cleanTime++;
                battery = Math.max(0, battery - 1);
                if (travel(navTarget[0], navTarget[1], 0.5f)) {
                    navTarget = null;
                    set(Job.NAVIGATION, Phase.IDLE, NAVIGATION_IDLE);
                }
                return true;
            }
            if (phase == Phase.RUN && job.rate > 0) {
                cleanTime++;
                battery = Math.max(0, battery - 1);
                List<float[]> target = StandInRobotMap.target(this);
                int size = StandInRobotMap.area(target);
                cleanSize = Math.min(size, cleanSize + job.rate);
                float[] at = StandInRobotMap.along(target, size == 0 ? 1 : cleanSize / (float) size);
                pose()[2] = at[2];
                moveTo(at[0], at[1], true);
                if (cleanSize >= size) {
                    if (job == Job.AUTO) hasMap = true;
                    StandInRobotRecords.finished(this);
                    goHome(TIP_DONE);
                } else if (battery <= 15) {
                    goHome(TIP_LOW_BATTERY);
                }
                return true;
            }
            if (phase == Phase.HOME) {
                battery = Math.max(0, battery - 1);
                if (travel(map.charger[0], map.charger[1], 0.5f)) {
                    pose()[2] = map.charger[2];
                    docked = true;
                    stop();
                }
                return true;
            }
            if (docked && battery < 100) battery = Math.min(100, battery + 3);
            return false;
        }
    }

    // ---- the app's side ----

    private Robot find(int devid) {
        for (Robot r : robots) {
            if (r.devid == devid) return r;
        }
        return null;
    }

    /** The user's robot with this id, or null. */
    Robot robot(int uid, int devid) {
        return StandIn.cloud.mayUse(uid, devid) ? find(devid) : null;
    }

    /** Runs a command on the robot the app controls, then sends what changed; lost when none is. */
    void onSelected(int cmd, Consumer<Robot> command) {
        Robot r = find(selected);
        if (r == null) {
            System.out.println("stand-in: no robot selected, request " + cmd + " dropped");
            return;
        }
        if (StandIn.robotSettings.unreachable(cmd, r)) return;
        command.accept(r);
        publish(r, false);
    }

    /** Runs a command on the user's robot did, then sends what changed. */
    private void onRobot(int uid, int did, Consumer<Robot> command) {
        Robot r = robot(uid, did);
        if (r == null) {
            System.out.println("stand-in: robot " + did + " is not the user's, request dropped");
            return;
        }
        command.accept(r);
        publish(r, false);
    }

    /** To the app while it controls this robot: its status when changed, its pose when it moved. */
    private void publish(Robot r, boolean moved) {
        if (!StandIn.connected || r.devid != selected) return;
        if (StandIn.robotSettings.offline(r.devid)) return;
        String status = r.status().toString();
        if (!status.equals(r.pushed)) {
            r.pushed = status;
            StandIn.reply(3500, OK, r.status());
        }
        if (moved) StandIn.deliver(4017, 1, null, StandInRobotMap.pose(r));
    }

    /** The robot pushes its whole map after the map changed. */
    private void pushMap(Robot r) {
        if (StandIn.connected && r.devid == selected) {
            StandIn.deliver(4016, 1, null, StandInRobotMap.globalInfo(r, StandInRobotMap.ALL));
        }
    }

    /** Every robot lives one minute. */
    void tick() {
        for (Robot r : robots) {
            StandIn.robotSettings.tick(r);
            boolean wasDocked = r.docked;
            boolean moved = r.tick();
            publish(r, moved);
            if (r.docked && !wasDocked && StandIn.connected && r.devid == selected) {
                StandIn.deliver(4019, 1, null, StandInRobotMap.charger(r));
            }
        }
    }

    /** 3015 once the robot is taken; a robot the user neither owns nor shares is not answered. */
    void select(int uid, int devid) {
        if (!StandIn.cloud.mayUse(uid, devid)) {
            System.out.println("stand-in: robot " + devid + " is not the user's, not selected");
            return;
        }
        if (StandIn.robotSettings.waits(uid, devid)) return;
        selected = devid;
        StandIn.reply(3015, 0, null);
    }

    /** Another phone's user takes the robot; this app, if it had it, loses it and hears 3990. */
    void takenElsewhere(int uid, int devid) {
        if (!StandIn.cloud.mayUse(uid, devid) || selected != devid) return;
        selected = 0;
        StandIn.push(3990, 0, null);
    }

    // 3022: the settings, and the firmware the robot runs against the newest for its type.
    void settings(int uid, int did) {
        Robot r = robot(uid, did);
        if (r == null) {
            StandIn.reply(3022, 10014, null);
            return;
        }
        StandInCloud.Device device = StandIn.cloud.usable(uid, did);
        Firmware newest = null;
        for (Firmware f : firmware) {
            if (f.deviceType == device.deviceType) newest = f;
        }
        boolean newer = newest != null && compareVersions(newest.version, device.version) > 0;
        JsonObject devinfo = new Gson().toJsonTree(r.settings).getAsJsonObject();
        devinfo.addProperty("newVersion", newer ? 1 : 0);
        devinfo.addProperty("packageSize", newer ? newest.packageSize : "0");
        devinfo.addProperty("otaPackageVersion", newer ? newest.version : device.version);
        devinfo.addProperty("systemVersion", device.version);
        devinfo.addProperty("remoteUrl", newer ? newest.remoteUrl : "");
        devinfo.addProperty("forceupgrade", newer ? newest.force : 0);
        devinfo.add("taskList", StandInRobotPlans.taskList(r));
        JsonArray list = new JsonArray();
        list.add(devinfo);
        JsonObject info = new JsonObject();
        info.add("devinfo", list);
        StandIn.reply(3022, OK, info);
    }

    /** Compares dotted versions by their numbers. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "")) : 0,
                    i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "")) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    // 3500
    void status() {
        onSelected(3500, r -> {
            r.pushed = r.status().toString();
            StandIn.reply(3500, OK, r.status());
        });
    }

    // 4015: the sections asked for; the mode bits may switch a resting robot to areas or navigation.
    void map(int mask) {
        onSelected(4015, r -> {
            r.mapMode(mask);
            StandIn.deliver(4015, 1, null, StandInRobotMap.globalInfo(r, mask));
        });
    }

    // 3009, 3010, 3013, 3041, 3042, 3043: start, pause, stop a job.
    void clean(int cmd, Job job, int action) {
        onSelected(cmd, r -> StandIn.reply(cmd, r.clean(job, action), null));
    }

    // 3010 with the robot named (leaving manual drive).
    void clean(int uid, int did, int action) {
        onRobot(uid, did, r -> StandIn.reply(3010, r.clean(Job.AUTO, action), null));
    }

    // 3011: action 0 stops navigation.
    void stopNavigation(int action) {
        onSelected(3011, r -> StandIn.reply(3011, r.clean(Job.NAVIGATION, action == 0 ? 0 : -1), null));
    }

    // 3503: action 1 goes to x, y on the map shown, 2 pauses on the way.
    void navigate(int mapId, int action, float x, float y) {
        onSelected(3503, r -> {
            boolean onMap = mapId == r.map.id && StandInRobotMap.inside(r.map, x, y);
            if (action == 1 && onMap) {
                r.navigate(x, y);
            } else if (action == 2 && r.job == Job.NAVIGATION) {
                r.clean(Job.NAVIGATION, 2);
            }
            StandIn.reply(3503, onMap && (action == 1 || action == 2) ? OK : INVALID, null);
        });
    }

    // 3008: true goes home, false stops on the way.
    void dock(boolean home) {
        onSelected(3008, r -> dock(r, home));
    }

    void dock(int uid, int did, boolean home) {
        onRobot(uid, did, r -> dock(r, home));
    }

    private void dock(Robot r, boolean home) {
        if (home) {
            r.goHome(TIP_USER_HOME);
        } else if (r.phase == Robot.Phase.HOME) {
            r.stop();
        }
        StandIn.reply(3008, OK, null);
    }

    // 3012: manual drive.
    void drive(int uid, int did, int direction) {
        onRobot(uid, did, r -> {
            if (direction < 1 || direction > 5) {
                StandIn.reply(3012, INVALID, null);
                return;
            }
            r.drive(direction);
            StandIn.reply(3012, OK, null);
            publish(r, true);
        });
    }

    // 3044: kind 1 suction 1..3, kind 2 twice clean 0/1.
    void preference(int kind, int value) {
        onSelected(3044, r -> {
            boolean ok = kind == 1 && value >= 1 && value <= 3 || kind == 2 && (value == 0 || value == 1);
            if (ok && kind == 1) r.settings.ecoMode = value;
            if (ok && kind == 2) r.settings.repeatClean = value;
            StandIn.reply(3044, ok ? OK : INVALID, null);
        });
    }

    // 3035: quiet hours on/off and their minutes of the day.
    void quietHours(int enable, int start, int end) {
        onSelected(3035, r -> {
            boolean ok = (enable == 0 || enable == 1) && start >= 0 && start < 1440 && end >= 0 && end < 1440;
            if (ok) {
                r.settings.is_open = enable;
                r.settings.begin_time = start;
                r.settings.end_time = end;
            }
            StandIn.reply(3035, ok ? OK : INVALID, null);
        });
    }

    /**
     * 3027 kinds: 3 voice on/off, 4 volume 1..10, 5 continue after a break, 6 carpet turbo, 7
     * memory map. Kinds 3 and 4 are answered as 3027, the preference kinds 5, 6, 7 as 3025.
     */
    void params(int kind, int value) {
        onSelected(3027, r -> {
            Settings s = r.settings;
            boolean flag = value == 0 || value == 1;
            boolean ok = kind == 4 ? value >= 1 && value <= 10 : kind >= 3 && kind <= 7 && flag;
            if (ok) {
                if (kind == 3) s.voiceMode = value;
                if (kind == 4) s.volume = value;
                if (kind == 5) s.brokenEnable = value;
                if (kind == 6) s.carpetTurbo = value;
                if (kind == 7) s.historymap_enable = value;
            }
            StandIn.reply(kind >= 5 && kind <= 7 ? 3025 : 3027, ok ? OK : INVALID, null);
        });
    }

    // 3040: the robot says where it is.
    void locate(int uid, int did) {
        onRobot(uid, did, r -> {
            System.out.println("stand-in: robot " + did + " beeps: here I am");
            StandIn.reply(3040, OK, null);
        });
    }

    // 3504
    void clearMap() {
        onSelected(3504, r -> {
            r.clearMap();
            StandIn.reply(3504, OK, null);
            pushMap(r);
        });
    }

    // 3502 (areas) and 3501 (walls): the shapes of the map shown, at most 10, echoed back.
    void shapes(int cmd, int mapId, int[] types, int[] ids, int[] counts, float[] points, int n) {
        onSelected(cmd, r -> {
            List<Shape> shapes = new ArrayList<>();
            int used = 0;
            boolean ok = mapId == r.map.id && n >= 0 && n <= 10 && types.length >= n && ids.length >= n && counts.length >= n;
            for (int i = 0; ok && i < n; i++) {
                ok = counts[i] >= 2 && used + counts[i] * 2 <= points.length;
                if (!ok) break;
                Shape s = new Shape();
                s.id = ids[i];
                s.type = types[i];
                s.points = java.util.Arrays.copyOfRange(points, used, used + counts[i] * 2);
                used += counts[i] * 2;
                shapes.add(s);
            }
            if (!ok) {
                StandIn.reply(cmd, INVALID, null);
                return;
            }
            List<Shape> stored = cmd == 3501 ? r.walls : r.areas;
            stored.clear();
            stored.addAll(shapes);
            StandIn.reply(cmd, OK, shapesInfo(r, stored));
            pushMap(r);
        });
    }

    private static JsonObject shapesInfo(Robot r, List<Shape> shapes) {
        JsonArray list = new JsonArray();
        for (Shape s : shapes) {
            JsonObject o = new JsonObject();
            o.addProperty("ID", s.id);
            o.addProperty("Type", s.type);
            o.addProperty("Count", s.points.length / 2);
            JsonArray points = new JsonArray();
            for (int i = 0; i + 1 < s.points.length; i += 2) {
                JsonObject p = new JsonObject();
                p.addProperty("PointX", s.points[i]);
                p.addProperty("PointY", s.points[i + 1]);
                points.add(p);
            }
            o.add("PointList", points);
            list.add(o);
        }
        JsonObject info = new JsonObject();
        info.addProperty("map_head_id", r.map.id);
        info.addProperty("clean_plan_id", r.map.planId);
        info.addProperty("areacount", shapes.size());
        info.add("AreaList", list);
        return info;
    }
}
