/*
 * during() queues a job with StandIn.elsewhere that blocks the bridge thread on a latch, runs the
 * given work on the calling thread, and then releases the latch, so nothing the work asks of the
 * bridge is answered until it returns. drained() queues marker jobs and waits for them, to learn
 * when the bridge thread has caught up.
 */
package com.welnorex.cleanrobot.nativecaller;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * For tests: a screen starts in a few milliseconds, the network answers in more. While the work
 * runs, the bridge waits; what the screen asked for meanwhile is answered once it has started.
 */
public final class BridgeHold {
    private BridgeHold() {
    }

    public static <T> T during(Supplier<T> work) {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        StandIn.elsewhere(() -> {
            held.countDown();
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            // Waits until the blocking job is running, so the bridge is held before the work
            // starts. The finally releases it even when the work throws.
            held.await();
            return work.get();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            done.countDown();
        }
    }

    /**
     * Waits until the bridge thread has done what it is doing and all that was queued before, and
     * then the replies that those jobs queued behind the first wait.
     */
    public static void drained() throws InterruptedException {
        // Two rounds: the first marker runs after all earlier jobs, and the second after any
        // replies those jobs queued. Each wait ends after 10 s without failing.
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            StandIn.elsewhere(done::countDown);
            done.await(10, TimeUnit.SECONDS);
        }
    }
}
