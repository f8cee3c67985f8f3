/*
 * Static helpers that read and write single values in private SharedPreferences files chosen by
 * cacheName, with one overload per value type. The device list and the user record are kept as
 * JSON strings under the keys "devices" and "user" in the "cleanRobot" file and turned back into
 * objects with Gson. Int writes go through apply(), which saves to disk in the background, while
 * the other writes use commit(), which writes synchronously and whose success flag is ignored.
 */
package com.welnorex.cleanrobot.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnorex.cleanrobot.bean.Device;
import com.welnorex.cleanrobot.bean.UserStore;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferenceUtil {

    public static void saveToCache(Context context,String cacheName, String key, String values) {
        SharedPreferences sp = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, values);
        editor.commit();
    }

    public static String getFromCache(Context context,String cacheName, String key) {
        SharedPreferences sp = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        // A missing key gives an empty string, not null.
        return sp.getString(key, "");
    }

    public static int getFromCache(Context context,String cacheName, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        // Reading a key with a getter for a different type than it was saved with throws
        // ClassCastException, so each key must keep a single type.
        return sp.getInt(key, defaultValue);
    }

    public static void clearCache(Context context,String cacheName, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            // Removes only this key; clearShareCache below empties the whole file.
            editor.remove(key);
            editor.commit();
        }
    }

    public static void clearShareCache(Context context,String cacheName) {
        SharedPreferences sp = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.commit();
        }
    }

    public static long getFromCache(Context context,String cacheName, String key, long defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

    public static boolean getFromCache(Context context,String cacheName, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public static void saveToCache(Context context,String cacheName, String key, boolean values) {
        SharedPreferences sp = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, values);
        editor.commit();
    }

    public static void saveToCache(Context context,String cacheName, String key, int values) {
        SharedPreferences sp = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, values);
        // apply() returns before the value reaches disk, though later reads in this process
        // already see the new value.
        editor.apply();
    }

    public static void saveToCache(Context context,String cacheName, String key, long values) {
        SharedPreferences sp = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, values);
        editor.commit();
    }

    public static List<Device> getDeviceListFromCache(Context context) {
        Gson gson = new Gson();
        String sDevices = getFromCache(context,"cleanRobot", "devices");
        Log.d("getDeviceListFromCache", "sDevices = " + sDevices);
        // An absent key yields "", which Gson parses to null, so the method returns a new empty
        // list instead; malformed JSON throws from fromJson and is not caught here.
        List<Device> devices = gson.fromJson(sDevices, new TypeToken<List<Device>>() {
        }.getType());
        Log.d("getDeviceListFromCache", "devices = " + devices);

        if (devices != null) {
            return devices;
        } else {
            return new ArrayList<>();
        }

    }


    public static UserStore.User getUsertFromCache(Context context) {
        Gson gson = new Gson();
        String user = getFromCache(context,"cleanRobot", "user");
        Log.d("getUsertFromCache", "user = " + user);
        // Returns null when no user has been stored, since Gson maps an empty string to null.
        return gson.fromJson(user, UserStore.User.class);
    }
}
