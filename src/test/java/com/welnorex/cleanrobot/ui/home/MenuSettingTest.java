package com.welnorex.cleanrobot.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.ui.config.ActivityConfigGifGuide;
import com.welnorex.cleanrobot.ui.config.ActivityNoWifiNetSetting;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.ui.home.setting.ActivityAbout;
import com.welnorex.cleanrobot.ui.home.setting.ActivityLanguage;
import com.welnorex.cleanrobot.ui.home.setting.ActivitySupport;
import com.welnorex.cleanrobot.ui.home.setting.ActivityUserCenter;
import com.welnorex.cleanrobot.ui.home2.ActivityDeviceSetting;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D8: the settings menu of the device list; each entry opens its screen, logout (2004) the login. */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingTest {
    private AppDriver app;
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    private String opens(ActivityMenuSetting menu, int entry) {
        while (shadowOf(context).getNextStartedActivity() != null) {
            // earlier screens
        }
        menu.findViewById(entry).performClick();
        return shadowOf(context).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        ActivityDeviceList list = app.logIn("13800000001", "anna1234");
        list.findViewById(R.id.devicelist_rl_back).performClick();
        ActivityMenuSetting menu = app.follow(ActivityMenuSetting.class, 2000);

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        assertEquals(ActivityConfigGifGuide.class.getName(), opens(menu, R.id.setting_rl_network));
        wifi.setWifiEnabled(false);
        assertEquals(ActivityNoWifiNetSetting.class.getName(), opens(menu, R.id.setting_rl_network));
        assertEquals(ActivityLanguage.class.getName(), opens(menu, R.id.setting_rl_language));
        assertEquals(ActivityDeviceSetting.class.getName(), opens(menu, R.id.setting_rl_advance));
        assertEquals(ActivityUserCenter.class.getName(), opens(menu, R.id.setting_rl_user_center));
        assertEquals(ActivitySupport.class.getName(), opens(menu, R.id.setting_rl_support));
        assertEquals(ActivityAbout.class.getName(), opens(menu, R.id.setting_rl_about));

        menu.findViewById(R.id.setting_rl_logout).performClick();
        app.follow(ActivityWelcome.class, 5000);
        assertTrue(menu.isFinishing());
        assertEquals("", SharedPreferenceUtil.getFromCache(context, "user_info", "user"));
        assertFalse(NativeCaller.NetOnlinetStatus());
    }
}
