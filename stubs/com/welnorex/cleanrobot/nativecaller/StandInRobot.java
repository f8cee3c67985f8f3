// Part of the stand-in of the native bridge library and its cloud/robot (no native library, cloud
// or robot exists here). Robot area: which robot the app controls; the robots' own state (status,
// settings, cleaning, maps, schedules, records, consumables) belongs here too. Methods run on the
// bridge thread.
package com.welnorex.cleanrobot.nativecaller;

final class StandInRobot {
    /** devid of the robot the app controls; 0 = none. */
    transient volatile int selected;

    /** 3015 once the robot is taken; a robot the user neither owns nor shares is not answered. */
    void select(int uid, int devid) {
        if (!StandIn.cloud.mayUse(uid, devid)) {
            System.out.println("stand-in: robot " + devid + " is not the user's, not selected");
            return;
        }
        selected = devid;
        StandIn.reply(3015, 0, null);
    }

    /** Another phone's user takes the robot; this app, if it had it, loses it and hears 3990. */
    void takenElsewhere(int uid, int devid) {
        if (!StandIn.cloud.mayUse(uid, devid) || selected != devid) return;
        selected = 0;
        StandIn.push(3990, 0, null);
    }
}
