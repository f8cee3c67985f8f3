package com.welnorex.cleanrobot.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.caldabex.common.DrawMapApi;
import com.caldabex.glview.GlobalView;
import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The way into the memory-map home and the home's controls, as a user reaches them. */
final class Home {
    private Home() {
    }

    /** Logs in, enters the named robot from the device list and waits for its first status. */
    static ActivityHomeNew2 enter(AppDriver app, String account, String password, String robot) {
        ActivityDeviceList list = app.logIn(account, password);
        app.waitUntil(robot + " in the list", 10000, () -> AppDriver.visibleTexts(list).contains(robot));
        list.findViewById(R.id.devicelist_btn_in_or_howto_connect).performClick();
        ActivityHomeNew2 home = app.follow(ActivityHomeNew2.class, 10000);
        app.waitUntil("the robot's status", 10000, () -> home.findViewById(R.id.home_clean_layout).isClickable());
        return home;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static int pref(Activity activity, String key) {
        return SharedPreferenceUtil.getFromCache(activity, "cleanRobot", key, -1);
    }

    /** The message of the confirm dialog showing now. */
    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_tv_msg)).getText().toString();
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_btn_ok).performClick();
    }

    static void cancel() {
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_btn_cancel).performClick();
    }

    /** Opens "more" and taps an item of its grid (by position), or of its settings grid. */
    static Dialog more(ActivityHomeNew2 home, int gridId, int position) {
        home.findViewById(R.id.home_more_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(gridId);
        grid.performItemClick(null, position, position);
        return dialog;
    }

    static GlobalView map(ActivityHomeNew2 home) {
        return (GlobalView) ((FrameLayout) home.findViewById(R.id.home_map)).getChildAt(0);
    }

    /** The home's map API, to read what the map shows. */
    static DrawMapApi mapApi(ActivityHomeNew2 home) {
        return (DrawMapApi) field(home, "mDrawMapApi");
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Real time passes: the app's toast shows the same text again only after 500 ms. */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A finger on the map: down at the first point, through the others, up at the last. */
    static void touch(View view, float[]... points) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i < points.length; i++) {
            view.onTouchEvent(MotionEvent.obtain(t, t + 20L * i, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        }
        float[] last = points[points.length - 1];
        view.onTouchEvent(MotionEvent.obtain(t, t + 20L * points.length, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }
}
