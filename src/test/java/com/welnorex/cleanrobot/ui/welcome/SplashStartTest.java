package com.welnorex.cleanrobot.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.StandInReset;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash plays its logo, waits for the bridge's network, then opens login or the list. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void noSavedUserOpensLogin() {
        app.startSplash();
        ActivityWelcome welcome = app.toLogin();
        // NetConnctStatus returns StandIn.connected, which SetNetStatus sets from the network
        // type, so true means the splash passed the bridge a type other than 0.
        assertTrue(NativeCaller.NetConnctStatus());
        assertTrue(!welcome.isFinishing());
    }

    @Test
    public void savedUserOpensDeviceListWithTheCloudsDevice() {
        // An earlier run of the app logged in and saved the user; this run starts again.
        app.logIn("13800000001", "anna1234").finish();
        // Emptied so that the check below can only pass on devices loaded after the restart.
        BridgeService.devices.clear();

        app.startSplash();
        ActivityDeviceList list = app.follow(ActivityDeviceList.class, 15000);
        app.waitUntil("the device list from 2012", 10000,
                () -> AppDriver.visibleTexts(list).contains("Living room"));
        assertEquals(501, BridgeService.devices.get(0).getDevid());
    }

    @Test
    public void withoutANetworkTheSavedUserWaitsAtTheLogin() throws Exception {
        app.logIn("13800000001", "anna1234").finish();
        // The app starts again on a phone that has no network.
        StandInReset.appProcessEnds();
        Application context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Empties the started-activity queue left by the log-in, so that nextStarted sees the
        // splash's launch first.
        while (shadowOf(context).getNextStartedActivity() != null) {
        }

        app.startSplash();
        assertEquals(ActivityWelcome.class.getName(), app.nextStarted(15000).getComponent().getClassName());
        assertFalse(NativeCaller.NetConnctStatus());
    }
}
