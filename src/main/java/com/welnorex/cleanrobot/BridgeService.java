/*
 * Keeps one process-wide bridge object, the static device list, and a single volatile callback
 * slot that native messages are relayed to.
 */
package com.welnorex.cleanrobot;

import android.content.Context;

import com.welnorex.cleanrobot.bean.Device;

import java.util.ArrayList;

/**
 * The Java end of the native bridge. RobotApplication creates it once; every reply and push of the
 * native side comes in through {@link #onNativeMessage}, on the native side's own thread, and goes
 * to the one registered callback. The last registration wins. It also holds the device list of the
 * signed-in user.
 */
public class BridgeService {
    public static ArrayList<Device> devices = new ArrayList<>();
    private static BridgeService instance;
    /**
     * Volatile, so a callback set on one thread is seen by the native thread that delivers
     * messages.
     */
    private static volatile MessageCallback messageCallback;

    public interface MessageCallback {
        /**
         * @param type  the command the message answers, or the push it is
         * @param flags 0 JSON in data, 1 bytes in srcData, 2 both
         */
        void NetMessage(int type, int flags, String data, byte[] srcData, int length);
    }

    private BridgeService() {
    }

    public static synchronized BridgeService getInstance(Context context) {
        if (instance == null) {
            // Created lazily under the class lock, so concurrent first calls still share one
            // instance.
            instance = new BridgeService();
        }
        return instance;
    }

    public static void setMessageCallbackInterface(MessageCallback callback) {
        messageCallback = callback;
    }

    /**
     * Called by the native side for every message. A message that arrives while no callback is
     * registered is dropped.
     */
    public static void onNativeMessage(int type, int flags, String data, byte[] srcData, int length) {
        // Read once into a local, so clearing the callback concurrently cannot make the null check
        // stale before the call.
        MessageCallback callback = messageCallback;
        if (callback != null) {
            callback.NetMessage(type, flags, data, srcData, length);
        }
    }
}
