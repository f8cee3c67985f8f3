/*
 * Changes the user's password using three fields: wifi_device_et_ssid and the new password entered
 * twice. Three text watchers keep the submit button enabled only while all three fields are long
 * enough. Two eye icons each toggle masking on one new-password field. On submit, changePsw checks
 * that the two new entries match and sends request 2005 through NativeCallerImpl.invokeNative.
 * Replies arrive in NetMessage after onResume registers with BridgeService: result 10003 shows an
 * error line, and a type 2005 success clears the cached "user_info", resets native user info and
 * opens ActivityWelcome.
 */
package com.welnorex.cleanrobot.ui.home.setting;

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
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.login.ActivityFindPsd;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import java.util.ArrayList;

/**
 * 修改密码界面
 */
public class ActivityUserCenterPswSetting extends BaseActivity {
    /**
     * wifi_device_et_ssid's text is sent first in the 2005 request; the other two fields hold the
     * new password twice and must match after trimming.
     */
    private EditText wifi_device_et_ssid, wifi_device_et_new_psw, setting_et_new_psw_again;
    private ImageView login_psw_img_eye, setting_iv_new_psw_again_eye;
    private LinearLayout ll_back;
    private TextView psw_tv_forget,change_psw_error;
    private Button net_setting_btn;
    /**
     * Each flag tracks whether its field is masked; both start true, so the first tap on either
     * eye unmasks that field.
     */
    private boolean isHidden = true;
    private boolean isAgainHidden = true;
    private final static String TAG = "Robot/" + ActivityUserCenterPswSetting.class.getSimpleName();

    @Override
    protected void initViews() {
        Log.d(TAG, "initViews: 用户中心    修改密码");
        setContentView(R.layout.activity_psw_setting);
        RobotApplication.getInstance().addActivity(this);
        // init looks up views, so it must follow setContentView, and setListeners relies on the
        // views it finds.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BridgeService.setMessageCallbackInterface(this);
        // On every resume the cursor in each field moves to the end of its existing text, and all
        // three fields get psw_tv_forget's typeface.
        wifi_device_et_ssid.setSelection(wifi_device_et_ssid.getText().toString().length());
        wifi_device_et_new_psw.setSelection(wifi_device_et_new_psw.getText().toString().length());
        setting_et_new_psw_again.setSelection(setting_et_new_psw_again.getText().toString().length());
        wifi_device_et_ssid.setTypeface(psw_tv_forget.getTypeface());
        wifi_device_et_new_psw.setTypeface(psw_tv_forget.getTypeface());
        setting_et_new_psw_again.setTypeface(psw_tv_forget.getTypeface());
    }

    @Override
    protected void setListeners() {
        login_psw_img_eye.setOnClickListener(this);
        setting_iv_new_psw_again_eye.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        psw_tv_forget.setOnClickListener(this);
        net_setting_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.psw_tv_forget:
                startActivity(new Intent(this, ActivityFindPsd.class));    //点击忘记按钮，跳转到找回密码
                break;
            case R.id.login_psw_img_eye:  //点击眼睛，切换密码是否可见
                // While masked, HideReturnsTransformationMethod shows plain text and the icon
                // switches to the shown state; otherwise PasswordTransformationMethod masks the
                // text again.
                if (isHidden) {
                    login_psw_img_eye.setImageResource(R.drawable.icon_show_psw);
                    wifi_device_et_new_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    login_psw_img_eye.setImageResource(R.drawable.icon_hide_psw);
                    wifi_device_et_new_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                wifi_device_et_new_psw.setSelection(wifi_device_et_new_psw.getText().toString().length());
                //更改聚焦位置
                isHidden = !isHidden;
                break;
            case R.id.setting_iv_new_psw_again_eye:
                // Same toggle for the confirmation field with its own flag, so the two eyes work
                // independently.
                if (isAgainHidden) {
                    setting_iv_new_psw_again_eye.setImageResource(R.drawable.icon_show_psw);
                    setting_et_new_psw_again.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    setting_iv_new_psw_again_eye.setImageResource(R.drawable.icon_hide_psw);
                    setting_et_new_psw_again.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                setting_et_new_psw_again.setSelection(setting_et_new_psw_again.getText().toString().length());
                //更改聚焦位置
                isAgainHidden = !isAgainHidden;
                break;
            case R.id.net_setting_btn:
                changePsw();  //修改密码
                break;
        }

    }

    @Override
    public void NetMessage(int type, int flags, String data, byte[] srcData, int length) {
        super.NetMessage(type, flags, data, srcData, length);
        // rsp is an inherited field read after super.NetMessage; when it is null there is no
        // response to inspect.
        if (null == rsp)
            return;
        // Among nonzero results only 10003 gives visible feedback, shown in change_psw_error, and
        // the others are only logged; this branch does not look at type.
        if (rsp.getResult() != 0) {
            Log.d(TAG, "result != 0 rsp.getErrstr() = " + rsp.getErrstr());
            if(rsp.getResult()==10003){
                // The view changes are moved onto the UI thread through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        change_psw_error.setVisibility(View.VISIBLE);
                        change_psw_error.setText(R.string.old_psw_error);
                    }
                });
            }
        }else{
            // Success is acted on only for type 2005, the same number changePsw passes to
            // invokeNative; zero results of other types are ignored.
            if(2005 == type && rsp.getResult() ==0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RobotToast.getInsance().show(getResources().getString(R.string.update_psw_success));   //修改密码成功
                        // The "user_info" cache is cleared and native user info is reset with 0
                        // and an empty string before ActivityWelcome opens, and the log reads the
                        // "user" key back after clearing.
                        SharedPreferenceUtil.clearShareCache(ActivityUserCenterPswSetting.this, "user_info");
                        NativeCaller.SetUserInfo(0, "");
                        Log.e(TAG, "run: " + SharedPreferenceUtil.getFromCache(ActivityUserCenterPswSetting.this, "user_info", "user"));
                        Intent intent = new Intent(ActivityUserCenterPswSetting.this,ActivityWelcome.class);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    private void init() {
        wifi_device_et_ssid = findViewById(R.id.wifi_device_et_ssid);
        wifi_device_et_new_psw = findViewById(R.id.wifi_device_et_new_psw);
        setting_et_new_psw_again = findViewById(R.id.setting_et_new_psw_again);
        ll_back = findViewById(R.id.ll_back);
        psw_tv_forget = findViewById(R.id.psw_tv_forget);
        login_psw_img_eye = findViewById(R.id.login_psw_img_eye);
        setting_iv_new_psw_again_eye = findViewById(R.id.setting_iv_new_psw_again_eye);
        net_setting_btn = findViewById(R.id.net_setting_btn);
        change_psw_error = findViewById(R.id.change_psw_error);

        wifi_device_et_ssid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit hides a stale error. The button is enabled only when this field and both
                // new-password fields are longer than 5 characters, that is 6 or more.
                change_psw_error.setVisibility(View.GONE);
                if (charSequence.length() > 5 && setting_et_new_psw_again.getText().toString().trim().length() > 5 &&
                        wifi_device_et_new_psw.getText().toString().trim().length() > 5)
                    net_setting_btn.setEnabled(true);
                else
                    net_setting_btn.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The focus check only warns: a non-empty trimmed new password shorter than 6 characters
        // shows a toast on leaving the field, while an empty field gets no toast and nothing is
        // blocked.
        wifi_device_et_new_psw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(wifi_device_et_new_psw.getText().toString().trim()) &&
                        wifi_device_et_new_psw.getText().toString().trim().length() < 6) {
                    RobotToast.getInsance().show(getResources().getString(R.string.psw_length));
                }
            }
        });
        wifi_device_et_new_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same rule as the first field: all three fields must be 6 or more characters.
                change_psw_error.setVisibility(View.GONE);
                if (charSequence.length() > 5 && setting_et_new_psw_again.getText().toString().trim().length() > 5 &&
                        wifi_device_et_ssid.getText().toString().trim().length() > 5)
                    net_setting_btn.setEnabled(true);
                else
                    net_setting_btn.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        setting_et_new_psw_again.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                change_psw_error.setVisibility(View.GONE);
                // The edited field is measured from charSequence without trimming and the other
                // two after trimming; for example, six spaces typed here count as 6, but when
                // another field is edited later this one counts as 0.
                if (charSequence.length() > 5 && wifi_device_et_ssid.getText().toString().trim().length() > 5 &&
                        wifi_device_et_new_psw.getText().toString().trim().length() > 5)
                    net_setting_btn.setEnabled(true);
                else
                    net_setting_btn.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void changePsw() {
        Log.d(TAG, "changePsw: 修改密码");
        // Only the two new-password fields are compared, after trimming; the button already
        // required lengths of 6 or more, and a mismatch shows the error and sends nothing.
        if (!TextUtils.equals(setting_et_new_psw_again.getText().toString().trim(), wifi_device_et_new_psw.getText().toString().trim())) {
            change_psw_error.setVisibility(View.VISIBLE);
            change_psw_error.setText(getResources().getString(R.string.new_psw_error));
            return;
        } else {
            // The list comes from NativeCallerImpl.getListParams and is filled in this order:
            // wifi_device_et_ssid's text, then the new password taken from the confirmation field,
            // which the check above made equal to the other entry.
            ArrayList<String> params = NativeCallerImpl.getInstance().getListParams();
            params.add(wifi_device_et_ssid.getText().toString().trim());
            params.add(setting_et_new_psw_again.getText().toString().trim());
            // This screen is passed as the first argument, and 2005 is also the type that
            // NetMessage checks before acting on a successful reply.
            NativeCallerImpl.getInstance().invokeNative(this, 2005, params);
        }
    }


}
