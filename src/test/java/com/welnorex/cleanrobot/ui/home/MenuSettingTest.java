/*
 * Drives the app from login through the device list into its settings menu and checks what each
 * menu entry does. Every test starts from setUp, which logs in, taps the list's back control and
 * waits for the settings screen, so the list and menu fields hold two live screens. The logout
 * tests check that both screens finish and the cached user is cleared. The entry test reads which
 * activity each tap starts. The language test stores Chinese and follows it across later screens
 * and a restart under English qualifiers.
 */
package com.welnorex.cleanrobot.ui.home;

import static com.welnorex.cleanrobot.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.webkit.WebView;

import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.BridgeHold;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.ui.config.ActivityConfigGifGuide;
import com.welnorex.cleanrobot.ui.config.ActivityNoWifiNetSetting;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.ui.home.setting.ActivityAbout;
import com.welnorex.cleanrobot.ui.home.setting.ActivityLanguage;
import com.welnorex.cleanrobot.ui.home.setting.ActivitySupport;
import com.welnorex.cleanrobot.ui.home.setting.ActivityUserCenter;
import com.welnorex.cleanrobot.ui.home2.ActivityDeviceSetting;
import com.welnorex.cleanrobot.ui.login.ActivityPrivacyPolicy;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings menu of the device list: its entries, logout and language. */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingTest {
    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Kept so the logout tests can check that the list finishes as well as the menu, not only the
     * screen the tap came from.
     */
    private ActivityDeviceList list;
    private ActivityMenuSetting menu;

    @Before
    public void setUp() throws Exception {
        list = app.logIn("13800000001", "anna1234");
        list.findViewById(R.id.devicelist_rl_back).performClick();
        // follow waits, within a bound of 5000, for the settings screen to start and hands back
        // its instance, which the tests then click on directly.
        menu = app.follow(ActivityMenuSetting.class, 5000);
    }

    @Test
    public void logoutOpensTheLoginAndClosesTheOtherScreens() {
        menu.findViewById(R.id.setting_rl_logout).performClick();
        app.follow(ActivityWelcome.class, 5000);
        assertTrue(menu.isFinishing());
        assertTrue(list.isFinishing());
        // Logout must leave the "user" entry of the "user_info" cache empty and the native online
        // status false, so a later start does not act as logged in.
        assertEquals("", SharedPreferenceUtil.getFromCache(menu, "user_info", "user"));
        assertFalse(NativeCaller.NetOnlinetStatus());
    }

    @Test
    public void logoutFollowsItsOwnAnswerWhenAnotherArrivesFirst() throws Exception {
        menu.findViewById(R.id.setting_rl_logout).performClick();
        // Awaiting drained first puts the injected answer after the logout request has gone out,
        // and inside the hold below it comes before the app handles the logout's own answer.
        BridgeHold.drained();
        // Before the app acts on the logout's answer, a failed answer to another request arrives.
        BridgeHold.during(() -> {
            // A failed answer with cmdId 3022 and result 10014 is fed straight into
            // BridgeService.onNativeMessage, and app.step lets the app handle it while the hold is
            // in place; the logout must still end on the welcome screen, so this answer must not
            // be taken as the logout's.
            BridgeService.onNativeMessage(3022, 0, "{\"cmdId\":3022,\"result\":10014,\"errstr\":\"error 10014\",\"info\":{}}", null, 0);
            app.step();
            return null;
        });
        app.follow(ActivityWelcome.class, 5000);
        assertTrue(menu.isFinishing());
        assertTrue(list.isFinishing());
    }

    /**
     * Returns the class name of the activity this one tap starts; if the tap starts nothing,
     * getNextStartedActivity returns null and the call fails with a NullPointerException.
     */
    private String opens(int entry) {
        Application context = RuntimeEnvironment.getApplication();
        // Each call removes one recorded start, so the loop empties the record and the name read
        // after the click belongs to this tap rather than to the menu or an earlier entry.
        while (shadowOf(context).getNextStartedActivity() != null) {
            // earlier screens
        }
        menu.findViewById(entry).performClick();
        return shadowOf(context).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        // The network entry chooses its screen by Wi-Fi state: enabled gives the GIF guide, while
        // disabled and still enabling both give the no-Wi-Fi screen.
        WifiManager wifi = (WifiManager) menu.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        assertEquals(ActivityConfigGifGuide.class.getName(), opens(R.id.setting_rl_network));
        wifi.setWifiEnabled(false);
        assertEquals(ActivityNoWifiNetSetting.class.getName(), opens(R.id.setting_rl_network));
        // Wi-Fi still switching on: not yet usable for adding a robot.
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLING);
        assertEquals(ActivityNoWifiNetSetting.class.getName(), opens(R.id.setting_rl_network));
        assertEquals(ActivityLanguage.class.getName(), opens(R.id.setting_rl_language));
        assertEquals(ActivityDeviceSetting.class.getName(), opens(R.id.setting_rl_advance));
        assertEquals(ActivityUserCenter.class.getName(), opens(R.id.setting_rl_user_center));
        assertEquals(ActivitySupport.class.getName(), opens(R.id.setting_rl_support));
        assertEquals(ActivityAbout.class.getName(), opens(R.id.setting_rl_about));
    }

    @Test
    public void chineseIsStoredAndShownOnTheScreensThatFollow() {
        menu.findViewById(R.id.setting_rl_language).performClick();
        ActivityLanguage language = app.follow(ActivityLanguage.class, 5000);
        // Chinese is clickable only while it is not the current language, so this checks the
        // starting state before the tap.
        assertTrue("English is the current language", language.findViewById(R.id.setting_tv_chinese).isClickable());
        language.findViewById(R.id.setting_tv_chinese).performClick();
        // The choice is stored as "zh" under "language" in the "appConfigue" preferences, and the
        // language screen redraws its own title at once.
        assertEquals("zh", SharedPreferenceUtil.getFromCache(language, "appConfigue", "language"));
        assertEquals("语言", text(language, R.id.language_tv_title));

        language.findViewById(R.id.setting_language_ll_back).performClick();
        app.returnTo(menu);
        // The menu was already open before the change, so its Chinese title shows that screens
        // further back in the stack follow the new language too.
        assertEquals("设置", text(menu, R.id.set_tv_title));
        menu.findViewById(R.id.setting_rl_user_center).performClick();
        ActivityUserCenter centre = app.follow(ActivityUserCenter.class, 5000);
        assertTrue(AppDriver.visibleTexts(centre).contains("用户中心"));
        // Finishing the centre by hand lets the next click go to the menu again without a back
        // step.
        centre.finish();
        menu.findViewById(R.id.setting_rl_about).performClick();
        app.follow(ActivityAbout.class, 5000).findViewById(R.id.adout_rl_app_privacy).performClick();
        WebView page = app.follow(ActivityPrivacyPolicy.class, 5000).findViewById(R.id.web_view);
        // The privacy page is reached through About and loads a local asset, which shows the
        // Chinese setting also reaches screens opened from deeper screens.
        assertEquals("file:///android_asset/protocol/userPrivacy.html", shadowOf(page).getLastLoadedUrl());

        // The next start of the app, in a phone set to English, keeps the language.
        app.close();
        // Asserting "Enter" first proves the resources now resolve to English, so the "进入" awaited
        // below can only come from the stored choice.
        RuntimeEnvironment.setQualifiers("en");
        assertEquals("Enter", RuntimeEnvironment.getApplication().getString(R.string.go_to_home));
        app.startSplash();
        // The bound is larger here because this start runs from the splash through automatic login
        // to the list.
        ActivityDeviceList again = app.follow(ActivityDeviceList.class, 15000);
        app.waitUntil("Chinese on the device list", 5000,
                () -> AppDriver.visibleTexts(again).contains(again.getString(R.string.go_to_home))
                        && again.getString(R.string.go_to_home).equals("进入"));
    }
}
