package com.welnorex.cleanrobot.ui.home2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.caldabex.common.RobotMapApi;
import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.BridgeHold;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The way into the type-4 home (Ben's robot 502 "Kitchen") and what its screens show. */
public final class Home2 {
    private Home2() {
    }

    /** Ben logs in, enters his robot from the device list; returns the home once the robot's status shows. */
    public static ActivityHome2 enter(AppDriver app) {
        ActivityDeviceList list = app.logIn("13800000002", "ben12345");
        app.waitUntil("Kitchen in the list", 10000, () -> AppDriver.visibleTexts(list).contains("Kitchen"));
        list.findViewById(R.id.devicelist_btn_in_or_howto_connect).performClick();
        ActivityHome2 home = app.follow(ActivityHome2.class, 10000);
        app.waitUntil("the robot's status", 10000,
                () -> !text(home, R.id.home2_status_text).equals(home.getString(R.string.connectting)));
        return home;
    }

    /** The robot's settings from the home, once the robot's answers (its time zone the last) arrived. */
    public static ActivityDeviceSetting settings(AppDriver app, ActivityHome2 home) {
        home.findViewById(R.id.home2_setting).performClick();
        ActivityDeviceSetting settings = follow(app, ActivityDeviceSetting.class);
        app.waitUntil("the robot's time zone", 5000, () -> text(settings, R.id.setting_time_zone_text).startsWith("GMT"));
        return settings;
    }

    /**
     * Waits for the app to start the given screen and opens it; it asks the robot for its data
     * while it starts, and hears the answers once it has (as on a phone, whose start is quicker
     * than the network).
     */
    public static <T extends Activity> T follow(AppDriver app, Class<T> type) {
        Intent next;
        do {
            next = app.nextStarted(5000);
        } while (!next.getComponent().getClassName().equals(type.getName()));
        Intent intent = next;
        return BridgeHold.during(() -> app.open(type, intent));
    }

    /** The home's map, to read what it shows. */
    public static RobotMapApi map(ActivityHome2 home) {
        try {
            Field f = ActivityHome2.class.getDeclaredField("mRobotMapApi");
            f.setAccessible(true);
            return (RobotMapApi) f.get(home);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text.toString();
    }

    /** The message of the app's dialog showing now. */
    public static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_message)).getText().toString();
    }

    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive_button).performClick();
    }

    /** Time passes on the main looper's clock only (the app's delayed work), not for the robot. */
    public static void later(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
