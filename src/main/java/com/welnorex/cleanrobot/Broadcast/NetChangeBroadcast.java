/*
 * On each connectivity change, this receiver asks NetworkUtil for the current network type and
 * passes the code to one listener.
 */
package com.welnorex.cleanrobot.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.welnorex.cleanrobot.utils.NetworkUtil;

/**
 * Registered at runtime for CONNECTIVITY_ACTION; tells the listener the network type after each
 * change: 0 none, 1 Wi-Fi, 2 mobile (NetworkUtil's codes).
 */
public class NetChangeBroadcast extends BroadcastReceiver {
    private NetEvent mNetEvent;

    /**
     * null stops the events.
     */
    public void setNetEventListener(NetEvent netEvent) {
        mNetEvent = netEvent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions and an absent listener are ignored; the type is read fresh for each
        // broadcast rather than taken from the intent.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && mNetEvent != null) {
            mNetEvent.onNetChange(new NetworkUtil(context).getNetworkType());
        }
    }

    public interface NetEvent {
        void onNetChange(int netType);
    }
}
