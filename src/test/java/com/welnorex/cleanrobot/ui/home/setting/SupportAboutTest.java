/*
 * Opens the support and about screens from the settings menu reached in setUp and checks the
 * intents their entries start. The call entry first asks for the phone permission; only with it
 * granted does a tap show the call dialog, whose button starts the call, while the mail entry
 * starts its intent at once. The second test delivers the grant through onRequestPermissionsResult
 * and then has Robolectric refuse intents no activity can take, checking the screen survives. The
 * about test reads the version and the intent or screen behind each of its four links.
 */
package com.welnorex.cleanrobot.ui.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.home.ActivityMenuSetting;
import com.welnorex.cleanrobot.ui.login.ActivityPrivacyPolicy;
import com.welnorex.cleanrobot.ui.login.ActivityProtocol;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Support (a confirmed call, a mail) and about (version and links), from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class SupportAboutTest {
    @Rule
    public final AppDriver app = new AppDriver();
    private ActivityMenuSetting menu;

    @Before
    public void setUp() throws Exception {
        app.logIn("13800000001", "anna1234").findViewById(R.id.devicelist_rl_back).performClick();
        menu = app.follow(ActivityMenuSetting.class, 5000);
    }

    @Test
    public void supportCallsAfterPermissionAndConfirmationAndWritesMail() {
        menu.findViewById(R.id.setting_rl_support).performClick();
        ActivitySupport support = app.follow(ActivitySupport.class, 5000);
        support.findViewById(R.id.support_rl_mobile).performClick();
        // Without the permission, the first tap only requests CALL_PHONE and shows no dialog.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(support).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(support.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission granted, the same tap now shows the call dialog, whose button starts
        // the call.
        support.findViewById(R.id.support_rl_mobile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_phone_btn_call).performClick();
        // nextStarted waits within 1000 for the next started intent and returns it.
        Intent call = app.nextStarted(1000);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number comes from the phone_number string with a "tel:" prefix.
        assertEquals("tel:" + support.getString(R.string.phone_number), call.getDataString());

        support.findViewById(R.id.support_rl_mail).performClick();
        Intent mail = app.nextStarted(1000);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:service@support.example", mail.getDataString());
    }

    /** A grant in the system prompt opens the call dialog; a tablet with no dialer or mail app stays put. */
    @Test
    public void theGrantOpensTheCallDialogAndNoAppToTakeItKeepsTheScreen() {
        menu.findViewById(R.id.setting_rl_support).performClick();
        ActivitySupport support = app.follow(ActivitySupport.class, 5000);
        support.findViewById(R.id.support_rl_mobile).performClick();
        shadowOf(support.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant arrives as onRequestPermissionsResult with request code 1 and
        // PERMISSION_GRANTED; the call dialog must then be showing without a second tap.
        support.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call.isShowing());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, as on a device with no dialer or mail app; both taps must leave the
        // screen open.
        shadowOf(support.getApplication()).checkActivities(true);
        call.findViewById(R.id.dialog_phone_btn_call).performClick();
        support.findViewById(R.id.support_rl_mail).performClick();
        assertFalse(support.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsLinks() {
        menu.findViewById(R.id.setting_rl_about).performClick();
        ActivityAbout about = app.follow(ActivityAbout.class, 5000);
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.about_tv_version)).getText().toString());

        about.findViewById(R.id.about_layout_com).performClick();
        Intent website = app.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        // The website entry opens the address in the website string through ACTION_VIEW.
        assertEquals(about.getString(R.string.website), website.getDataString());
        about.findViewById(R.id.about_layout_server).performClick();
        // The server and privacy entries open the app's own protocol and privacy screens rather
        // than outside intents.
        app.follow(ActivityProtocol.class, 1000);
        about.findViewById(R.id.adout_rl_app_privacy).performClick();
        app.follow(ActivityPrivacyPolicy.class, 1000);
        about.findViewById(R.id.adout_rl_app_update).performClick();
        Intent store = app.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update entry opens a store page for this app's package through ACTION_VIEW.
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.welnorex.cleanrobot", store.getDataString());
    }
}
