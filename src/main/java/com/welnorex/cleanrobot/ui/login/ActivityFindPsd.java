/*
 * Handles the first step of a password reset. The user enters a phone number or email, and either
 * the get-code text or the next button validates it. The check then sends native request 2003 with
 * reset type 5 (phone) or 6 (email), the factory id and a language code. The reply comes back
 * through NetMessage, because onResume registers this activity as the BridgeService callback. A
 * nonzero result shows an error line in the find_psw_error container; success opens
 * ActivityFindPswSendCode with the account. The userName field links the request to its response,
 * since NetMessage passes the value set by the last click.
 */
package com.welnorex.cleanrobot.ui.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.CheckUtil;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.TimeCountUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @description:忘记密码第一步
 */
public class ActivityFindPsd extends BaseActivity {
    private static final String TAG = "Robot/" + ActivityFindPsd.class.getSimpleName();
    private EditText login_find_psw_edt_account, login_find_psw_edt_find_psw;
    private TextView login_find_psw_txt_get_find_psw;
    private Button find_psw_btn_next;
    private LinearLayout ll_back;
    /**
     * Set by each click handler before a request goes out; NetMessage passes it on as the "number"
     * extra on success.
     */
    private String userName = "";
    private TimeCountUtil timeCount;
    private RelativeLayout find_psw_error;
    /**
     * App language from the last getAuthCode call; it decides which language code is sent.
     */
    String lan;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_find_psw);
        // Registers this screen with the application object's activity tracking.
        RobotApplication.getInstance().addActivity(this);
        login_find_psw_edt_account = findView(R.id.login_find_psw_edt_account);
        login_find_psw_edt_find_psw = findView(R.id.login_find_psw_edt_find_psw);
        login_find_psw_txt_get_find_psw = findView(R.id.login_find_psw_txt_get_find_psw);
        find_psw_btn_next = findView(R.id.find_psw_btn_next);
        ll_back = findView(R.id.find_ll_back);
        find_psw_error = findView(R.id.find_psw_error);
        // Builds that are not the Chinese version swap the account field's icon.
        if (!UrlInfo.isChineseVersion) {
            ((ImageView) findViewById(R.id.find_psw_iv_account)).setImageResource(R.drawable.icon_code);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done on every resume so that responses to the 2003 request reach NetMessage while this
        // screen is in front.
        BridgeService.setMessageCallbackInterface(this);
        // A remembered account prefills the field with the cursor at its end. Next is then enabled
        // whatever the account's length, which skips the more-than-five-characters rule applied
        // while typing.
        if (!UrlInfo.user_account.equals("")) {
            login_find_psw_edt_account.setText(UrlInfo.user_account);
            login_find_psw_edt_account.setSelection(UrlInfo.user_account.length());
            find_psw_btn_next.setEnabled(true);
        } else {
            if (UrlInfo.isChineseVersion) {
                login_find_psw_edt_account.setHint(getString(R.string.find_account_psw));
            } else {
                login_find_psw_edt_account.setHint(getString(R.string.find_account_psw_en));
            }
        }

        // Keeps the cursor at the end of any existing text in the code field.
        login_find_psw_edt_find_psw.setSelection(login_find_psw_edt_find_psw.getText().toString().length());

    }

    @Override
    protected void setListeners() {
        login_find_psw_txt_get_find_psw.setOnClickListener(this);
        find_psw_btn_next.setOnClickListener(this);
        ll_back.setOnClickListener(this);

        login_find_psw_edt_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the field restores the version-specific hint.
                if (charSequence.toString().equals("")) {
                    if (UrlInfo.isChineseVersion) {
                        login_find_psw_edt_account.setHint(getString(R.string.find_account_psw));
                    } else {
                        login_find_psw_edt_account.setHint(getString(R.string.find_account_psw_en));
                    }
                }
                // Next is enabled only above five characters: "12345" leaves it disabled and
                // "123456" enables it.
                if (charSequence.toString().length() > 5) {
                    find_psw_btn_next.setEnabled(true);
                } else {
                    find_psw_btn_next.setEnabled(false);
                }
                // Any edit removes a shown server error, so a stale message never sits beside a
                // changed account.
                removeErrorPswTip();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.find_ll_back:
                finish();
                break;
            case R.id.find_psw_btn_next:
                String psw = login_find_psw_edt_find_psw.getText().toString().trim();
                // The account is trimmed here, before it is validated and sent.
                userName = login_find_psw_edt_account.getText().toString().trim();
                // Checks run in order. An empty account shows a toast. Text that looks like an
                // email must also pass the stricter email check to use type 6. Anything else must
                // pass the mobile check to use type 5.
                if (TextUtils.isEmpty(userName)) {
                    RobotToast.getInsance().show(getString(R.string.account_not_null));
                } else if (CheckUtil.isEmail(userName)) {
                    if (CheckUtil.isCorrecetEmail(userName)) {
                        // 邮箱重置密码接口
                        getAuthCode(6);
                    } else {
                        RobotToast.getInsance().show(getString(R.string.input_correct_email));
                    }
                } else {
                    if (CheckUtil.checkMobile(userName)) {
                        // 手机号 重置密码接口
                        getAuthCode(5);
                    } else {
                        RobotToast.getInsance().show(getString(R.string.input_correct_number));
                    }
                }

                break;
            case R.id.login_find_psw_txt_get_find_psw:
                //获取验证码
                userName = login_find_psw_edt_account.getText().toString();
                if (TextUtils.isEmpty(userName)) {
                    RobotToast.getInsance().show(getString(R.string.account_not_null));
                } else if (CheckUtil.isEmail(userName)) {
                    if (CheckUtil.isCorrecetEmail(userName)) {
                        Log.i(TAG, "login_tv_codes---------- 2 username = " + userName);
                        //邮箱
                        getAuthCode(6);
                    } else {
                        RobotToast.getInsance().show(getString(R.string.input_correct_email));
                    }
                } else {
                    if (CheckUtil.checkMobile(userName)) {
                        Log.i(TAG, "login_tv_codes----------");
                        getAuthCode(5);
                    } else {
                        //手机号码
                        Log.i(TAG, "手机号码错误");
                        RobotToast.getInsance().show(getString(R.string.input_correct_number));
                    }
                }
                break;
        }
    }

    @Override
    public void NetMessage(int type, int flags, String data, byte[] srcData, int length) {
        super.NetMessage(type, flags, data, srcData, length);
        // rsp is an inherited field read after the superclass has handled the message; with no
        // parsed response nothing further happens.
        if (rsp == null)
            return;
        switch (type) {
            // Only the reply to request 2003 is acted on here; other message types fall through.
            case 2003:  //验证码
                if (rsp.getResult() != 0) {
                    Log.e(TAG, "rsp.Result = " + rsp.getResult() + " rsp.getErrstr() = " + rsp.getErrstr());
                    // The error text is posted to the native caller's handler instead of being
                    // shown directly in this callback.
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Each listed result code maps to a string resource shown under the
                            // form. A nonzero code with no case here shows nothing and still stops
                            // the flow.
                            switch (rsp.getResult()) {
                                case 13002:
                                    errorPswTip(getString(R.string.invalid_request_parameter));
                                    break;
                                case 10002:
                                    errorPswTip(getResources().getString(R.string.error_psw_or_name));
                                    break;
                                case 10003:
                                    errorPswTip(getResources().getString(R.string.error_psw));
                                    break;
                                case 10008:
                                    errorPswTip(getResources().getString(R.string.user_not_exists));
                                    break;
                                case 10011:
                                    errorPswTip(getResources().getString(R.string.error_code_input_again));
                                    break;
                                case 10012:
                                    errorPswTip(getResources().getString(R.string.error_code_not_exist));
                                    break;
                                case 10010:
                                    errorPswTip(getResources().getString(R.string.error_too_many_times));
                                    break;
                                case 10017:
                                    errorPswTip(getResources().getString(R.string.error_more_than_min));
                                    break;
                            }
                        }
                    });


                    // Returning here keeps a failed request from opening the next screen.
                    return;
                }
                // On success the next screen receives the account that was sent, under the key
                // "number".
                Intent intent = new Intent(this, ActivityFindPswSendCode.class);
                intent.putExtra("number", userName);
                startActivity(intent);

                break;
        }
    }

    /**
     * @param type 5,手机号重置密码 6,邮箱重置密码。
     */
    private void getAuthCode(int type) {
        // With no network connection no request is sent; only a toast appears.
        if (NativeCaller.NetConnctStatus()) {
            // Arguments go in this order: account, reset type, factory id, then an optional
            // language code.
            List<String> svrArgs = new ArrayList<String>();
            svrArgs.add(userName);
            svrArgs.add(type + "");
            svrArgs.add(UrlInfo.factoryID);
            lan = AndroidUtil.getAppLanguage(this);
            // "zh" sends 1 and "en" sends 2. Any other language sends only the first three
            // arguments.
            if (lan.equals("zh")) {
                svrArgs.add("1");
            }
            if (lan.equals("en")) {
                svrArgs.add("2");
            }
            NativeCallerImpl.getInstance().invokeNative(this, 2003, svrArgs);
        } else {
            RobotToast.getInsance().show(getString(R.string.please_check_net));
        }
    }

    /**
     * 密码报错提示
     */
    private void errorPswTip(String errorTip) {
        Log.e(TAG, "errorPswTip----");
        // The old tip is cleared first, so the container holds at most one error line at a time.
        removeErrorPswTip();
        TextView error_tv = new TextView(this);
        error_tv.setText(errorTip);
        error_tv.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The tip is inserted at index 0, full width and as tall as its text.
        find_psw_error.addView(error_tv, 0, params);
    }

    private void removeErrorPswTip() {
        // The check guards against calls made before initViews has bound the container.
        if (find_psw_error != null && find_psw_error.getChildCount() > 0) {
            find_psw_error.removeAllViews();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "_login;;;   onDestroy:   ActivityFindPsd ");
    }
}
