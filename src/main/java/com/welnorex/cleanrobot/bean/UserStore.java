/*
 * Singleton Observable for the current account. changeUser publishes the uid and session id to
 * AppCache and notifies observers, while saveUser writes some user fields to shared preferences.
 */
package com.welnorex.cleanrobot.bean;

import android.content.Context;

import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import java.util.Observable;

/**
 * Holds the logged-in account. Observers (DeviceStore) are told of every account change with a
 * null argument, which clears the current device.
 */
public class UserStore extends Observable {
    private static UserStore instance = null;

    public static synchronized UserStore getInstance() {
        if (instance == null) {
            instance = new UserStore();
        }
        return instance;
    }

    /**
     * Makes user the current account: its uid and session id go to AppCache, from where they are
     * handed to the native layer.
     */
    public void changeUser(User user) {
        AppCache.uid = user.getUid();
        AppCache.sessionId = user.getSessionid();
        // Observable notifies only after setChanged, and notifyObservers() with no argument passes
        // null to each observer's update.
        setChanged();
        notifyObservers();
    }

    /**
     * Stores the uid (to notice a change of account at the next login) and the mobile number and
     * e-mail address that the user centre shows.
     */
    public void saveUser(Context context, User user) {
        // Two preference files are written: the uid goes to "user_info", and the mobile number and
        // e-mail go to "appConfigue".
        SharedPreferenceUtil.saveToCache(context, "user_info", "uid", user.getUid());
        SharedPreferenceUtil.saveToCache(context, "appConfigue", "mobile", user.getMobile());
        SharedPreferenceUtil.saveToCache(context, "appConfigue", "email", user.getEmail());
    }

    /**
     * The "info" of a login reply, read with Gson; the field names are its keys.
     */
    public static class User {
        /**
         * Gson fills these fields by name, so renaming one stops that key from being read.
         */
        private int uid;
        private String sessionid;
        private String mobile;
        private String email;
        private String nickname;

        public int getUid() {
            return uid;
        }

        public String getSessionid() {
            return sessionid;
        }

        public String getMobile() {
            return mobile;
        }

        public String getEmail() {
            return email;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
