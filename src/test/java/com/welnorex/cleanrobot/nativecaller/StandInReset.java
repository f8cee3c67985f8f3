/*
 * Public forwarders, in StandIn's package, to StandIn.reset and StandIn.processEnd, so tests in
 * other packages can call them.
 */
package com.welnorex.cleanrobot.nativecaller;

/** Lets tests outside this package start from the stand-in's data file again, or end the app's process. */
public final class StandInReset {
    private StandInReset() {
    }

    public static void reset() throws Exception {
        StandIn.reset();
    }

    /** The app's process ends (the library's state goes with it); the cloud and the robots go on. */
    public static void appProcessEnds() throws Exception {
        StandIn.processEnd();
    }
}
