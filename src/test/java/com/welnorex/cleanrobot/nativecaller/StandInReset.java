package com.welnorex.cleanrobot.nativecaller;

/** Lets tests outside this package start from the stand-in's data file again. */
public final class StandInReset {
    private StandInReset() {
    }

    public static void reset() throws Exception {
        StandIn.reset();
    }
}
