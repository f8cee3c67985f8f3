/*
 * Lets the user set a new password after verification: the phone number and code arrive as intent
 * extras, and the new password is typed twice. The confirm button is enabled only while both
 * fields hold at least six characters. On confirm, the number, code, password and factory ID are
 * sent to the native layer as request 2006. Replies come back through NetMessage once onResume has
 * registered this screen with BridgeService. Known error codes show a red tip in the error area.
 * Success closes welcome screens, clears stored user data and shows a dialog that reopens the
 * welcome screen.
 */
package com.welnorex.cleanrobot.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;
import com.welnorex.cleanrobot.utils.DialogSetOK;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;

import java.util.ArrayList;

public class ActivityReset extends BaseActivity {

    private static final String TAG = "Robot/" + ActivityReset.class.getSimpleName();
    private LinearLayout ll_back;
    private Button fragment_psw_btn_login;
    private ImageView login_psw_img_eye;
    private EditText
            login_psw_edt_psw;
    /**
     * True while the first password field is masked; flipped on each click of its eye icon.
     */
    private boolean isHidden = true;
    /**
     * Same masking flag for the repeat field and its own eye icon.
     */
    private boolean isHiddenAgain = true;
    private EditText reset_login_psw_edt_psw_again;
    private ImageView reset_login_psw_img_eye_again;
    private RelativeLayout reset_psw_error;
    private TextView reset_tv_title;
    /**
     * Phone number from the "number" extra, sent first in the request; it is null if the extra is
     * missing.
     */
    private String number;
    /**
     * Verification code from the "code" extra, sent second in the request.
     */
    private String code;

    private DialogSetOK dialogSetOK;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_reset_psw);
        // Registers this screen in the application's list, the same list the success handler walks
        // to find welcome screens.
        RobotApplication.getInstance().addActivity(this);
        number = getIntent().getStringExtra("number");
        code = getIntent().getStringExtra("code");

        ll_back = findView(R.id.reset_ll_back);
        fragment_psw_btn_login = findView(R.id.reset_fragment_psw_btn_login);
        login_psw_img_eye = findView(R.id.reset_login_psw_img_eye);
        login_psw_edt_psw = findView(R.id.reset_login_psw_edt_psw);

        reset_login_psw_edt_psw_again = findView(R.id.reset_login_psw_edt_psw_again);
        reset_login_psw_img_eye_again = findView(R.id.reset_login_psw_img_eye_again);

        reset_psw_error = findView(R.id.reset_psw_error);
        reset_tv_title = findView(R.id.reset_tv_title);
    }

    @Override
    protected void setListeners() {

        ll_back.setOnClickListener(this);
        login_psw_img_eye.setOnClickListener(this);
        fragment_psw_btn_login.setOnClickListener(this);
        reset_login_psw_img_eye_again.setOnClickListener(this);

        // Warn about a too-short password when the field loses focus
        login_psw_edt_psw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Warns only on leaving the field with non-empty trimmed text shorter than six
                // characters; "abc" warns, while an empty field or "abcdef" stays silent.
                if (!hasFocus && !TextUtils.isEmpty(login_psw_edt_psw.getText().toString().trim()) && login_psw_edt_psw.getText().toString().trim().length() < 6) {
                    RobotToast.getInsance().show(getResources().getString(R.string.psw_length));
                }
            }
        });

        login_psw_edt_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Here the current field is measured untrimmed but the other field trimmed. With
                // "abcdef" in the repeat field, typing the sixth character here enables the
                // button, and deleting one disables it again.
                if (s.toString().length() > 5 && reset_login_psw_edt_psw_again.getText().toString().trim().length() > 5) {
                    fragment_psw_btn_login.setEnabled(true);
                } else {
                    fragment_psw_btn_login.setEnabled(false);
                }
                // Any edit clears the previous error tip, so a stale message never sits beside
                // changed input.
                removeErrorPswTip();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        reset_login_psw_edt_psw_again.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the first watcher: this field's raw length and the other field's
                // trimmed length must both exceed five.
                if (s.toString().length() > 5 && login_psw_edt_psw.getText().toString().trim().length() > 5) {
                    fragment_psw_btn_login.setEnabled(true);
                } else {
                    fragment_psw_btn_login.setEnabled(false);
                }
                removeErrorPswTip();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity the receiver of bridge messages while it is in the foreground, so
        // the reply to request 2006 reaches NetMessage below.
        BridgeService.setMessageCallbackInterface(this);

        // Puts the cursor at the end and gives the field the title's typeface; the repeat field
        // gets the same treatment below.
        login_psw_edt_psw.setSelection(login_psw_edt_psw.getText().toString().length());
        login_psw_edt_psw.setTypeface(reset_tv_title.getTypeface());

        reset_login_psw_edt_psw_again.setSelection(reset_login_psw_edt_psw_again.getText().toString().length());
        reset_login_psw_edt_psw_again.setTypeface(reset_tv_title.getTypeface());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_ll_back:
                this.finish();
                break;
            case R.id.reset_login_psw_img_eye:
                //点击眼睛
                if (!isHidden) {
                    login_psw_img_eye.setImageResource(R.drawable.icon_hide_psw);
                    login_psw_edt_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    login_psw_img_eye.setImageResource(R.drawable.icon_show_psw);
                    login_psw_edt_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end after the transformation method changes.
                login_psw_edt_psw.setSelection(login_psw_edt_psw.getText().toString().length());
                isHidden = !isHidden;
                break;
            case R.id.reset_login_psw_img_eye_again:
                //重置密码 点击眼睛
                if (!isHiddenAgain) {
                    reset_login_psw_img_eye_again.setImageResource(R.drawable.icon_hide_psw);
                    reset_login_psw_edt_psw_again.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    reset_login_psw_img_eye_again.setImageResource(R.drawable.icon_show_psw);
                    reset_login_psw_edt_psw_again.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Same cursor reset for the repeat field after its transformation changes.
                reset_login_psw_edt_psw_again.setSelection(reset_login_psw_edt_psw_again.getText().toString().length());
                isHiddenAgain = !isHiddenAgain;
                break;
            case R.id.reset_fragment_psw_btn_login:
                // The native call reads parameters by position: number, code, password, factory
                // ID, so the add order must stay as written.
                ArrayList<String> listParams = NativeCallerImpl.getInstance().getListParams();
                listParams.add(number);
                listParams.add(code);
                String password = login_psw_edt_psw.getText().toString().trim();
                String psw_again = reset_login_psw_edt_psw_again.getText().toString().trim();
                // Both values are trimmed before checking, so a field holding only spaces counts
                // as empty and shows the hint toast.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(psw_again)) {
                    RobotToast.getInsance().show(getString(R.string.hint_new_psw));
                    return;
                }
                // A mismatch is shown in the inline error area rather than as a toast, and nothing
                // is sent.
                if (!TextUtils.equals(password, psw_again)) {//输入的密码不一样
                    errorPswTip(getResources().getString(R.string.new_psw_error));
                    return;
                }
                listParams.add(password);
                listParams.add(UrlInfo.factoryID);
                Log.d(TAG, "_login;;;   onClick: " + number + "code  " + code);
                //调用服务器 修改密码
                NativeCallerImpl.getInstance().invokeNative(this, 2006, listParams);
                break;
        }
    }

    @Override
    public void NetMessage(int type, int flags, String data, byte[] srcData, int length) {
        super.NetMessage(type, flags, data, srcData, length);
        Log.d(TAG, "NetMessage: json数据回调");
        // Without a response object there is nothing to show, so the callback ends.
        if (rsp == null) {
            return;
        }
        // Any non-zero result stops here. The message is posted to the native caller's handler
        // before views are touched. Only codes 10008, 10010, 10011 and 10012 get a tip; any other
        // code is only logged.
        if (rsp.getResult() != 0) {
            Log.e(TAG, "result != 0 rsp.getErrstr() = " + rsp.getErrstr());
            NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    switch (rsp.getResult()) {
                        case 10008:
                            errorPswTip(getResources().getString(R.string.user_not_exists));
                            break;
                        case 10010:
                            errorPswTip(getResources().getString(R.string.error_too_many_times));
                            break;
                        case 10011:
                            errorPswTip(getResources().getString(R.string.error_code_input_again));
                            break;
                        case 10012:
                            errorPswTip(getResources().getString(R.string.error_code_not_exist));
                            break;
                    }
                }
            });
            return;
        }
        // type is the request ID; only the reset request is handled here.
        switch (type) {
            case 2006:
                //修改密码成功
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Finishes every ActivityWelcome in the registered list. The dialog's
                        // confirm button then starts a new one, so the user sees a single fresh
                        // welcome screen.
                        for (Activity activity : RobotApplication.getInstance().activitys) {
                            if (activity != null && activity instanceof ActivityWelcome) {
                                activity.finish();
                            }
                        }
                        RobotToast.getInsance().show(getString(R.string.reset_psw_success));
                        // Clears the "user_info" preferences and resets native user info with 0
                        // and an empty string, so the old credentials are not reused after the
                        // password change.
                        SharedPreferenceUtil.clearShareCache(ActivityReset.this, "user_info");
                        NativeCaller.SetUserInfo(0, "");//置空用户信息
                        showResetPswSuccessDialog();
                    }
                });
                break;
        }
    }

    /**
     * Shows a single message at a time: the old tip is removed first, then a red, full-width
     * TextView is inserted at index 0 of the error container.
     */
    private void errorPswTip(String message) {
        Log.e(TAG, "errorPswTip----");
        removeErrorPswTip();
        TextView textView = new TextView(this);
        textView.setText(message);
        textView.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        reset_psw_error.addView(textView, 0, layoutParams);
    }

    private void removeErrorPswTip() {
        // The null check covers calls made before initViews has looked up the container. Removal
        // happens only when something is shown.
        if (reset_psw_error != null && reset_psw_error.getChildCount() > 0) {
            reset_psw_error.removeAllViews();
        }
    }

    /**
     * 重置密码成功，确认后回到欢迎界面
     */
    private void showResetPswSuccessDialog() {
        // Reuses one dialog instance across successes; createDialog resets its message each time
        // before show.
        if (dialogSetOK == null) {
            dialogSetOK = new DialogSetOK(this);
        }
        dialogSetOK.createDialog(getString(R.string.dialog_reset_psw_success));
        dialogSetOK.setOk(getString(R.string.text_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers the field having been cleared in onDestroy. Confirming
                // opens the welcome screen, but this activity is not finished here.
                if (dialogSetOK != null) {
                    dialogSetOK.dismiss();
                }
                Intent intent = new Intent(ActivityReset.this, ActivityWelcome.class);
                startActivity(intent);
            }
        });
        dialogSetOK.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog on destroy and drops the reference, so the confirm listener's null
        // check sees that it is gone.
        if (dialogSetOK != null) {
            dialogSetOK.dismiss();
            dialogSetOK = null;
        }
    }
}
