/*
 * Adds no members: every call runs NetworkUtil's code, with the same context handling.
 */
package com.welnorex.cleanrobot.utils;

import android.content.Context;

/**
 * The Wi-Fi name and address of the phone: the same helper as NetworkUtil, under the name the
 * device list uses.
 */
public class WifiUtils extends NetworkUtil {

    public WifiUtils(Context context) {
        super(context);
    }
}
