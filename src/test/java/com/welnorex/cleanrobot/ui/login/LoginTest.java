package com.welnorex.cleanrobot.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

/** S4, S5: log in by password and by a code the cloud sends, on the two pages of the login screen. */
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

    private void type(int id, String text) {
        ((EditText) welcome.findViewById(id)).setText(text);
    }

    private void tick(int id) {
        CheckBox agree = welcome.findViewById(id);
        if (!agree.isChecked()) agree.performClick();
    }

    private String tip(int container) {
        RelativeLayout tips = welcome.findViewById(container);
        return tips.getChildCount() == 0 ? "" : ((TextView) tips.getChildAt(0)).getText().toString();
    }

    private void waitForTip(int container, int text) {
        app.waitUntil("tip " + welcome.getString(text), 5000, () -> tip(container).equals(welcome.getString(text)));
    }

    private void codePage() {
        ((ViewPager) welcome.findViewById(R.id.vp_2)).setCurrentItem(1);
        app.step();
    }

    @Test
    public void passwordLoginOpensTheDeviceListAndStoresTheAccount() {
        type(R.id.frag_psw_edt_account, "13800000001");
        type(R.id.frag_psw_edt_psw, "anna1234");
        tick(R.id.frag_psw_cb_protocol);
        welcome.findViewById(R.id.frag_psw_btn_login).performClick();

        app.follow(ActivityDeviceList.class, 10000);
        assertTrue(welcome.isFinishing());
        assertEquals(1001, SharedPreferenceUtil.getFromCache(welcome, "user_info", "uid", -1));
        assertEquals("13800000001", SharedPreferenceUtil.getFromCache(welcome, "appConfigue", "mobile"));
        assertEquals("anna@example.com", SharedPreferenceUtil.getFromCache(welcome, "appConfigue", "email"));
    }

    @Test
    public void wrongPasswordAndUnknownAccountShowTheirTipsUntilTheNextEdit() {
        tick(R.id.frag_psw_cb_protocol);
        type(R.id.frag_psw_edt_account, "13800000001");
        type(R.id.frag_psw_edt_psw, "wrong-password");
        welcome.findViewById(R.id.frag_psw_btn_login).performClick();
        waitForTip(R.id.frag_psw_error, R.string.error_psw);

        type(R.id.frag_psw_edt_account, "13899999999");
        assertEquals("", tip(R.id.frag_psw_error));
        welcome.findViewById(R.id.frag_psw_btn_login).performClick();
        waitForTip(R.id.frag_psw_error, R.string.user_not_exists);
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void theLoginPagesCheckTheInputBeforeSendingIt() {
        assertFalse(welcome.findViewById(R.id.frag_psw_btn_login).isEnabled());
        type(R.id.frag_psw_edt_account, "13800000001");
        type(R.id.frag_psw_edt_psw, "anna1234");
        assertFalse("login needs the agreement ticked", welcome.findViewById(R.id.frag_psw_btn_login).isEnabled());
        tick(R.id.frag_psw_cb_protocol);

        String[][] cases = {
                {" ", "anna1234", welcome.getString(R.string.account_not_null)},
                {"anna@example", "anna1234", welcome.getString(R.string.input_correct_email)},
                {"1380000", "anna1234", welcome.getString(R.string.input_correct_number)},
                {"13800000001", "anna", welcome.getString(R.string.psw_length)},
        };
        for (String[] c : cases) {
            type(R.id.frag_psw_edt_account, c[0]);
            type(R.id.frag_psw_edt_psw, c[1]);
            welcome.findViewById(R.id.frag_psw_btn_login).performClick();
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
        }

        codePage();
        type(R.id.frag_code_edt_account, "");
        welcome.findViewById(R.id.frag_code_tv_get_code).performClick();
        assertEquals(welcome.getString(R.string.account_not_null), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 10; i++) app.step();
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void codeLoginWithTheCodeSentToTheMobileOpensTheDeviceList() {
        type(R.id.frag_psw_edt_account, "13800000002");
        codePage();
        EditText account = welcome.findViewById(R.id.frag_code_edt_account);
        assertEquals("the account is carried over", "13800000002", account.getText().toString());
        TextView getCode = welcome.findViewById(R.id.frag_code_tv_get_code);
        getCode.performClick();
        String code = app.codeSentTo("13800000002");
        app.step();
        assertTrue(getCode.getText().toString().endsWith(welcome.getString(R.string.get_code_again)));

        type(R.id.frag_code_edt_code, code);
        tick(R.id.frag_code_cb_protocol);
        welcome.findViewById(R.id.frag_code_btn_login).performClick();
        app.follow(ActivityDeviceList.class, 10000);
        assertEquals(1002, SharedPreferenceUtil.getFromCache(welcome, "user_info", "uid", -1));
    }

    @Test
    public void aCodeNotAskedForOrMistypedShowsItsTip() {
        codePage();
        tick(R.id.frag_code_cb_protocol);
        type(R.id.frag_code_edt_account, "cleo@example.com");
        type(R.id.frag_code_edt_code, "123456");
        welcome.findViewById(R.id.frag_code_btn_login).performClick();
        waitForTip(R.id.frag_code_error, R.string.error_code_not_exist);

        welcome.findViewById(R.id.frag_code_tv_get_code).performClick();
        String code = app.codeSentTo("cleo@example.com");
        type(R.id.frag_code_edt_code, code.equals("000000") ? "000001" : "000000");
        welcome.findViewById(R.id.frag_code_btn_login).performClick();
        waitForTip(R.id.frag_code_error, R.string.error_code_input_again);
        assertFalse(welcome.isFinishing());
    }
}
