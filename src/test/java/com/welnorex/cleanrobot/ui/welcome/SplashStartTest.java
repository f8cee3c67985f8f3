package com.welnorex.cleanrobot.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** S1: the splash plays its logo, waits for the bridge's network, then opens login or the list. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void noSavedUserOpensLogin() {
        app.startSplash();
        ActivityWelcome welcome = app.follow(ActivityWelcome.class, 15000);
        assertTrue(NativeCaller.NetConnctStatus());
        assertTrue(!welcome.isFinishing());
    }

    @Test
    public void savedUserOpensDeviceListWithTheCloudsDevice() {
        Context context = RuntimeEnvironment.getApplication();
        // An earlier run of the app logged in and saved the user, as ActivityWelcome does.
        NativeCaller.SetNetStatus(1, "HomeNet", "");
        String[] user = new String[1];
        BridgeService.setMessageCallbackInterface((type, flags, data, src, length) -> {
            if (type == 2001) user[0] = data;
        });
        ArrayList<String> login = NativeCallerImpl.getInstance().getListParams();
        login.add("13800000001");
        login.add("anna1234");
        login.add("1012");
        NativeCallerImpl.getInstance().invokeNative(context, 2001, login);
        app.waitUntil("login reply", 5000, () -> user[0] != null);
        String info = com.google.gson.JsonParser.parseString(user[0]).getAsJsonObject().get("info").toString();
        SharedPreferenceUtil.saveToCache(context, "user_info", "user", info);

        app.startSplash();
        ActivityDeviceList list = app.follow(ActivityDeviceList.class, 15000);
        app.waitUntil("the device list from 2012", 10000,
                () -> AppDriver.visibleTexts(list).contains("Living room"));
        assertEquals(501, BridgeService.devices.get(0).getDevid());
    }
}
