/*
 * Checks how the home screen follows its connection and the robot's live status, what settings the
 * app caches, and how it reacts to a fault, a demand to update the app, and firmware data without
 * a download link. network(boolean) changes Robolectric's active network and broadcasts
 * CONNECTIVITY_ACTION, so the activity learns of the change as it would on a device. Each effect
 * is then awaited through the AppDriver rule. The last test swaps the default uncaught-exception
 * handler to collect crashes and restores it in finally; without that, later tests in the same JVM
 * would keep the collector.
 */
package com.welnorex.cleanrobot.ui.home;

import static com.welnorex.cleanrobot.AppDriver.text;
import static com.welnorex.cleanrobot.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Connect, settings cache and live status, network loss; connection help; a robot with a fault. */
@RunWith(RobolectricTestRunner.class)
public class HomeConnectTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * When up is true, sets a connected Wi-Fi network as active; when false, sets null. Setting
     * the shadow sends nothing by itself, so receivers learn of the change only from the broadcast
     * sent here.
     */
    private static void network(boolean up) {
        Application context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void connectsShowsTheDockedRobotAndLosesTheNetwork() {
        ActivityHomeNew2 home = enter(app, "13800000001", "anna1234", "Living room");

        // The docked robot's status enables the controls and replaces the connecting tip.
        assertEquals(home.getString(R.string.clean_auto), text(home, R.id.home_status_text));
        assertEquals(home.getString(R.string.start), text(home, R.id.home_clean_text));
        // The docked robot shows the charging-finished tip, and time and area start at "00" and
        // "0.0".
        assertEquals(home.getString(R.string.fault_robot_chaging_finish), text(home, R.id.home_tv_warn_tip));
        assertEquals("00", text(home, R.id.home_tv_time));
        assertEquals("0.0", text(home, R.id.home_area_num_text));
        assertTrue(shown(home, R.id.home_right_control_layout));
        assertTrue(shown(home, R.id.home_img_battery));
        // The settings cache of 3022.
        app.waitUntil("the settings cache", 5000,
                () -> "3.2.1".equals(SharedPreferenceUtil.getFromCache(home, "cleanRobot", "systemVersion")));
        // These prefs come from the same cache and are read only after the version has arrived, so
        // they are not read before it is filled.
        assertEquals(1, pref(home, "historyMapEnable"));
        assertEquals(0, pref(home, "wuraoEnable"));
        assertEquals(1, pref(home, "newVersion"));

        // The status follows the robot: it cleans, time and area grow, the dock's tip goes.
        home.findViewById(R.id.home_clean_layout).performClick();
        // Time and area both follow the robot's pushes; at two minutes the area is expected to
        // read exactly "3.0".
        app.waitUntil("two minutes of cleaning", 5000, () -> text(home, R.id.home_tv_time).equals("02"));
        assertEquals("3.0", text(home, R.id.home_area_num_text));
        assertFalse(shown(home, R.id.home_rl_warn));

        // Network loss: red banner with the help button, controls off; back online: all back.
        network(false);
        // One step lets the broadcast and its handling run before the banner is read, so no wait
        // is needed.
        app.step();
        assertEquals(home.getString(R.string.check_net_is_disconnected), text(home, R.id.home_tv_warn_tip));
        assertEquals(home.getString(R.string.how_to_connect), text(home, R.id.home_warn_button));
        // With the network gone, the clean button takes no clicks and the right-hand controls are
        // hidden.
        assertFalse(home.findViewById(R.id.home_clean_layout).isClickable());
        assertFalse(shown(home, R.id.home_right_control_layout));

        // The banner's button opens the connection help, whose back closes it.
        home.findViewById(R.id.home_warn_button).performClick();
        // follow waits up to 5000 for the help activity that the banner button starts.
        ActivityConnectHelp help = app.follow(ActivityConnectHelp.class, 5000);
        assertEquals(help.getString(R.string.home_connect_help_text), text(help, R.id.connect_help_msg));
        help.findViewById(R.id.ll_back).performClick();
        // The help screen's back view finishes it, and isFinishing is true right after the click.
        assertTrue(help.isFinishing());

        network(true);
        app.waitUntil("the banner to go", 5000, () -> !shown(home, R.id.home_rl_warn));
        assertTrue(home.findViewById(R.id.home_clean_layout).isClickable());
        // The label still reads pause after the network returns, so the clean went on through the
        // outage.
        assertEquals(home.getString(R.string.pause), text(home, R.id.home_clean_text));
    }

    @Test
    public void aRobotWithAFaultAndANewerControllerShowsBothAndItsLatestFirmware() {
        ActivityHomeNew2 home = enter(app, "13800000004", "dan12345", "Study");

        // The controller speaks above 2.0, so the app asks to be updated and cannot be waved off.
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Right after enter, the latest dialog is the app-update prompt.
        assertEquals(home.getString(R.string.has_new_version), dialogText());
        // With no cancel button and no cancelability, neither a button nor the back key can
        // dismiss it.
        assertEquals(View.GONE, prompt.findViewById(R.id.my_dialog_btn_cancel).getVisibility());
        assertFalse(shadowOf(prompt).isCancelable());
        confirm();
        // Confirming starts an ACTION_VIEW intent whose data ends with "pkgname=" followed by the
        // app's own package name.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("pkgname=" + home.getPackageName()));
        // The prompt is still showing after the confirm, so the app stays behind it.
        assertTrue(prompt.isShowing());

        // The robot's fault shows in the banner.
        app.waitUntil("the fault banner", 5000,
                () -> text(home, R.id.home_tv_warn_tip).equals(home.getString(R.string.fault_dustbox_not_exist)));
        assertTrue(shown(home, R.id.home_img_warn));

        // Its firmware is the newest one.
        app.waitUntil("the settings cache", 5000,
                () -> "3.4.0".equals(SharedPreferenceUtil.getFromCache(home, "cleanRobot", "systemVersion")));
        // Grid item 7 is the firmware check; with the cached version it answers with a toast
        // naming that version as the latest.
        more(home, R.id.dialog_clean_mode_grid_view, 7);
        assertEquals(home.getString(R.string.setting_firmware_is_latest_version, "3.4.0"), ShadowToast.getTextOfLatestToast());

        // With its memory map switched off, areas and spots are refused.
        assertEquals(0, pref(home, "historyMapEnable"));
        home.findViewById(R.id.home_area_image).performClick();
        assertEquals(home.getString(R.string.home_enable_memory_map_tip), ShadowToast.getTextOfLatestToast());
        sleep(600);
        home.findViewById(R.id.home_spot_image).performClick();
        assertEquals(home.getString(R.string.home_enable_memory_map_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerFirmwareWithoutItsDownloadLinkYetLeavesTheAppRunning() throws Exception {
        // changeData edits the served data before entry, removing remoteUrl from the first
        // firmware entry.
        app.changeData(data -> data.getAsJsonArray("firmware").get(0).getAsJsonObject().remove("remoteUrl"));
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The platform's handler is kept in phone and replaced by one that only records, so an
        // exception on any thread becomes a list entry instead of ending the run.
        Thread.UncaughtExceptionHandler phone = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityHomeNew2 home = enter(app, "13800000001", "anna1234", "Living room");
            // waitUntil serves as a plain three-second wait that still steps the app, giving
            // delayed work after the settings time to run; the 5000 limit exceeds the 3000 needed.
            long end = System.currentTimeMillis() + 3000;
            app.waitUntil("three seconds after the settings", 5000, () -> System.currentTimeMillis() > end);
            assertTrue(home.findViewById(R.id.home_clean_layout).isClickable());
        } finally {
            // Restored in finally, so a failed assertion above still puts the platform's handler
            // back.
            Thread.setDefaultUncaughtExceptionHandler(phone);
        }
        // Comparing toString against "[]" makes a failure print every recorded exception.
        assertEquals("[]", crashes.toString());
    }
}
