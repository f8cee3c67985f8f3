/*
 * Queues through StandIn.post a change to one robot's online flag in StandIn.robotSettings: false
 * for off, true for on.
 */
package com.welnorex.cleanrobot.nativecaller;

/** The world around the robot, for tests: it loses its power or Wi-Fi, or gets it back. */
public final class RobotPower {
    private RobotPower() {
    }

    public static void off(int devid) {
        StandIn.post(() -> StandIn.robotSettings.online(devid, false));
    }

    public static void on(int devid) {
        StandIn.post(() -> StandIn.robotSettings.online(devid, true));
    }
}
