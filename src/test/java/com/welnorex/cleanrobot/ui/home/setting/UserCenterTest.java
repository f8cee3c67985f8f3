/*
 * Reaches the user centre from the device list and settings menu in setUp, then checks the account
 * shown there and the actions that change what the server keeps. A password change is confirmed by
 * logging in again: the old password must fail with the wrong-password tip and the new one must
 * reach the device list. Other tests check the change form's local rules, e-mail unbind and bind
 * with the code read back through app.codeSentTo, and that a deleted account is refused as not
 * existing. passwordScreen and confirmWarning are shared steps.
 */
package com.welnorex.cleanrobot.ui.home.setting;

import static com.welnorex.cleanrobot.AppDriver.click;
import static com.welnorex.cleanrobot.AppDriver.submitLogin;
import static com.welnorex.cleanrobot.AppDriver.text;
import static com.welnorex.cleanrobot.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.ui.home.ActivityMenuSetting;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user centre shows the account; password change, e-mail bind and unbind, account deletion. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    @Rule
    public final AppDriver app = new AppDriver();
    private ActivityUserCenter centre;

    @Before
    public void setUp() throws Exception {
        ActivityDeviceList list = app.logIn("13800000001", "anna1234");
        list.findViewById(R.id.devicelist_rl_back).performClick();
        app.follow(ActivityMenuSetting.class, 5000).findViewById(R.id.setting_rl_user_center).performClick();
        centre = app.follow(ActivityUserCenter.class, 5000);
    }

    private ActivityUserCenterPswSetting passwordScreen() {
        centre.findViewById(R.id.center_rl_change_psw).performClick();
        return app.follow(ActivityUserCenterPswSetting.class, 5000);
    }

    /**
     * Presses the confirm button of whichever dialog showed last; the e-mail unbind and the
     * account deletion both use it.
     */
    private void confirmWarning() {
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.dialog_cp_btn_sure_email_warn).performClick();
    }

    @Test
    public void theCentreShowsTheAccountAndAChangedPasswordIsTheOneThatLogsIn() {
        // center_nichen shows the phone number used to log in.
        assertEquals("13800000001", text(centre, R.id.center_nichen));
        assertEquals("anna@example.com", text(centre, R.id.center_mail_name));

        ActivityUserCenterPswSetting password = passwordScreen();
        // On this screen wifi_device_et_ssid takes the old password, wifi_device_et_new_psw the
        // new one and setting_et_new_psw_again its repeat.
        type(password, R.id.wifi_device_et_ssid, "anna1234");
        type(password, R.id.wifi_device_et_new_psw, "anna-new-1");
        type(password, R.id.setting_et_new_psw_again, "anna-new-1");
        click(password, R.id.net_setting_btn);
        // A successful change logs out to the welcome screen with a success toast.
        ActivityWelcome login = app.follow(ActivityWelcome.class, 5000);
        assertEquals(password.getString(R.string.update_psw_success), ShadowToast.getTextOfLatestToast());

        submitLogin(login, "13800000001", "anna1234");
        // The old password is now refused with the wrong-password tip.
        app.waitForTip(login, R.id.frag_psw_error, R.string.error_psw);
        submitLogin(login, "13800000001", "anna-new-1");
        app.follow(ActivityDeviceList.class, 10000);
    }

    @Test
    public void aPasswordChangeNeedsTheRightOldPasswordAndTwoMatchingNewOnes() {
        ActivityUserCenterPswSetting password = passwordScreen();
        type(password, R.id.wifi_device_et_ssid, "anna1234");
        type(password, R.id.wifi_device_et_new_psw, "anna");
        password.findViewById(R.id.wifi_device_et_new_psw).requestFocus();
        // Moving focus away from the new-password field runs its length check, so a four-character
        // password shows the psw_length toast.
        password.findViewById(R.id.setting_et_new_psw_again).requestFocus();
        assertEquals(password.getString(R.string.psw_length), ShadowToast.getTextOfLatestToast());
        type(password, R.id.setting_et_new_psw_again, "anna-new-1");
        // The button stays disabled while the new password is too short, even though the repeat is
        // long enough.
        assertFalse(password.findViewById(R.id.net_setting_btn).isEnabled());

        type(password, R.id.wifi_device_et_new_psw, "anna-new-2");
        click(password, R.id.net_setting_btn);
        // Two long but different new passwords are refused on the screen with new_psw_error.
        assertEquals(password.getString(R.string.new_psw_error), text(password, R.id.change_psw_error));

        type(password, R.id.wifi_device_et_ssid, "not-annas");
        type(password, R.id.wifi_device_et_new_psw, "anna-new-1");
        click(password, R.id.net_setting_btn);
        // A wrong old password is judged by the server, so its tip arrives later and is polled;
        // the screen stays open.
        app.waitUntil("the old-password tip", 5000,
                () -> text(password, R.id.change_psw_error).equals(password.getString(R.string.old_psw_error)));
        assertEquals(View.VISIBLE, password.findViewById(R.id.change_psw_error).getVisibility());
        assertFalse(password.isFinishing());
    }

    /** The button needs all three fields long enough, whichever of them is typed last. */
    @Test
    public void theChangeButtonFollowsAllThreeFields() {
        ActivityUserCenterPswSetting password = passwordScreen();
        View change = password.findViewById(R.id.net_setting_btn);
        type(password, R.id.wifi_device_et_ssid, "anna1234");
        type(password, R.id.setting_et_new_psw_again, "anna-new-1");
        type(password, R.id.wifi_device_et_new_psw, "anna-new-1");
        // The button enables once the last field is typed, so the check reruns on a change to any
        // of the three.
        assertTrue(change.isEnabled());

        type(password, R.id.wifi_device_et_ssid, "ann");
        type(password, R.id.wifi_device_et_new_psw, "anna-new-2");
        // A three-character old password disables the button, though both new fields are long
        // enough.
        assertFalse(change.isEnabled());
        type(password, R.id.wifi_device_et_new_psw, "anna");
        type(password, R.id.wifi_device_et_ssid, "anna1234");
        // Fixing the old password does not help while the new one is back to four characters.
        assertFalse(change.isEnabled());
    }

    @Test
    public void anUnboundEmailCanBeBoundWithTheCodeSentToIt() {
        // With an e-mail bound, the row first warns; confirming unbinds the address, and the
        // centre then shows the not-bound text.
        centre.findViewById(R.id.center_rl_bangding_mail).performClick();
        confirmWarning();
        app.waitUntil("the e-mail unbound", 5000,
                () -> text(centre, R.id.center_mail_name).equals(centre.getString(R.string.home_email_not_bound)));

        centre.findViewById(R.id.center_rl_bangding_mail).performClick();
        ActivityUserCenterBingdEmail bind = app.follow(ActivityUserCenterBingdEmail.class, 5000);
        type(bind, R.id.bind_edt_email, "anna");
        // A bare name keeps the code button disabled.
        assertFalse(bind.findViewById(R.id.btn_get_code).isEnabled());
        type(bind, R.id.bind_edt_email, "anna.home");
        click(bind, R.id.btn_get_code);
        // A name with a dot but no @ enables the button, yet the tap is refused with the
        // correct_emial toast.
        assertEquals(bind.getString(R.string.correct_emial), ShadowToast.getTextOfLatestToast());
        type(bind, R.id.bind_edt_email, "anna.home@example.com");
        click(bind, R.id.btn_get_code);
        ActivityUserCenterBingdEmailCode code = app.follow(ActivityUserCenterBingdEmailCode.class, 5000);
        // The code the server sent to that address is typed in and submitted.
        type(code, R.id.yifasong_email, app.codeSentTo("anna.home@example.com"));
        click(code, R.id.btn_get_code);
        // Ten steps give the bind's answer time to be handled before the screens are left.
        for (int i = 0; i < 10; i++) app.step();

        code.findViewById(R.id.ll_back).performClick();
        bind.findViewById(R.id.ll_back).performClick();
        // Back through both bind screens to the centre, which must then show the new address.
        app.returnTo(centre);
        app.waitUntil("the new e-mail", 5000, () -> text(centre, R.id.center_mail_name).equals("anna.home@example.com"));
    }

    @Test
    public void aDeletedAccountCannotLogInAgain() {
        centre.findViewById(R.id.center_rl_delete_account).performClick();
        // The delete row first shows a confirm dialog with the delete_account_tip text.
        assertEquals(centre.getString(R.string.delete_account_tip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cp_tv_msg)).getText().toString());
        confirmWarning();
        ActivityWelcome login = app.follow(ActivityWelcome.class, 5000);
        submitLogin(login, "13800000001", "anna1234");
        // After deletion the same phone number and password are refused with the user_not_exists
        // tip.
        app.waitForTip(login, R.id.frag_psw_error, R.string.user_not_exists);
    }
}
