/*
 * Each method queues one call on StandIn's cloud or robot through StandIn.elsewhere and does not
 * wait for it. Tests see the effect only through what the app under test shows afterwards.
 */
package com.welnorex.cleanrobot.nativecaller;

/**
 * Another phone with this app on the same cloud, for tests: what it asks for changes the cloud's
 * and the robots' state; the answers go to it, not to the app under test.
 */
public final class OtherPhone {
    private OtherPhone() {
    }

    public static void logIn(String account, String password) {
        StandIn.elsewhere(() -> StandIn.cloud.login(account, password));
    }

    /** type 5 by SMS, 6 by e-mail; the code is in the stand-in's log. */
    public static void askResetCode(String account, int type) {
        StandIn.elsewhere(() -> StandIn.cloud.sendCode(account, type));
    }

    public static void resetPassword(String account, String code, String password) {
        StandIn.elsewhere(() -> StandIn.cloud.resetPassword(account, code, password));
    }

    /** The user uid, signed in there, takes the robot devid. */
    public static void takeRobot(int uid, int devid) {
        StandIn.elsewhere(() -> StandIn.robot.takenElsewhere(uid, devid));
    }
}
