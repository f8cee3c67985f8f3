/*
 * Shared steps for the type-4 home tests: logging in and entering the home of robot 502, opening
 * screens by tapping a view and following the activity it starts, and reading toasts, dialogs,
 * results and the map through Robolectric shadows and reflection. Every step that waits uses
 * AppDriver's waitUntil or follow with a timeout, so callers get screens in a settled state. Two
 * clocks are kept apart: later() advances only the main looper, while the robot side keeps running
 * on real time.
 */
package com.welnorex.cleanrobot.ui.home2;

import static com.welnorex.cleanrobot.AppDriver.field;
import static com.welnorex.cleanrobot.AppDriver.stroke;
import static com.welnorex.cleanrobot.AppDriver.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldabex.common.RobotMapApi;
import com.caldabex.glview.GlobalView;
import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The way into the type-4 home (Ben's robot 502 "Kitchen"), its map, and what its screens show. */
public final class Home2 {
    /**
     * Static helpers only; no instance is made.
     */
    private Home2() {
    }

    /** Ben logs in, enters his robot from the device list; returns the home once its status and map show. */
    public static ActivityHome2 enter(AppDriver app) {
        // Logs in with the test account whose device list holds the robot named Kitchen.
        ActivityDeviceList list = app.logIn("13800000002", "ben12345");
        app.waitUntil("Kitchen in the list", 10000, () -> AppDriver.visibleTexts(list).contains("Kitchen"));
        // The tap is made only after Kitchen is listed; before that, the button would have no
        // robot to enter.
        list.findViewById(R.id.devicelist_btn_in_or_howto_connect).performClick();
        ActivityHome2 home = app.follow(ActivityHome2.class, 10000);
        // Both conditions must hold together. The status must have left the connecting text, and
        // mPlanId, read by reflection, must be above 0. Returning earlier would hand callers a
        // home without its plan.
        app.waitUntil("the robot's status and its map's plan", 10000,
                () -> !text(home, R.id.home2_status_text).equals(home.getString(R.string.connectting))
                        && (int) field(home, "mPlanId") > 0);
        return home;
    }

    /** The robot's settings from the home, once the robot's answers (its time zone the last) arrived. */
    public static ActivityDeviceSetting settings(AppDriver app, ActivityHome2 home) {
        home.findViewById(R.id.home2_setting).performClick();
        ActivityDeviceSetting settings = app.follow(ActivityDeviceSetting.class, 5000);
        // Only the GMT prefix is checked, so any offset passes. What matters is that the text has
        // been filled.
        app.waitUntil("the robot's time zone", 5000, () -> text(settings, R.id.setting_time_zone_text).startsWith("GMT"));
        return settings;
    }

    /** The home's map, to read what it shows. */
    public static RobotMapApi map(ActivityHome2 home) {
        // Reflection on a private field. The cast fails if the field holds another type.
        return (RobotMapApi) field(home, "mRobotMapApi");
    }

    /** Taps an entry of a screen and opens the screen it starts. */
    public static <T extends Activity> T open(AppDriver app, Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        // Any screen other than type, or none within 5 seconds, fails inside follow().
        return app.follow(type, 5000);
    }

    public static String toast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        // A null text, meaning no toast so far, becomes an empty string, so callers can compare
        // with equals without a null check.
        return text == null ? "" : text.toString();
    }

    /** The message of the app's dialog showing now. */
    public static String dialogText() {
        // Assumes a dialog is showing and has a dialog_text_message view. Otherwise the call
        // throws a NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_message)).getText().toString();
    }

    /** The positive button of the dialog (RobotDialog2) showing now. */
    public static void confirm() {
        // Works on the latest dialog only, so it must be called while the dialog to confirm is
        // still the newest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
    }

    /** Time passes on the main looper's clock only (the app's delayed work), not for the robot. */
    public static void later(long seconds) {
        // idleFor runs every main-looper task that falls due within the span. For example,
        // later(3) runs work posted with delays of up to 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The screen a caller started for a result has finished: the caller gets its result. */
    public static void result(Activity caller, Activity done) {
        // Passes the finished screen's result code and intent to the caller as if that screen had
        // returned them. It must be called after done has set its result.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    public static GlobalView mapView(Activity activity, int layoutId) {
        // The map's GlobalView is taken as the first child of the FrameLayout with layoutId. The
        // cast fails if anything else sits first.
        return (GlobalView) ((FrameLayout) activity.findViewById(layoutId)).getChildAt(0);
    }

    /** A tap on the map at a point in metres. */
    public static void tap(GlobalView view, float x, float y) {
        // Map metres are turned into view pixels first. A stroke that starts and ends at the same
        // point then acts as a tap there.
        float[] p = view.mapPointToViewPointExt(x, y);
        stroke(view, p, p);
    }
}
