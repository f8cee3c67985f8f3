/*
 * Walks password recovery from the login screen through ActivityFindPsd, ActivityFindPswSendCode
 * and ActivityReset, with codes read back through codeSentTo. setUp accepts the dialog the login
 * screen opens with, so every test starts on a usable login page. askForCode and enterCode chain
 * the screens with follow, and each returns the screen the next step acts on. Checks made before
 * any request are read at once, while answers from the cloud are awaited with waitForTip.
 */
package com.welnorex.cleanrobot.ui.login;

import static com.welnorex.cleanrobot.AppDriver.click;
import static com.welnorex.cleanrobot.AppDriver.tip;
import static com.welnorex.cleanrobot.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Forgot password: the account, a code sent to it, a new password; then only the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {
    @Rule
    public final AppDriver app = new AppDriver();
    private ActivityWelcome welcome;

    @Before
    public void setUp() throws Exception {
        welcome = app.toLogin();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
    }

    /** Login screen → find password with the account typed there → the code screen. */
    private ActivityFindPswSendCode askForCode(String account) {
        type(welcome, R.id.frag_psw_edt_account, account);
        welcome.findViewById(R.id.frag_psw_tv_forget).performClick();
        ActivityFindPsd find = app.follow(ActivityFindPsd.class, 5000);
        // The recovery screen must arrive pre-filled with the account typed on the login page.
        assertEquals(account, ((EditText) find.findViewById(R.id.login_find_psw_edt_account)).getText().toString());
        click(find, R.id.find_psw_btn_next);
        return app.follow(ActivityFindPswSendCode.class, 5000);
    }

    private ActivityReset enterCode(ActivityFindPswSendCode sendCode, String code) {
        // The code goes to the screen askForCode returned, and next leads to the reset screen.
        type(sendCode, R.id.find_psw_edt_code, code);
        click(sendCode, R.id.find_psw_btn_next);
        return app.follow(ActivityReset.class, 5000);
    }

    private void logIn(ActivityWelcome screen, String account, String password) {
        type(screen, R.id.frag_psw_edt_account, account);
        type(screen, R.id.frag_psw_edt_psw, password);
        CheckBox agree = screen.findViewById(R.id.frag_psw_cb_protocol);
        // performClick toggles the box, so it is clicked only when unticked; clicking a ticked box
        // would clear the agreement.
        if (!agree.isChecked()) agree.performClick();
        screen.findViewById(R.id.frag_psw_btn_login).performClick();
    }

    @Test
    public void theNewPasswordLogsInAndTheOldOneNoLonger() {
        ActivityFindPswSendCode sendCode = askForCode("13800000003");
        String code = app.codeSentTo("13800000003");
        // One step lets the countdown start, after which the button text ends with the resend
        // wording.
        app.step();
        TextView again = sendCode.findViewById(R.id.login_find_psw_txt_get_find_psw);
        assertTrue("countdown", again.getText().toString().endsWith(sendCode.getString(R.string.get_code_again)));

        ActivityReset reset = enterCode(sendCode, code);
        type(reset, R.id.reset_login_psw_edt_psw, "cleo-new-1");
        type(reset, R.id.reset_login_psw_edt_psw_again, "cleo-new-1");
        click(reset, R.id.reset_fragment_psw_btn_login);
        // The wait keys on the confirm button, because the latest dialog may still be an older one
        // without it.
        app.waitUntil("the success dialog", 5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm) != null);
        assertEquals(reset.getString(R.string.reset_psw_success), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();

        ActivityWelcome login = app.follow(ActivityWelcome.class, 5000);
        // The account's old password now gets the wrong-password tip.
        logIn(login, "13800000003", "cleo1234");
        app.waitForTip(login, R.id.frag_psw_error, R.string.error_psw);
        logIn(login, "13800000003", "cleo-new-1");
        // The new password gets through to the device list.
        app.follow(ActivityDeviceList.class, 10000);
    }

    @Test
    public void theAccountIsCheckedBeforeACodeIsSent() {
        welcome.findViewById(R.id.frag_psw_tv_forget).performClick();
        ActivityFindPsd find = app.follow(ActivityFindPsd.class, 5000);
        // With the account empty, the next button stays disabled, so the empty check is reached
        // through the get-code link instead.
        assertFalse(find.findViewById(R.id.find_psw_btn_next).isEnabled());
        find.findViewById(R.id.login_find_psw_txt_get_find_psw).performClick();
        assertEquals(find.getString(R.string.account_not_null), ShadowToast.getTextOfLatestToast());

        // An address without a domain ending fails the email check, and a nine-digit number fails
        // the number check. Both show as toasts before anything is sent.
        type(find, R.id.login_find_psw_edt_account, "anna@example");
        click(find, R.id.find_psw_btn_next);
        assertEquals(find.getString(R.string.input_correct_email), ShadowToast.getTextOfLatestToast());
        type(find, R.id.login_find_psw_edt_account, "123456789");
        click(find, R.id.find_psw_btn_next);
        assertEquals(find.getString(R.string.input_correct_number), ShadowToast.getTextOfLatestToast());

        type(find, R.id.login_find_psw_edt_account, "13899999999");
        click(find, R.id.find_psw_btn_next);
        // A well-formed number without an account is refused only when the cloud answers, hence
        // the wait.
        app.waitForTip(find, R.id.find_psw_error, R.string.user_not_exists);
    }

    @Test
    public void theNewPasswordsMustMatchAndTheCodeMustBeTheOneSent() {
        ActivityFindPswSendCode sendCode = askForCode("ben@example.com");
        String code = app.codeSentTo("ben@example.com");
        // Picks a code that always differs from the one sent: 000001 when the sent code is 000000,
        // and 000000 otherwise.
        ActivityReset reset = enterCode(sendCode, code.equals("000000") ? "000001" : "000000");

        EditText password = reset.findViewById(R.id.reset_login_psw_edt_psw);
        type(reset, R.id.reset_login_psw_edt_psw, "ben");
        // Moving focus from the password field to the repeat field runs the length check on the
        // three-character password.
        password.requestFocus();
        reset.findViewById(R.id.reset_login_psw_edt_psw_again).requestFocus();
        assertEquals(reset.getString(R.string.psw_length), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.reset_login_psw_edt_psw_again, "ben-new-1");
        // The button stays disabled while the first password is too short, even with the repeat
        // field filled.
        assertFalse(reset.findViewById(R.id.reset_fragment_psw_btn_login).isEnabled());

        type(reset, R.id.reset_login_psw_edt_psw, "ben-new-2");
        click(reset, R.id.reset_fragment_psw_btn_login);
        // A mismatch is read without waiting, so it is caught on the phone before any request.
        assertEquals(reset.getString(R.string.new_psw_error), tip(reset, R.id.reset_psw_error));

        type(reset, R.id.reset_login_psw_edt_psw, "ben-new-1");
        click(reset, R.id.reset_fragment_psw_btn_login);
        // With matching passwords the request goes out and the wrong code is refused, so the reset
        // screen stays open.
        app.waitForTip(reset, R.id.reset_psw_error, R.string.error_code_input_again);
        assertFalse(reset.isFinishing());
    }
}
