/*
 * Bounded drop-oldest buffer on a LinkedBlockingDeque; enqueue never blocks.
 */
package com.welnorex.cleanrobot.utils;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Thread-safe queue of the latest messages (BaseActivity keeps the binary map replies here). It
 * holds at most CAPACITY of them: a new one pushes out the oldest, so a queue no one reads does
 * not grow.
 */
public class MsgProcess<T> {
    private static final int CAPACITY = 16;
    private final LinkedBlockingDeque<T> mQueue = new LinkedBlockingDeque<>(CAPACITY);

    public void enqueue(T msg) {
        // offerLast fails only when the queue is full; the oldest message is then dropped and the
        // offer retried, so the 17th message pushes out the first.
        while (!mQueue.offerLast(msg)) {
            mQueue.pollFirst();
        }
    }
}
