/*
 * Exercises both pages of the login screen's ViewPager: page 0 takes account and password, and
 * page 1 takes account and code. setUp opens the login screen and accepts the consent dialog
 * first. tick and codePage are the shared helpers for the agreement boxes and for switching pages.
 * A successful login is shown by following to ActivityDeviceList and by the values left in the
 * shared-preference caches. Refusals show as toasts for checks made on the phone and as awaited
 * tips for answers from the cloud.
 */
package com.welnorex.cleanrobot.ui.login;

import static com.welnorex.cleanrobot.AppDriver.submitLogin;
import static com.welnorex.cleanrobot.AppDriver.tip;
import static com.welnorex.cleanrobot.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in by password and by a code the cloud sends, on the two pages of the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final AppDriver app = new AppDriver();
    private ActivityWelcome welcome;

    @Before
    public void setUp() throws Exception {
        welcome = app.toLogin();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.dialog_positive_button).performClick();
    }

    private void tick(int id) {
        CheckBox agree = welcome.findViewById(id);
        // Clicking toggles the box, so it is clicked only when unticked.
        if (!agree.isChecked()) agree.performClick();
    }

    private void codePage() {
        ((ViewPager) welcome.findViewById(R.id.vp_2)).setCurrentItem(1);
        // The step lets the pager settle on the code page before its fields are used.
        app.step();
    }

    @Test
    public void passwordLoginOpensTheDeviceListAndStoresTheAccount() {
        submitLogin(welcome, "13800000001", "anna1234");
        app.follow(ActivityDeviceList.class, 10000);
        assertTrue(welcome.isFinishing());
        // The stored uid, mobile and email show the login wrote the whole profile, even though
        // only the mobile was typed.
        assertEquals(1001, SharedPreferenceUtil.getFromCache(welcome, "user_info", "uid", -1));
        assertEquals("13800000001", SharedPreferenceUtil.getFromCache(welcome, "appConfigue", "mobile"));
        assertEquals("anna@example.com", SharedPreferenceUtil.getFromCache(welcome, "appConfigue", "email"));
    }

    @Test
    public void wrongPasswordAndUnknownAccountShowTheirTipsUntilTheNextEdit() {
        tick(R.id.frag_psw_cb_protocol);
        type(welcome, R.id.frag_psw_edt_account, "13800000001");
        type(welcome, R.id.frag_psw_edt_psw, "wrong-password");
        welcome.findViewById(R.id.frag_psw_btn_login).performClick();
        app.waitForTip(welcome, R.id.frag_psw_error, R.string.error_psw);

        type(welcome, R.id.frag_psw_edt_account, "13899999999");
        // Editing the account clears the previous tip at once, before any new request.
        assertEquals("", tip(welcome, R.id.frag_psw_error));
        welcome.findViewById(R.id.frag_psw_btn_login).performClick();
        app.waitForTip(welcome, R.id.frag_psw_error, R.string.user_not_exists);
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void theLoginPagesCheckTheInputBeforeSendingIt() {
        assertFalse(welcome.findViewById(R.id.frag_psw_btn_login).isEnabled());
        type(welcome, R.id.frag_psw_edt_account, "13800000001");
        type(welcome, R.id.frag_psw_edt_psw, "anna1234");
        // Account and password alone are not enough to enable the button.
        assertFalse("login needs the agreement ticked", welcome.findViewById(R.id.frag_psw_btn_login).isEnabled());
        tick(R.id.frag_psw_cb_protocol);

        // Each case holds an account, a password and the expected toast. The account doubles as
        // the assertion message, so a failure names its case. A lone space counts as no account.
        String[][] cases = {
                {" ", "anna1234", welcome.getString(R.string.account_not_null)},
                {"anna@example", "anna1234", welcome.getString(R.string.input_correct_email)},
                {"1380000", "anna1234", welcome.getString(R.string.input_correct_number)},
                {"13800000001", "anna", welcome.getString(R.string.psw_length)},
        };
        for (String[] c : cases) {
            type(welcome, R.id.frag_psw_edt_account, c[0]);
            type(welcome, R.id.frag_psw_edt_psw, c[1]);
            welcome.findViewById(R.id.frag_psw_btn_login).performClick();
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
        }

        codePage();
        type(welcome, R.id.frag_code_edt_account, "");
        welcome.findViewById(R.id.frag_code_tv_get_code).performClick();
        assertEquals(welcome.getString(R.string.account_not_null), ShadowToast.getTextOfLatestToast());
        // Ten steps give any pending work time to run, and the screen must still be open
        // afterwards.
        for (int i = 0; i < 10; i++) app.step();
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void codeLoginWithTheCodeSentToTheMobileOpensTheDeviceList() {
        type(welcome, R.id.frag_psw_edt_account, "13800000002");
        codePage();
        EditText account = welcome.findViewById(R.id.frag_code_edt_account);
        // The account typed on the password page is carried over to the code page.
        assertEquals("the account is carried over", "13800000002", account.getText().toString());
        TextView getCode = welcome.findViewById(R.id.frag_code_tv_get_code);
        getCode.performClick();
        String code = app.codeSentTo("13800000002");
        app.step();
        // After one step the button text ends with the resend wording, so the countdown has
        // started.
        assertTrue(getCode.getText().toString().endsWith(welcome.getString(R.string.get_code_again)));

        type(welcome, R.id.frag_code_edt_code, code);
        tick(R.id.frag_code_cb_protocol);
        welcome.findViewById(R.id.frag_code_btn_login).performClick();
        app.follow(ActivityDeviceList.class, 10000);
        // A uid other than the password test's shows that a second account logged in.
        assertEquals(1002, SharedPreferenceUtil.getFromCache(welcome, "user_info", "uid", -1));
    }

    @Test
    public void aCodeNotAskedForOrMistypedShowsItsTip() {
        codePage();
        tick(R.id.frag_code_cb_protocol);
        type(welcome, R.id.frag_code_edt_account, "cleo@example.com");
        type(welcome, R.id.frag_code_edt_code, "123456");
        welcome.findViewById(R.id.frag_code_btn_login).performClick();
        // A code typed before any was requested gets the not-exist tip.
        app.waitForTip(welcome, R.id.frag_code_error, R.string.error_code_not_exist);

        welcome.findViewById(R.id.frag_code_tv_get_code).performClick();
        String code = app.codeSentTo("cleo@example.com");
        // Chooses a code that always differs from the one sent, so the refusal is for a wrong code
        // rather than a missing one.
        type(welcome, R.id.frag_code_edt_code, code.equals("000000") ? "000001" : "000000");
        welcome.findViewById(R.id.frag_code_btn_login).performClick();
        app.waitForTip(welcome, R.id.frag_code_error, R.string.error_code_input_again);
        assertFalse(welcome.isFinishing());
    }
}
