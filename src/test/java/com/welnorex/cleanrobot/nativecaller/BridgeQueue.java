package com.welnorex.cleanrobot.nativecaller;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * For tests: the order of the stand-in's bridge thread against the app's main thread. On a phone a
 * reply takes a network round trip, longer than a screen needs to start; here it can come at once.
 */
public final class BridgeQueue {
    private BridgeQueue() {
    }

    /** Runs the job (a screen's start) while the bridge thread waits; what it asks is answered after. */
    public static void holding(Runnable job) throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        StandIn.elsewhere(() -> {
            held.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        held.await(10, TimeUnit.SECONDS);
        try {
            job.run();
        } finally {
            release.countDown();
        }
    }

    /** Waits until the bridge thread has done what it is doing and all that was queued before. */
    public static void drained() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        StandIn.elsewhere(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }
}
