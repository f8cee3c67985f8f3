// Part of the stand-in of the native bridge library and its cloud/robot (no native library, cloud
// or robot exists here). Robot area beyond 3022's settings: each robot's time zone, automatic
// upgrade, the minutes its consumables have worked (counted while it cleans), faults cleared by a
// reset, factory reset, zero calibration, and the firmware upgrade with the restart after it, during
// which the robot is offline. Read from the data file's "robotSettings"; a robot without an entry
// starts from the defaults. Methods run on the bridge thread.
package com.welnorex.cleanrobot.nativecaller;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

final class StandInRobotSettings {
    /** Robot minutes (ticks) an upgrade and the restart after it take. */
    static final int RESTART_MINUTES = 4;
    /** The answer for a request the robot did not answer in time. */
    static final int TIMEOUT = 1;
    /** 3517's types: 1..4 the consumables below; 0x0b water tank refilled (fault 525), 0x0c mop washed (526). */
    static final int TANK_REFILLED = 0x0b;
    static final int MOP_WASHED = 0x0c;
    /** 3516's keys, in the order of Extra.worked. */
    private static final String[] CONSUMABLES = {"main_brush_time", "side_brush_time", "filter_time", "dishcloth_time"};

    List<Extra> robotSettings = new ArrayList<>();

    /** What a robot holds beyond 3022's settings. */
    static final class Extra {
        int devid;
        /** Seconds east of GMT. */
        int timeZone;
        int autoUpgrade = 1;
        /** Minutes worked: main brush, side brush, filter, dishcloth. */
        int[] worked = new int[4];
        /** Robot minutes left of a restart, 0 = none. */
        transient int restart;
        /** The user whose select (3015) waits for the robot to come online, 0 = none. */
        transient int waiting;
    }

    private Extra extra(int devid) {
        for (Extra e : robotSettings) {
            if (e.devid == devid) return e;
        }
        Extra e = new Extra();
        e.devid = devid;
        robotSettings.add(e);
        return e;
    }

    private static StandInCloud.Device device(int devid) {
        for (StandInCloud.Device d : StandIn.cloud.devices) {
            if (d.devid == devid) return d;
        }
        return null;
    }

    /** Offline: the robot restarts, or has lost power or its Wi-Fi (the cloud's status 0). */
    boolean offline(int devid) {
        StandInCloud.Device d = device(devid);
        return d != null && d.status == 0;
    }

    /** A request to an offline robot is answered as timed out; true when it was. */
    boolean unreachable(int cmd, StandInRobot.Robot r) {
        if (!offline(r.devid)) return false;
        StandIn.reply(cmd, TIMEOUT, null);
        return true;
    }

    /** A select of an offline robot waits until it is online again; true when it waits. */
    boolean waits(int uid, int devid) {
        if (!offline(devid)) return false;
        extra(devid).waiting = uid;
        System.out.println("stand-in: robot " + devid + " is offline, 3015 waits for it");
        return true;
    }

    /** The robot goes offline (power or Wi-Fi lost) or comes back. */
    void online(int devid, boolean on) {
        device(devid).status = on ? 1 : 0;
        Extra e = extra(devid);
        if (on && e.waiting > 0) {
            int uid = e.waiting;
            e.waiting = 0;
            StandIn.robot.select(uid, devid);
        }
    }

    /** One robot minute: cleaning wears the consumables; a restart goes on, and ends with the new firmware. */
    void tick(StandInRobot.Robot r) {
        Extra e = extra(r.devid);
        if (r.phase == StandInRobot.Robot.Phase.RUN && r.job != null && r.job.rate > 0) {
            if (r.job == StandInRobot.Job.MOP) {
                e.worked[3]++;
            } else {
                for (int i = 0; i < 3; i++) e.worked[i]++;
            }
        }
        if (e.restart > 0 && --e.restart == 0) {
            StandInCloud.Device d = device(r.devid);
            d.version = newest(d).version;
            r.stop();
            r.pushed = null;
            System.out.println("stand-in: robot " + r.devid + " runs firmware " + d.version);
            online(r.devid, true);
        }
    }

    private static StandInRobot.Firmware newest(StandInCloud.Device d) {
        StandInRobot.Firmware newest = null;
        for (StandInRobot.Firmware f : StandIn.robot.firmware) {
            if (f.deviceType == d.deviceType) newest = f;
        }
        return newest;
    }

    /** Runs a command on the robot the app controls when it is the user's and online. */
    private void onSelected(int uid, int cmd, Consumer<StandInRobot.Robot> command) {
        StandInRobot.Robot r = StandIn.robot.robot(uid, StandIn.robot.selected);
        if (r == null) {
            System.out.println("stand-in: no robot selected, request " + cmd + " dropped");
        } else if (!unreachable(cmd, r)) {
            command.accept(r);
        }
    }

    // 3029: the phone's time and zone; the zone (whole quarter hours, GMT-12 to GMT+14) is kept.
    void setTime(int uid, int zone, boolean apply) {
        onSelected(uid, 3029, r -> {
            boolean ok = zone >= -12 * 3600 && zone <= 14 * 3600 && zone % 900 == 0;
            if (ok && apply) extra(r.devid).timeZone = zone;
            StandIn.reply(3029, ok ? StandInRobot.OK : StandInRobot.INVALID, null);
        });
    }

    // 3030
    void time(int uid) {
        onSelected(uid, 3030, r -> {
            JsonObject info = new JsonObject();
            info.addProperty("deviceTimezone", extra(r.devid).timeZone);
            StandIn.reply(3030, StandInRobot.OK, info);
        });
    }

    // 3509
    void autoUpgrade(int uid) {
        onSelected(uid, 3509, r -> {
            JsonObject info = new JsonObject();
            info.addProperty("check_upgrade", extra(r.devid).autoUpgrade);
            StandIn.reply(3509, StandInRobot.OK, info);
        });
    }

    // 3510: 1 on, 0 off.
    void autoUpgrade(int uid, int open) {
        onSelected(uid, 3510, r -> {
            boolean ok = open == 0 || open == 1;
            if (ok) extra(r.devid).autoUpgrade = open;
            StandIn.reply(3510, ok ? StandInRobot.OK : StandInRobot.INVALID, null);
        });
    }

    // 3014: the settings go back to the factory's.
    void reset(int uid) {
        onSelected(uid, 3014, r -> {
            StandInRobot.Settings s = new StandInRobot.Settings();
            s.volume = 10;
            s.is_open = 1;
            s.ecoMode = 1;
            r.settings = s;
            StandIn.reply(3014, StandInRobot.OK, null);
        });
    }

    // 3034: the sensors are zeroed while the robot stands still.
    void zeroCalibration(int uid) {
        onSelected(uid, 3034, r -> {
            boolean still = r.phase == StandInRobot.Robot.Phase.IDLE;
            StandIn.reply(3034, still ? StandInRobot.OK : StandInRobot.INVALID, null);
        });
    }

    // 3023: the newest firmware for the robot's type, when newer than its own; the robot restarts
    // and drops the app's control until it is back.
    void upgrade(int uid) {
        onSelected(uid, 3023, r -> {
            StandInCloud.Device d = device(r.devid);
            StandInRobot.Firmware f = newest(d);
            if (f == null || StandInRobot.compareVersions(f.version, d.version) <= 0) {
                StandIn.reply(3023, StandInRobot.INVALID, null);
                return;
            }
            StandIn.reply(3023, StandInRobot.OK, null);
            extra(r.devid).restart = RESTART_MINUTES;
            d.status = 0;
            StandIn.robot.selected = 0;
        });
    }

    // 3516: hours each consumable has worked.
    void consumables(int uid, int did) {
        StandInRobot.Robot r = StandIn.robot.robot(uid, did);
        if (r == null) {
            StandIn.reply(3516, 10014, null);
            return;
        }
        if (unreachable(3516, r)) return;
        JsonObject info = new JsonObject();
        for (int i = 0; i < CONSUMABLES.length; i++) {
            info.addProperty(CONSUMABLES[i], extra(did).worked[i] / 60);
        }
        StandIn.reply(3516, StandInRobot.OK, info);
    }

    // 3517: a new consumable starts from 0; a refilled tank or washed mop ends its fault.
    void resetConsumable(int uid, int type) {
        onSelected(uid, 3517, r -> {
            boolean ok = type >= 1 && type <= 4 || type == TANK_REFILLED || type == MOP_WASHED;
            if (type >= 1 && type <= 4) extra(r.devid).worked[type - 1] = 0;
            if (type == TANK_REFILLED && r.faultCode == 525 || type == MOP_WASHED && r.faultCode == 526) {
                r.faultType = 0;
                r.faultCode = 0;
            }
            StandIn.reply(3517, ok ? StandInRobot.OK : StandInRobot.INVALID, null);
        });
    }
}
