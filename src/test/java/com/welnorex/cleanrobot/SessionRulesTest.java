/*
 * Four cases in which OtherPhone changes StandIn's cloud or robot state while the app under test
 * is logged in or closed. Each then checks the app's reaction: a dialog is confirmed, the screen
 * it returns to is followed, and the cached user reads as an empty string. confirm() polls until
 * the latest dialog is showing and holds the expected button, then taps it. The AppDriver rule
 * starts each case as a fresh install.
 */
package com.welnorex.cleanrobot;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import com.welnorex.cleanrobot.nativecaller.OtherPhone;
import com.welnorex.cleanrobot.nativecaller.StandInReset;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.ui.home.ActivityHomeNew2;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The session rules every screen follows when the account or the robot is used elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /** Waits for the dialog that holds the given button, and taps it. */
    private void confirm(int button) {
        // Waits for a showing dialog that contains this button; an earlier dialog without the
        // button does not count.
        app.waitUntil("a dialog with its button", 10000, () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && latest.findViewById(button) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static String savedUser(Activity screen) {
        // The user entry of the user_info cache, which the tests expect to be empty once the
        // session ends.
        return SharedPreferenceUtil.getFromCache(screen, "user_info", "user");
    }

    @Test
    public void aLoginOnAnotherPhoneKicksThisOneOutToTheLogin() {
        ActivityDeviceList list = app.logIn("13800000001", "anna1234");
        OtherPhone.logIn("13800000001", "anna1234");
        confirm(R.id.dialog_cp_btn_kik);
        app.follow(ActivityWelcome.class, 5000);
        assertEquals("", savedUser(list));
    }

    @Test
    public void kickedOutWhileTheAppWasClosedIsToldAtTheNextStart() throws Exception {
        // The screen is finished, the driver closed and the process ended, so only what the app
        // saved remains for the next start.
        app.logIn("13800000001", "anna1234").finish();
        app.close();
        StandInReset.appProcessEnds();
        OtherPhone.logIn("anna@example.com", "anna1234");

        app.startSplash();
        ActivityDeviceList list = app.follow(ActivityDeviceList.class, 15000);
        confirm(R.id.dialog_cp_btn_kik);
        app.follow(ActivityWelcome.class, 5000);
        assertEquals("", savedUser(list));
    }

    @Test
    public void aSessionTheCloudEndedLeadsBackToTheLogin() {
        app.logIn("13800000001", "anna1234").finish();
        // Type 5 sends the code by SMS; codeSentTo then reads it from StandIn's log.
        OtherPhone.askResetCode("13800000001", 5);
        OtherPhone.resetPassword("13800000001", app.codeSentTo("13800000001"), "anna-new-1");

        app.startSplash();
        ActivityDeviceList list = app.follow(ActivityDeviceList.class, 15000);
        app.follow(ActivityWelcome.class, 5000);
        // The latest toast must be the expired-login text.
        assertEquals(list.getString(R.string.expired_login_again), ShadowToast.getTextOfLatestToast());
        assertEquals("", savedUser(list));
    }

    @Test
    public void theRobotTakenByAnotherUserSendsThisAppBackToTheDeviceList() {
        ActivityDeviceList list = app.logIn("13800000001", "anna1234");
        app.waitUntil("the robot in the list", 10000, () -> AppDriver.visibleTexts(list).contains("Living room"));
        list.findViewById(R.id.devicelist_btn_in_or_howto_connect).performClick();
        app.follow(ActivityHomeNew2.class, 5000);
        // Twenty steps, one second of looper time, let the home screen settle before the robot is
        // taken.
        for (int i = 0; i < 20; i++) app.step();

        // User 1002 takes robot 501 from another phone; the app must show a dialog and go back to
        // the device list.
        OtherPhone.takeRobot(1002, 501);
        confirm(R.id.dialog_cp_btn_sure);
        app.follow(ActivityDeviceList.class, 5000);
    }
}
