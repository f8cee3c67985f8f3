// Part of the stand-in of the native bridge library and its cloud/robot (no native library, cloud
// or robot exists here). Schedules of the memory-map robots: each robot keeps at most 16 in its
// "taskList" (data file, and 3022's devinfo); 3018 adds or changes one, 3020 deletes one. Methods
// run on the bridge thread.
package com.welnorex.cleanrobot.nativecaller;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

final class StandInRobotPlans {
    static final int MAX = 16;

    /** One schedule: enable and repeat 1/0, day_time in minutes of the day, weekday mask (bit 0 Sunday). */
    static final class Task {
        int orderid;
        int enable;
        int repeat;
        int day_time;
        int weekday;
    }

    private StandInRobotPlans() {
    }

    private static Task find(StandInRobot.Robot r, int orderId) {
        for (Task t : r.taskList) {
            if (t.orderid == orderId) return t;
        }
        return null;
    }

    // 3018: a new order id adds a schedule, a known one changes it; it needs a time and a day.
    static void set(int uid, int did, int orderId, boolean enable, boolean repeat, int minute, int weekdays) {
        StandInRobot.Robot r = StandIn.robot.robot(uid, did);
        if (r == null) {
            StandIn.reply(3018, 10014, null);
            return;
        }
        Task t = find(r, orderId);
        boolean ok = minute >= 0 && minute < 1440 && weekdays > 0 && weekdays < 128
                && (t != null || r.taskList.size() < MAX);
        if (ok) {
            if (t == null) {
                t = new Task();
                t.orderid = orderId;
                r.taskList.add(t);
            }
            t.enable = enable ? 1 : 0;
            t.repeat = repeat ? 1 : 0;
            t.day_time = minute;
            t.weekday = weekdays;
        }
        StandIn.reply(3018, ok ? StandInRobot.OK : StandInRobot.INVALID, null);
    }

    // 3020: an order id the robot does not have is refused.
    static void delete(int uid, int did, int orderId) {
        StandInRobot.Robot r = StandIn.robot.robot(uid, did);
        boolean ok = r != null && r.taskList.remove(find(r, orderId));
        StandIn.reply(3020, r == null ? 10014 : ok ? StandInRobot.OK : StandInRobot.INVALID, null);
    }

    /** 3022's taskList. */
    static JsonArray taskList(StandInRobot.Robot r) {
        return new Gson().toJsonTree(r.taskList).getAsJsonArray();
    }
}
