/*
 * Static helpers that lead a test from login into ActivityHomeNew2 and then press, read and wait
 * on that home's controls. enter is the way in: it logs in, waits for the named robot in the list,
 * enters it and waits until the robot's status makes the clean control clickable. The other
 * helpers act on the dialog showing last, the map view inside home_map, the "cleanRobot"
 * preferences and the home's private map API, so they assume a home returned by enter.
 */
package com.welnorex.cleanrobot.ui.home;

import static com.welnorex.cleanrobot.AppDriver.field;

import android.app.Activity;
import android.app.Dialog;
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


/** The way into the memory-map home and the home's controls, as a user reaches them. */
final class Home {
    /**
     * Only static helpers; no instance is made.
     */
    private Home() {
    }

    /** Logs in, enters the named robot from the device list and waits for its first status. */
    static ActivityHomeNew2 enter(AppDriver app, String account, String password, String robot) {
        ActivityDeviceList list = app.logIn(account, password);
        // The robot's name among the list's visible texts shows the 2012 reply has arrived before
        // the button is pressed.
        app.waitUntil(robot + " in the list", 10000, () -> AppDriver.visibleTexts(list).contains(robot));
        list.findViewById(R.id.devicelist_btn_in_or_howto_connect).performClick();
        ActivityHomeNew2 home = app.follow(ActivityHomeNew2.class, 10000);
        // The clean control becomes clickable once the robot's first status has been handled, so
        // callers get a home that takes input.
        app.waitUntil("the robot's status", 10000, () -> home.findViewById(R.id.home_clean_layout).isClickable());
        return home;
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static int pref(Activity activity, String key) {
        // -1 is the fallback given to the read, so it stands for a key with no stored value.
        return SharedPreferenceUtil.getFromCache(activity, "cleanRobot", key, -1);
    }

    /** The message of the confirm dialog showing now. */
    static String dialogText() {
        // The home's confirm dialogs use the my_dialog_ ids, not the dialog_ ids of the device
        // list's dialogs.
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
        // A null view is passed and the position doubles as the item id, which is all a GridView
        // needs to call its item-click listener.
        grid.performItemClick(null, position, position);
        return dialog;
    }

    static GlobalView map(ActivityHomeNew2 home) {
        // The map view is taken as the first child of the home_map frame.
        return (GlobalView) ((FrameLayout) home.findViewById(R.id.home_map)).getChildAt(0);
    }

    /** The home's map API, to read what the map shows. */
    static DrawMapApi mapApi(ActivityHomeNew2 home) {
        // mDrawMapApi is private, so it is read by reflection through AppDriver.field.
        return (DrawMapApi) field(home, "mDrawMapApi");
    }

    /** Real time passes: the app's toast shows the same text again only after 500 ms. */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so a caller still sees that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
        }
    }
}
