/*
 * Stateless input checks: a loose and a strict e-mail test, a mobile-number regex, and a scan of
 * RobotApplication's shared activity list for the frontmost live screen. The patterns are compiled
 * once and reused.
 */
package com.welnorex.cleanrobot.utils;

import android.app.Activity;
import android.content.Context;

import com.welnorex.cleanrobot.application.RobotApplication;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Input checks for accounts, and whether a screen is the one in front.
 */
public class CheckUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** An 11-digit mobile number starting with 1. */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * Loose test that the input is meant as an e-mail address: it holds an "@".
     */
    public static boolean isEmail(String text) {
        return text != null && text.contains("@");
    }

    /**
     * Strict test of an e-mail address: name@domain.tld.
     */
    public static boolean isCorrecetEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * Anchored at both ends, so "10000000000" passes, while a 10-digit number or one with a
     * leading + fails.
     */
    public static boolean checkMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * True when the newest live screen the app has opened (RobotApplication's list) has this
     * simple class name.
     */
    public static boolean isTopActivity(String simpleClassName, Context context) {
        List<Activity> activitys = RobotApplication.getInstance().activitys;
        // The scan holds the list's own lock, so code that changes the list has to lock the same
        // object for the scan to see a consistent list.
        synchronized (activitys) {
            // Walks from the end. The first screen that is neither finishing nor destroyed decides
            // the answer, and an empty or all-closing list gives false.
            for (int i = activitys.size() - 1; i >= 0; i--) {
                Activity activity = activitys.get(i);
                if (activity.isFinishing() || activity.isDestroyed()) {
                    continue;
                }
                return activity.getClass().getSimpleName().equals(simpleClassName);
            }
        }
        return false;
    }
}
