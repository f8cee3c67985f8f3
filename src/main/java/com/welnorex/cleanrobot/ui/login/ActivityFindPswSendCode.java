/*
 * Lets the user request a password-reset verification code for the account number passed in the
 * launching intent, then enter that code and go on to ActivityReset. Opening the screen starts a
 * 91-second countdown on the get-code text. Tapping that text checks the number as a mobile number
 * or an email address, then sends request 2003 through NativeCallerImpl with the number, a type,
 * the factory ID and a language flag. Replies reach NetMessage once onResume has registered this
 * activity with BridgeService, and non-zero results appear as a red message in the error
 * container. Editing the code field clears that message, and the Next button stays disabled until
 * the field holds at least six characters.
 */
package com.welnorex.cleanrobot.ui.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.CheckUtil;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.TimeCountUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;

import java.util.ArrayList;
import java.util.List;

public class ActivityFindPswSendCode extends BaseActivity {
    private LinearLayout find_ll_back;//返回
    private TextView login_find_psw_txt_get_find_psw;//获取验证码
    private TextView text_youxiang_yifa_code;
    private EditText find_psw_edt_code;//验证码输入框
    private Button find_psw_btn_next;//下一步
    private RelativeLayout find_psw_code_error;//验证码错误
    /**
     * Created once in initData and started both there and after every sent request; cancelled and
     * set to null in onDestroy.
     */
    private TimeCountUtil timeCount;//验证码倒计时
    private TextView text_youxiang_yifa;//验证码已发送至...
    String lan;//语言
    /**
     * Account number read from the intent extra "number"; it decides the code type, is the first
     * request parameter, and is forwarded to ActivityReset.
     */
    private String number;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_find_psw_send_code);
        init();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again each time the screen returns to the foreground, so BridgeService
        // delivers network replies to this activity's NetMessage.
        BridgeService.setMessageCallbackInterface(this);
    }

    @Override
    protected void setListeners() {
        find_ll_back.setOnClickListener(this);//返回
        login_find_psw_txt_get_find_psw.setOnClickListener(this);//获取验证码
        find_psw_btn_next.setOnClickListener(this);//下一步
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_ll_back:
                finish();
                break;
            case R.id.login_find_psw_txt_get_find_psw://获取验证码
                if (TextUtils.isEmpty(number)) {
                    RobotToast.getInsance().show(getString(R.string.account_not_null));
                    return;
                }

                // An entry that isn't email-shaped is treated as a mobile number: a valid mobile
                // sends type 5, a valid email sends type 6, and anything else only shows a toast
                // and sends nothing.
                if (!CheckUtil.isEmail(number)) {//非邮箱则按手机号处理
                    if (CheckUtil.checkMobile(number)) {
                        getAuthCode(5);
                    } else
                        RobotToast.getInsance().show(getString(R.string.input_correct_number));
                } else {
                    if (CheckUtil.isCorrecetEmail(number)) {
                        /*若输入即有效，获取邮箱验证码*/
                        getAuthCode(6);
                    } else {
                        RobotToast.getInsance().show(getString(R.string.input_correct_email));
                    }
                }

                break;
            case R.id.find_psw_btn_next://下一步
                // The entered code is trimmed but not checked here; the button is only enabled
                // once the field holds six or more characters.
                Intent findPswCode = new Intent(ActivityFindPswSendCode.this, ActivityReset.class);
                findPswCode.putExtra("number", number);
                findPswCode.putExtra("code", find_psw_edt_code.getText().toString().trim());
                startActivity(findPswCode);
                break;
            default:
                break;
        }
    }


    @Override
    public void NetMessage(final int type, int flags, String data, byte[] srcData, int length) {
        super.NetMessage(type, flags, data, srcData, length);

        // rsp is an inherited field; when it is null there is no result to inspect, so the reply
        // is ignored.
        if (null == rsp)
            return;

        /** 获取验证码回复 */
        if ((type == 2003) && (rsp.getResult() != 0)) {
            // Only non-zero results of request 2003, the request getAuthCode sends, get here, so a
            // successful reply shows nothing; the UI work is posted to NativeCallerImpl's handler.
            NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Each listed result code maps to its own string resource; a non-zero code not
                    // listed here leaves the error area unchanged.
                    switch (rsp.getResult()) {
                        case 10011:
                            errorPswTip(getResources().getString(R.string.error_code_input_again));
                            break;
                        case 10012:
                            errorPswTip(getResources().getString(R.string.error_code_not_exist));
                            break;
                        case 10008://用户不存在
                            errorPswTip(getResources().getString(R.string.user_not_exists));
                            break;
                        case 10002://表示用户名或密码错误
                            errorPswTip(getResources().getString(R.string.error_psw_or_name));
                            break;
                        case 10003://密码错误
                            errorPswTip(getResources().getString(R.string.error_psw));
                            break;
                        case 10010://超过最大重试次数
                            errorPswTip(getResources().getString(R.string.error_too_many_times));
                            break;
                        case 10017:
                            errorPswTip(getResources().getString(R.string.error_more_than_min));
                            break;
                        case 13002:
                            errorPswTip(getString(R.string.invalid_request_parameter));
                            break;
                    }
                }
            });
        }
    }

    private void init() {
        find_ll_back = findViewById(R.id.find_ll_back);//返回键
        login_find_psw_txt_get_find_psw = findViewById(R.id.login_find_psw_txt_get_find_psw);//获取验证码
        text_youxiang_yifa_code = findViewById(R.id.text_youxiang_yifa_code);//号码显示
        find_psw_edt_code = findViewById(R.id.find_psw_edt_code);
        find_psw_btn_next = findViewById(R.id.find_psw_btn_next);
        find_psw_code_error = findViewById(R.id.find_psw_code_error);
        text_youxiang_yifa = findViewById(R.id.text_youxiang_yifa);
    }

    private void initData() {
        // If the extra is missing, number is null and a later tap on get-code is refused with the
        // account_not_null toast.
        number = getIntent().getStringExtra("number");
        text_youxiang_yifa_code.setText(number + getString(R.string.yifasongzhi_code));
        // The layout's default "sent to" text is kept unless the number passes the mobile check,
        // in which case the phone wording replaces it.
        if (CheckUtil.checkMobile(number)) {
            text_youxiang_yifa.setText(R.string.yifasongzhi_phone);
        }
        // The null check keeps a single timer instance; it runs 91000 ms with 1000 ms ticks and
        // starts as soon as the screen opens, before any tap.
        if (timeCount == null)
            timeCount = new TimeCountUtil(ActivityFindPswSendCode.this, login_find_psw_txt_get_find_psw, 91000L, 1000L);//倒计时91秒，1秒钟执行一次
        timeCount.start();
        find_psw_edt_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables Next only for six or more characters: "12345" leaves it disabled,
                // "123456" enables it; any edit also clears a shown error.
                if (s.toString().length() > 5)
                    find_psw_btn_next.setEnabled(true);
                else
                    find_psw_btn_next.setEnabled(false);
                removeErrorPswTip();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /*
     * 获取验证码
     * 5:手机号获取验证码
     * 6:邮箱获取验证码
     */
    private void getAuthCode(int type) {
        // Without a network connection only a toast is shown; no request is sent and the countdown
        // is not restarted.
        if (NativeCaller.NetConnctStatus()) {
            List<String> params = new ArrayList<>();
            params.add(number);
            params.add(type + "");
            params.add(UrlInfo.factoryID);//工程ID
            lan = AndroidUtil.getAppLanguage(this);
            // Language flag: "zh" adds "1" and "en" adds "2"; any other language adds nothing, so
            // the request then carries only three parameters.
            if (lan.equals("zh"))
                params.add("1");
            if (lan.equals("en"))
                params.add("2");
            NativeCallerImpl.getInstance().invokeNative(this, 2003, params);
            // The countdown restarts only after the request has been handed to invokeNative, and
            // any earlier error message is cleared.
            timeCount.start();
            removeErrorPswTip();
        } else {
            RobotToast.getInsance().show(getString(R.string.please_check_net));
        }
    }

    /**
     * Null-safe so it can run from the text watcher, getAuthCode and errorPswTip; emptying the
     * container removes the message errorPswTip added.
     */
    private void removeErrorPswTip() {
        if (find_psw_code_error != null) {
            if (find_psw_code_error.getChildCount() > 0)
                find_psw_code_error.removeAllViews();
        }
    }

    private void errorPswTip(String s) {
        // Clearing first and then inserting at index 0 makes each new error replace the previous
        // one instead of stacking.
        removeErrorPswTip();
        TextView tv_err = new TextView(ActivityFindPswSendCode.this);
        tv_err.setText(s);
        tv_err.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        find_psw_code_error.addView(tv_err, 0, param);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /*
         * 活动销毁时，同时销毁验证码倒计时
		 */
        if (timeCount != null) {
            // Stops the countdown when the screen is destroyed; the null lets initData create a
            // fresh timer if it runs again.
            timeCount.cancel();
            timeCount = null;
        }
    }
}
