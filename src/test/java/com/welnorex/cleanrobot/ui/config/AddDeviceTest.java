/*
 * Robolectric tests of adding a robot. They cover the path from the device list through the model
 * grid, the GIF guide, the home Wi-Fi entry and the AP-mode configuring screen, plus the no-Wi-Fi
 * page, permission handling and the help pictures per model. setUp grants the Wi-Fi entry's
 * permissions and turns GPS on. wifi() sets the shadow Wi-Fi radio, the connection info and the
 * connectivity state the screens read, and tests send a connectivity broadcast after changing
 * them. Screens are reached with AppDriver.follow or opened directly, and nextStarted() pops the
 * started-activity queue where a test checks that no screen starts.
 */
package com.welnorex.cleanrobot.ui.config;

import static com.welnorex.cleanrobot.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** Adding a device through AP mode, the connection guide pictures. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Robolectric's application, used for shadows, broadcasts and the preference cache.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every permission the Wi-Fi entry asks for is granted up front; only the location test
        // takes some back.
        shadowOf(context).grantPermissions(ActifityConfigWifi.PERMISSIONS);
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The phone's Wi-Fi radio on or off, and the Wi-Fi it is connected to (null: none, the phone is on mobile data). */
    private void wifi(boolean on, String ssid) throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(on);
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) shadowOf(info).setSSID(ssid);
        // The connection info gets an address whether or not an SSID is given.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifi).setConnectionInfo(info);
        // Connected only when the radio is on and an SSID is given: wifi(true, null) means the
        // radio is on but not joined, and wifi(false, x) means disconnected.
        boolean connected = on && ssid != null;
        NetworkInfo network = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        // Without Wi-Fi the phone stays on its mobile network.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? network : connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
    }

    private static void pick(ActivityDeviceType type, int model) {
        GridView grid = type.findViewById(R.id.device_type_grid_view);
        // Builds the adapter's view for the position and passes it with the same index as position
        // and id, which fires the grid's item listener as a tap on that model.
        grid.performItemClick(grid.getAdapter().getView(model, null, grid), model, model);
    }

    private Intent nextStarted() {
        // Pops one intent; null means no screen was started since the last pop.
        return shadowOf(context).getNextStartedActivity();
    }

    /** List → model → guide (countdown, tick) → home Wi-Fi → AP mode (2013) → listed (2012). */
    @Test
    public void newRobotJoinsTheHomeWifiAndIsListed() throws Exception {
        wifi(true, "HomeNet");
        // The account starts with one robot listed.
        ActivityDeviceList list = app.logIn("13800000001", "anna1234", 1);
        list.findViewById(R.id.devicelist_rl_add).performClick();
        pick(app.follow(ActivityDeviceType.class, 2000), 0);

        ActivityConfigGifGuide guide = app.follow(ActivityConfigGifGuide.class, 2000);
        // The guide area and the next button stay disabled until the countdown ends, after which
        // the label must read (0s).
        assertFalse(guide.findViewById(R.id.guide_rl_guide).isEnabled());
        assertFalse(guide.findViewById(R.id.guide_btn_next).isEnabled());
        app.waitUntil("the 3 s countdown", 6000, () -> guide.findViewById(R.id.guide_rl_guide).isEnabled());
        assertEquals("(0s)", text(guide, R.id.guide_time));
        // The guide area is tapped, as the tick, before next.
        guide.findViewById(R.id.guide_rl_guide).performClick();
        guide.findViewById(R.id.guide_btn_next).performClick();

        ActifityConfigWifi entry = app.follow(ActifityConfigWifi.class, 2000);
        // The SSID comes from the connection info that wifi() set.
        assertEquals("HomeNet", text(entry, R.id.wifi_device_et_ssid));
        ((EditText) entry.findViewById(R.id.wifi_device_et_psw)).setText("homenet-2024");
        entry.findViewById(R.id.net_setting_btn).performClick();

        ActivityConfigingAP3 configuring = app.follow(ActivityConfigingAP3.class, 2000);
        // The typed password reaches the configuring screen as the password extra.
        assertEquals("homenet-2024", configuring.getIntent().getStringExtra("password"));
        ActivityDeviceList again = app.follow(ActivityDeviceList.class, 5000);
        ViewPager pager = again.findViewById(R.id.devicelist_viewPager);
        // After configuring, the list must count two robots; page 1 then shows the new robot's
        // title.
        app.waitUntil("both robots listed", 10000, () -> pager.getAdapter().getCount() == 2);
        pager.setCurrentItem(1);
        assertEquals("RV00000503", text(again, R.id.devicelist_tv_title));
        // The typed password is also kept in the appConfigue cache.
        assertEquals("homenet-2024", SharedPreferenceUtil.getFromCache(context, "appConfigue", "password"));
    }

    /** Wi-Fi off: adding leads to the no-Wi-Fi page, whose button follows the Wi-Fi state. */
    @Test
    public void withoutWifiTheNoWifiPageWaitsForIt() throws Exception {
        wifi(false, null);
        ActivityDeviceList list = app.logIn("13800000001", "anna1234", 1);
        list.findViewById(R.id.devicelist_rl_add).performClick();
        ActivityNoWifiNetSetting page = app.follow(ActivityNoWifiNetSetting.class, 2000);
        // The button stays disabled while the radio is off.
        assertFalse(page.findViewById(R.id.net_setting_btn).isEnabled());

        wifi(true, "HomeNet");
        // wifi() changes only shadow state; the broadcast is what the page reacts to, and one step
        // runs its handler.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.step();
        assertTrue(page.findViewById(R.id.net_setting_btn).isEnabled());
        page.findViewById(R.id.net_setting_btn).performClick();
        assertEquals(ActivityConfigGifGuide.class.getName(), nextStarted().getComponent().getClassName());
        // The page finishes itself as it starts the guide.
        assertTrue(page.isFinishing());
    }

    /** The guide's countdown runs once: a pause and resume meanwhile does not speed it up. */
    @Test
    public void guideCountdownTakesThreeSecondsThoughTheScreenPauses() throws Exception {
        app.logIn("13800000001", "anna1234", 1);
        // Wall time is measured because the countdown must take at least 2500 ms, even though
        // returnTo pauses and resumes the guide right after it opens.
        long start = System.currentTimeMillis();
        ActivityConfigGifGuide guide = app.open(ActivityConfigGifGuide.class, new Intent(context, ActivityConfigGifGuide.class));
        app.returnTo(guide);
        app.waitUntil("the 3 s countdown", 6000, () -> guide.findViewById(R.id.guide_rl_guide).isEnabled());
        assertTrue(System.currentTimeMillis() - start >= 2500);
        assertEquals("(0s)", text(guide, R.id.guide_time));
    }

    /** Location refused with storage granted asks for it again; an interrupted request is no crash. */
    @Test
    public void wifiEntryAsksAgainForARefusedLocation() throws Exception {
        wifi(true, "HomeNet");
        app.logIn("13800000001", "anna1234", 1);
        // Location is denied only after login, so only the Wi-Fi entry's request sees the refusal.
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ActifityConfigWifi entry = app.open(ActifityConfigWifi.class, new Intent(context, ActifityConfigWifi.class));
        // The last request must hold fine location at index 3, so the entry asked for its whole
        // permission set.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(entry).getLastRequestedPermission().requestedPermissions[3]);

        // The system prompt is interrupted: empty answers.
        entry.onRequestPermissionsResult(1, new String[0], new int[0]);
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // Answers follow the order of PERMISSIONS: positions 2 and 3 denied, including fine
        // location, and the rest granted; with location refused, the entry shows its dialog.
        entry.onRequestPermissionsResult(1, ActifityConfigWifi.PERMISSIONS, new int[]{granted, granted, denied, denied, granted});
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The dialog's message view must hold the location-permission text.
        assertEquals(entry.getString(R.string.device_location_permission), text(prompt.getWindow().getDecorView(), R.id.my_dialog_tv_msg));
    }

    /** On Wi-Fi while the phone reports no active network, the entry still shows the SSID. */
    @Test
    public void wifiEntryShowsTheSsidWithoutAnActiveNetwork() throws Exception {
        wifi(true, "HomeNet");
        app.logIn("13800000001", "anna1234", 1);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo home = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // No active network, but the Wi-Fi network info is kept, so the entry has to find the SSID
        // without an active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, home);
        ActifityConfigWifi entry = app.open(ActifityConfigWifi.class, new Intent(context, ActifityConfigWifi.class));
        assertEquals("HomeNet", text(entry, R.id.wifi_device_et_ssid));
    }

    /** The home Wi-Fi entry: no SSID, Chinese characters, wrong passwords, the 3-failure limit. */
    @Test
    public void wifiEntryChecksAndFailureLimit() throws Exception {
        wifi(true, null);
        app.logIn("13800000001", "anna1234", 1);
        // Drains the intents started on the way in, so the null checks below see only what the
        // entry starts.
        while (nextStarted() != null) {
            // screens of the way in
        }
        ActifityConfigWifi entry = app.open(ActifityConfigWifi.class, new Intent(context, ActifityConfigWifi.class));
        EditText password = entry.findViewById(R.id.wifi_device_et_psw);
        password.setText("homenet-2024");
        entry.findViewById(R.id.net_setting_btn).performClick();
        // Without an SSID the button starts nothing and saves no ssid; the cache returns an empty
        // string.
        assertNull(nextStarted());
        assertEquals("", SharedPreferenceUtil.getFromCache(context, "appConfigue", "ssid"));

        // The phone joins the home Wi-Fi: the screen follows the network change.
        wifi(true, "HomeNet");
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.step();
        assertEquals("HomeNet", text(entry, R.id.wifi_device_et_ssid));

        // A password with Chinese characters is refused with the chiese_wifi_name toast, and no
        // screen starts.
        password.setText("家里的密码");
        entry.findViewById(R.id.net_setting_btn).performClick();
        assertEquals(entry.getString(R.string.chiese_wifi_name), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        password.setText("wrong-password");
        // Each wrong password opens the configuring screen, which finishes on failure;
        // AppCache.times counts 1, 2, 3 across the loop.
        for (int fail = 1; fail <= 3; fail++) {
            entry.findViewById(R.id.net_setting_btn).performClick();
            ActivityConfigingAP3 configuring = app.follow(ActivityConfigingAP3.class, 2000);
            app.waitUntil("the 2013 failure", 5000, configuring::isFinishing);
            assertEquals(fail, AppCache.times);
        }
        assertEquals(entry.getString(R.string.configing_ap3_wrong_wifi), ShadowToast.getTextOfLatestToast());
        // A fourth try after three failures opens the device list with the pl_scan_again toast and
        // resets times to 0.
        entry.findViewById(R.id.net_setting_btn).performClick();
        assertEquals(ActivityDeviceList.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(entry.getString(R.string.pl_scan_again), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppCache.times);
    }

    /** 10014: no robot waits in AP mode; the failure counts and the screen goes back. */
    @Test
    public void noRobotInApModeCountsAsAFailure() throws Exception {
        // The third device in the data file gets apMode false before StandIn restarts from the
        // changed copy.
        app.changeData(data -> data.getAsJsonArray("devices").get(2).getAsJsonObject().addProperty("apMode", false));
        wifi(true, "HomeNet");
        app.logIn("13800000001", "anna1234", 1);
        // Opened directly with the extras the Wi-Fi entry would pass.
        ActivityConfigingAP3 configuring = app.open(ActivityConfigingAP3.class, new Intent(context, ActivityConfigingAP3.class)
                .putExtra("ssid", "HomeNet").putExtra("password", "homenet-2024"));
        app.waitUntil("the 2013 failure", 5000, configuring::isFinishing);
        assertEquals(1, AppCache.times);
        assertEquals(configuring.getString(R.string.configing_ap3_no_robot), ShadowToast.getTextOfLatestToast());
    }

    /** The help icon leads to the model's connection guide, pictures per model and language. */
    @Test
    public void connectionGuideShowsTheModelsPictures() throws Exception {
        ActivityDeviceList list = app.logIn("13800000003", "cleo1234");
        // This account lists no robot, so the test waits until the help icon of the no-device view
        // is shown.
        app.waitUntil("the no-device view", 10000,
                () -> list.findViewById(R.id.devicelist_img_wenhao).isShown());
        list.findViewById(R.id.title_tv_know_connect).performClick();
        list.findViewById(R.id.devicelist_img_wenhao).performClick();
        ActivityDeviceType type = app.follow(ActivityDeviceType.class, 2000);
        // Model index 1 must select the G90 SSID suffix and the English 200s pictures.
        pick(type, 1);
        ActivityFirstConfigGuide guide = app.follow(ActivityFirstConfigGuide.class, 2000);
        assertEquals(UrlInfo.WIFI_SSID_SUFFIX_G90, UrlInfo.WIFI_SSID_SUFFIX);
        assertPictures(guide, R.drawable.help_1_200s, R.drawable.help_2_200s, R.drawable.help_4_en_200s, R.drawable.help_5_200s);
        guide.findViewById(R.id.ll_back).performClick();
        assertTrue(guide.isFinishing());

        // The language saved under UrlInfo.app_language is read by the next guide. The type screen
        // is reused, since only the guide was closed.
        SharedPreferenceUtil.saveToCache(context, "appConfigue", UrlInfo.app_language, "zh");
        pick(type, 0);
        assertPictures(app.follow(ActivityFirstConfigGuide.class, 2000),
                R.drawable.help_1, R.drawable.help_2, R.drawable.help_4, R.drawable.help_5);
    }

    private static void assertPictures(Activity guide, int first, int second, int four, int five) {
        // Image views and expected resources pair by index; getCreatedFromResId reports which
        // drawable resource each image was loaded from.
        int[] views = {R.id.img_first, R.id.img_second, R.id.img_four, R.id.img_five};
        int[] expected = {first, second, four, five};
        for (int i = 0; i < views.length; i++) {
            ImageView image = guide.findViewById(views[i]);
            assertEquals(expected[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }
}
