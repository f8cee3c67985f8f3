/*
 * Robolectric tests of the robot settings screen opened from the home. Each test enters the home,
 * opens ActivityDeviceSetting through the Home2 helpers and changes settings by clicks, dialogs
 * and touch events. Each change waits for the robot's reply before it is asserted. Switches,
 * texts, toasts and the cleanRobot preference cache are read back, and some tests clear the cache
 * or reopen the screen to show the values come from the robot. Failures are caused by cutting the
 * robot with RobotPower and by publishing newer firmware with newFirmware before the home is
 * entered.
 */
package com.welnorex.cleanrobot.ui.home2;

import static com.welnorex.cleanrobot.AppDriver.click;
import static com.welnorex.cleanrobot.AppDriver.text;
import static com.welnorex.cleanrobot.ui.home2.Home2.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivevo.utils.Utils;
import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.BridgeHold;
import com.welnorex.cleanrobot.nativecaller.RobotPower;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

/** The robot's settings (ActivityDeviceSetting) opened from the type-4 home. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingTest {
    /**
     * Captured when the test instance is built, before any test changes the default zone.
     */
    private final TimeZone phoneZone = TimeZone.getDefault();

    @Rule
    public final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        // TimeZone.setDefault is JVM-wide, so without this the Kolkata zone set in the first test
        // would carry into every test run after it.
        TimeZone.setDefault(phoneZone);
    }

    /** A newer firmware for type-4 robots is published. */
    private void newFirmware() throws Exception {
        // Every firmware entry for device type 4 gets version 4.2.0, above the 4.1.0 the robot
        // reports at first, so the app finds an upgrade.
        app.changeData(data -> {
            JsonArray firmware = data.getAsJsonArray("firmware");
            for (int i = 0; i < firmware.size(); i++) {
                JsonObject f = firmware.get(i).getAsJsonObject();
                if (f.get("deviceType").getAsInt() == 4) f.addProperty("version", "4.2.0");
            }
        });
    }

    /**
     * The tests click each switch's surrounding layout, but read the state from the Switch itself.
     */
    private static boolean on(ActivityDeviceSetting settings, int id) {
        return ((Switch) settings.findViewById(id)).isChecked();
    }

    private static int pref(ActivityDeviceSetting settings, String key) {
        // Reads an int from the cleanRobot preference cache; -1 stands for a missing key, so a
        // wait on a value of 0 or more cannot pass before the key is written.
        return SharedPreferenceUtil.getFromCache(settings, "cleanRobot", key, -1);
    }

    /** A finger lifts off the volume bar at the given position. */
    private static void slide(SeekBar bar, int progress) {
        // The touch x for a progress is the left padding plus the track width times progress/max.
        // For example, with padding 10 on each side, width 220 and max 10, progress 7 gives 10 +
        // 200 × 0.7 = 150.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        // Down and up land at the same x, 50 ms apart, so the bar ends on that progress when the
        // finger lifts.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private static void rename(String name) {
        // It works on whichever dialog is latest, so the rename dialog must be the last one
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText(name);
        dialog.findViewById(R.id.dialog_positive_button).performClick();
    }

    @Test
    public void theSettingsShowTheRobotsAndChangeThem() {
        // The phone's zone, GMT+05:30, differs from the robot's GMT+08:00, so the sync below shows
        // up as a change.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        ActivityHome2 home = enter(app);
        ActivityDeviceSetting settings = settings(app, home);
        assertEquals(settings.getString(R.string.device_man), text(settings, R.id.title_name));
        assertEquals("GMT+08:00", text(settings, R.id.setting_time_zone_text));
        assertEquals("Kitchen", text(settings, R.id.setting_nick_name_text));
        assertEquals("RV00000502", text(settings, R.id.setting_did_text));
        assertEquals("4.1.0", text(settings, R.id.setting_version_name));
        assertEquals(View.GONE, settings.findViewById(R.id.setting_new_version_image).getVisibility());
        assertTrue(on(settings, R.id.setting_quiet_switch));
        assertEquals(Utils.getFormatTime(settings, 22, 0), text(settings, R.id.setting_quiet_time_start_text));
        assertEquals(Utils.getFormatTime(settings, 7, 0), text(settings, R.id.setting_quiet_time_end_text));
        assertTrue(on(settings, R.id.setting_memory_map_switch));
        assertTrue(on(settings, R.id.setting_clean_continue_switch));
        assertTrue(on(settings, R.id.setting_voice_switch));
        SeekBar volume = settings.findViewById(R.id.setting_voice_seek_bar);
        // Progress 4; the shown volume is one above the progress, as the toast after the slide
        // below shows.
        assertEquals(4, volume.getProgress());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_auto_upgrade_layout).getVisibility());
        assertTrue(on(settings, R.id.setting_auto_upgrade_switch));

        settings.findViewById(R.id.setting_nick_name_layout).performClick();
        rename("Kitchen 2");
        app.waitUntil("the new name", 5000, () -> text(settings, R.id.setting_nick_name_text).equals("Kitchen 2"));
        assertEquals(settings.getString(R.string.setting_nick_name_success), toast());

        settings.findViewById(R.id.setting_time_zone_layout).performClick();
        // The confirmation names the phone's current zone.
        assertEquals(settings.getString(R.string.setting_sync_time_current, "GMT+05:30"), dialogText());
        confirm();
        app.waitUntil("the phone's time zone", 5000, () -> text(settings, R.id.setting_time_zone_text).equals("GMT+05:30"));

        settings.findViewById(R.id.setting_quiet_time_end_layout).performClick();
        // The picker is taken from the end-time dialog.
        TimePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.set_time_picker);
        picker.setHour(8);
        picker.setMinute(30);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
        app.waitUntil("the new end", 5000,
                () -> text(settings, R.id.setting_quiet_time_end_text).equals(Utils.getFormatTime(settings, 8, 30)));
        // A start time picked and then cancelled is not the quiet hours' start.
        settings.findViewById(R.id.setting_quiet_time_start_layout).performClick();
        picker.setHour(23);
        picker.setMinute(15);
        // The start dialog is cancelled, and app.step lets any work it caused run before the quiet
        // switch is clicked.
        ShadowDialog.getLatestDialog().cancel();
        app.step();
        settings.findViewById(R.id.setting_quiet_switch_layout).performClick();
        app.waitUntil("quiet hours off", 5000, () -> !on(settings, R.id.setting_quiet_switch));
        assertEquals(View.GONE, settings.findViewById(R.id.setting_quiet_time_layout).getVisibility());
        // 22 * 60 = 1320 minutes after midnight: the 22:00 start stays despite the cancelled
        // picker.
        assertEquals(22 * 60, pref(settings, "quietStart"));
        assertEquals(Utils.getFormatTime(settings, 22, 0), text(settings, R.id.setting_quiet_time_start_text));

        settings.findViewById(R.id.setting_carpet_turbo_switch_layout).performClick();
        app.waitUntil("carpet boost on", 5000, () -> on(settings, R.id.setting_carpet_turbo_switch));
        settings.findViewById(R.id.setting_memory_map_switch_layout).performClick();
        app.waitUntil("memory map off", 5000, () -> !on(settings, R.id.setting_memory_map_switch));
        settings.findViewById(R.id.setting_clean_continue_layout).performClick();
        app.waitUntil("continue cleaning off", 5000, () -> !on(settings, R.id.setting_clean_continue_switch));
        slide(volume, 7);
        // Progress 7 is announced as volume 8, one above.
        assertEquals(settings.getString(R.string.setting_current_volume_value) + 8, toast());
        settings.findViewById(R.id.setting_voice_switch_layout).performClick();
        app.waitUntil("voice off", 5000, () -> !on(settings, R.id.setting_voice_switch));
        // With voice off, the volume bar is disabled.
        assertFalse(volume.isEnabled());
        settings.findViewById(R.id.setting_auto_upgrade_switch_layout).performClick();
        app.waitUntil("automatic upgrade off", 5000, () -> !on(settings, R.id.setting_auto_upgrade_switch));

        // The robot keeps them: with the app's cache gone, the settings come back from the robot.
        app.back(settings, home);
        assertEquals("Kitchen 2", text(home, R.id.title_name));
        // Clearing the cache makes the reopened screen fill each value from the robot.
        SharedPreferenceUtil.clearShareCache(home, "cleanRobot");
        ActivityDeviceSetting again = settings(app, home);
        // The robot's volume 8 in the cache shows the settings have loaded; progress 7 below is
        // that value minus one.
        app.waitUntil("the robot's settings", 5000, () -> pref(again, "volume") == 8);
        app.returnTo(again);
        assertEquals("Kitchen 2", text(again, R.id.setting_nick_name_text));
        assertEquals("GMT+05:30", text(again, R.id.setting_time_zone_text));
        assertFalse(on(again, R.id.setting_quiet_switch));
        // 8 * 60 + 30 = 510 minutes, the 08:30 end set earlier.
        assertEquals(8 * 60 + 30, pref(again, "quietEnd"));
        assertFalse(on(again, R.id.setting_memory_map_switch));
        assertFalse(on(again, R.id.setting_clean_continue_switch));
        assertFalse(on(again, R.id.setting_voice_switch));
        assertEquals(7, ((SeekBar) again.findViewById(R.id.setting_voice_seek_bar)).getProgress());
        // The auto-upgrade switch is waited for rather than read at once.
        app.waitUntil("automatic upgrade off", 5000, () -> !on(again, R.id.setting_auto_upgrade_switch));
    }

    @Test
    public void theMapIsClearedTheSettingsResetAndTheSensorsZeroed() throws Exception {
        ActivityHome2 home = enter(app);
        ActivityDeviceSetting settings = settings(app, home);

        settings.findViewById(R.id.setting_reset_map_layout).performClick();
        assertEquals(settings.getString(R.string.home_reset_map), dialogText());
        confirm();
        // The clear counts as done once set_success is the latest toast.
        app.waitUntil("the map cleared", 5000, () -> toast().equals(settings.getString(R.string.set_success)));

        // Voice is turned off first, so the reset's effect on it can be seen.
        settings.findViewById(R.id.setting_voice_switch_layout).performClick();
        app.waitUntil("voice off", 5000, () -> !on(settings, R.id.setting_voice_switch));
        settings.findViewById(R.id.setting_reset_layout).performClick();
        assertEquals(settings.getString(R.string.setting_reset_tip), dialogText());
        confirm();
        // A confirmed reset replaces the screen: a new ActivityDeviceSetting follows and the old
        // one finishes.
        ActivityDeviceSetting reset = app.follow(ActivityDeviceSetting.class, 5000);
        assertTrue(settings.isFinishing());
        assertEquals(settings.getString(R.string.setting_reset_ok), toast());
        // A time zone text that starts with GMT shows the new screen holds the robot's settings.
        app.waitUntil("the robot's settings", 5000, () -> text(reset, R.id.setting_time_zone_text).startsWith("GMT"));
        app.returnTo(reset);
        assertTrue(on(reset, R.id.setting_voice_switch));
        // After the reset the volume bar is at 9 and voice and quiet hours are on, none of them
        // the values from before.
        assertEquals(9, ((SeekBar) reset.findViewById(R.id.setting_voice_seek_bar)).getProgress());
        assertTrue(on(reset, R.id.setting_quiet_switch));

        reset.findViewById(R.id.setting_zero_layout).performClick();
        assertEquals(reset.getString(R.string.setting_zero_calibration_tip), dialogText());
        confirm();
        // The restart prompt is a new dialog; both its showing and its text are checked, so the
        // earlier calibration dialog cannot match.
        app.waitUntil("the calibration", 5000,
                () -> ShadowDialog.getLatestDialog().isShowing() && dialogText().equals(reset.getString(R.string.setting_restart_device)));
        confirm();
        // Confirming the restart leaves the settings screen for the device list.
        assertTrue(reset.isFinishing());
        ActivityDeviceList list = app.follow(ActivityDeviceList.class, 2000);

        // Home again: the robot draws a new, empty map.
        list.findViewById(R.id.devicelist_btn_in_or_howto_connect).performClick();
        ActivityHome2 next = app.follow(ActivityHome2.class, 5000);
        app.waitUntil("the new map", 10000, () -> map(next).getMapHeadId() == 53);
    }

    @Test
    public void theFirmwareIsUpgradedAndTheRobotComesBack() throws Exception {
        newFirmware();
        ActivityHome2 home = enter(app);
        // The home stores newVersion 1 once it learns of the newer firmware, and the settings
        // button is pressed only after that.
        app.waitUntil("the news of the firmware", 5000,
                () -> SharedPreferenceUtil.getFromCache(home, "cleanRobot", "newVersion", 0) == 1);
        home.findViewById(R.id.home2_setting).performClick();
        ActivityDeviceSetting settings = app.follow(ActivityDeviceSetting.class, 5000);
        // With a new version known, the home opens the settings with update=true, and the screen
        // starts with the upgrade prompt.
        assertTrue(settings.getIntent().getBooleanExtra("update", false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_new_version_image).getVisibility());
        assertEquals(settings.getString(R.string.setting_upgrade_tip), dialogText());
        confirm();
        Dialog upgrading = ShadowDialog.getLatestDialog();
        assertTrue(upgrading.isShowing());
        // newVersion going back to 0 marks the upgrade as started.
        app.waitUntil("the upgrade under way", 5000, () -> pref(settings, "newVersion") == 0);
        later(45);
        app.waitUntil("the robot back", 10000, () -> toast().equals(settings.getString(R.string.setting_upgrade_success)));
        // The robot's return closes the upgrading dialog.
        assertFalse(upgrading.isShowing());
        later(120);
        // After later(120) the success is still the latest toast, so no failure toast follows a
        // finished upgrade.
        assertEquals(settings.getString(R.string.setting_upgrade_success), toast());

        app.back(settings, home);
        ActivityDeviceSetting again = settings(app, home);
        // systemVersion in the cache turns 4.2.0 once the robot reports the new firmware.
        app.waitUntil("the new version", 5000,
                () -> "4.2.0".equals(SharedPreferenceUtil.getFromCache(again, "cleanRobot", "systemVersion")));
        app.returnTo(again);
        assertEquals("4.2.0", text(again, R.id.setting_version_name));
        assertEquals(View.GONE, again.findViewById(R.id.setting_new_version_image).getVisibility());
        again.findViewById(R.id.setting_upgrade_layout).performClick();
        // Checking again now reports 4.2.0 as the latest version.
        assertEquals("4.2.0" + again.getString(R.string.setting_the_latest_version), toast());
    }

    @Test
    public void anUpgradeUnderWayEndsWithTheScreenLeft() throws Exception {
        newFirmware();
        ActivityHome2 home = enter(app);
        ActivityDeviceSetting settings = settings(app, home);
        click(settings, R.id.setting_upgrade_layout);
        confirm();
        Dialog upgrading = ShadowDialog.getLatestDialog();
        app.waitUntil("the upgrade under way", 5000, () -> pref(settings, "newVersion") == 0);
        // The user leaves the screen while the robot upgrades.
        app.back(settings, home);
        // Leaving the screen closes the upgrading dialog.
        assertFalse(upgrading.isShowing());
        later(120);
        // Even after later(120), the screen that was left shows no upgrade failure.
        assertNotEquals(settings.getString(R.string.setting_upgrade_failed), toast());
    }

    @Test
    public void namesAreCheckedAFailedSettingRollsBackAndAnUpgradeTimesOut() throws Exception {
        newFirmware();
        ActivityHome2 home = enter(app);
        ActivityDeviceSetting settings = settings(app, home);

        // Rename: an empty name and one with characters the robot does not take are refused here.
        settings.findViewById(R.id.setting_nick_name_layout).performClick();
        // Kept so its state can be checked after the refused names.
        Dialog naming = ShadowDialog.getLatestDialog();
        rename("");
        // An empty name is refused with a toast.
        assertEquals(settings.getString(R.string.setting_nick_name_not_null), toast());
        // The underscore is refused, and the dialog stays open.
        rename("Kitchen_2");
        assertEquals(settings.getString(R.string.setting_nick_name_not_support), toast());
        assertTrue(naming.isShowing());
        naming.findViewById(R.id.dialog_negative_button).performClick();
        // Cancelling keeps the old name.
        assertEquals("Kitchen", text(settings, R.id.setting_nick_name_text));

        // The robot loses its Wi-Fi: a volume change times out and goes back to the robot's volume.
        RobotPower.off(502);
        SeekBar volume = settings.findViewById(R.id.setting_voice_seek_bar);
        slide(volume, 8);
        // The cache takes progress 8 as volume 9 at once, before the robot answers.
        assertEquals(9, pref(settings, "volume"));
        app.waitUntil("the failure", 5000, () -> toast().equals(settings.getString(R.string.set_failed)));
        // After the time-out both go back: progress 4 and cached volume 5, the last volume the
        // robot had.
        assertEquals(4, volume.getProgress());
        assertEquals(5, pref(settings, "volume"));
        RobotPower.on(502);

        // A volume the robot took is the one a later failure goes back to.
        slide(volume, 6);
        // BridgeHold.drained and app.step come between the accepted slide to 6 and the next cut.
        BridgeHold.drained();
        app.step();
        RobotPower.off(502);
        slide(volume, 8);
        app.waitUntil("the failure", 5000, () -> toast().equals(settings.getString(R.string.set_failed)));
        // This rollback goes to 6 and 7, the last volume the robot took, not to 4.
        assertEquals(6, volume.getProgress());
        assertEquals(7, pref(settings, "volume"));
        // Each reply keeps its own result, though a rename's reply comes before the volume's is shown.
        slide(volume, 2);
        settings.findViewById(R.id.setting_nick_name_layout).performClick();
        // The rename is sent while the volume change to 2 is still waiting.
        rename("Kitchen 3");
        BridgeHold.drained();
        app.waitUntil("the new name", 5000, () -> text(settings, R.id.setting_nick_name_text).equals("Kitchen 3"));
        // The volume stays at 6 and 7: the rename's success did not count for the volume change.
        assertEquals(6, volume.getProgress());
        assertEquals(7, pref(settings, "volume"));
        RobotPower.on(502);

        // The robot is not back within two minutes of the upgrade: the upgrade counts as failed.
        settings.findViewById(R.id.setting_upgrade_layout).performClick();
        confirm();
        Dialog upgrading = ShadowDialog.getLatestDialog();
        app.waitUntil("the upgrade under way", 5000, () -> pref(settings, "newVersion") == 0);
        // The failure toast follows later(120), and the upgrading dialog is closed with it.
        later(120);
        assertEquals(settings.getString(R.string.setting_upgrade_failed), toast());
        assertFalse(upgrading.isShowing());
    }
}
