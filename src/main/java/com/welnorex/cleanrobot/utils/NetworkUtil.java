/*
 * Each call asks ConnectivityManager or WifiManager afresh for the connection type, the Wi-Fi name
 * or the Wi-Fi IPv4 address; nothing is cached. Only a context is kept, and intToIp turns the int
 * address into dotted text.
 */
package com.welnorex.cleanrobot.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's current network, as handed to the native layer with NativeCaller.SetNetStatus.
 */
public class NetworkUtil {
    /** Network types of getNetworkType, also passed by NetChangeBroadcast. */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private Context mContext;

    public NetworkUtil(Context context) {
        // The application context is preferred because it outlives the activity that creates this
        // helper.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, Ethernet included, is reported as NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    private WifiInfo getWifiInfo() {
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /**
     * The Wi-Fi name without the quotes Android adds, "" when there is none.
     */
    public String getSSID() {
        WifiInfo info = getWifiInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        return info.getSSID().replace("\"", "");
    }

    /**
     * The Wi-Fi IPv4 address as Android gives it (first byte lowest), 0 when there is none.
     */
    public int getIPAddress() {
        WifiInfo info = getWifiInfo();
        return info == null ? 0 : info.getIpAddress();
    }

    /**
     * Dotted form of an address from getIPAddress.
     */
    public static String intToIp(int i) {
        // Lowest byte first: 0x0100A8C0 gives 192.168.0.1. The 0xFF masks are needed because >>
        // keeps the sign, and >> binds tighter than &, so the last term is (i >> 24) & 0xFF.
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }
}
