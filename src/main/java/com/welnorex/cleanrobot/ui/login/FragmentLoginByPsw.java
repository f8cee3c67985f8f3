package com.welnorex.cleanrobot.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;
import com.welnorex.cleanrobot.utils.CheckUtil;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.UrlInfo;

import java.util.ArrayList;

/**
 * Password page of ActivityWelcome: account (mobile or e-mail) and password, sent as request 2001.
 * The reply is handled by ActivityWelcome, which calls errorPswTip for the password errors.
 */
public class FragmentLoginByPsw extends Fragment implements View.OnClickListener {
    private static final String TAG = "Robot/" + FragmentLoginByPsw.class.getSimpleName();
    private EditText edt_account;
    private EditText edt_psw;
    private Button btn_login;
    private CheckBox cb_protocol;
    private RelativeLayout rl_error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_by_psw, container, false);
        edt_account = (EditText) view.findViewById(R.id.frag_psw_edt_account);
        edt_psw = (EditText) view.findViewById(R.id.frag_psw_edt_psw);
        btn_login = (Button) view.findViewById(R.id.frag_psw_btn_login);
        cb_protocol = (CheckBox) view.findViewById(R.id.frag_psw_cb_protocol);
        rl_error = (RelativeLayout) view.findViewById(R.id.frag_psw_error);
        btn_login.setText(R.string.login);
        btn_login.setOnClickListener(this);
        view.findViewById(R.id.frag_psw_tv_forget).setOnClickListener(this);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the shown tip and re-evaluates the login button.
                removeErrorPswTip();
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        edt_account.addTextChangedListener(watcher);
        edt_psw.addTextChangedListener(watcher);
        cb_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Shared by both login pages, so the tick follows the user across tabs.
                ActivityWelcome.FLAG_SURE = isChecked;
                updateLoginButton();
            }
        });
        setProtocolStatus();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_psw_btn_login:
                login();
                break;
            case R.id.frag_psw_tv_forget:
                // ActivityFindPsd prefills its account field from UrlInfo.user_account.
                UrlInfo.user_account = edt_account.getText().toString().trim();
                startActivity(new Intent(getActivity(), ActivityFindPsd.class));
                break;
        }
    }

    private void login() {
        String account = edt_account.getText().toString().trim();
        String password = edt_psw.getText().toString().trim();
        // Same account rules as ActivityFindPsd: an e-mail must pass the strict check, anything
        // else must be a mobile number.
        if (TextUtils.isEmpty(account)) {
            RobotToast.getInsance().show(getString(R.string.account_not_null));
            return;
        }
        if (CheckUtil.isEmail(account)) {
            if (!CheckUtil.isCorrecetEmail(account)) {
                RobotToast.getInsance().show(getString(R.string.input_correct_email));
                return;
            }
        } else if (!CheckUtil.checkMobile(account)) {
            RobotToast.getInsance().show(getString(R.string.input_correct_number));
            return;
        }
        if (password.length() < 6) {
            RobotToast.getInsance().show(getString(R.string.psw_length));
            return;
        }
        if (!NativeCaller.NetConnctStatus()) {
            RobotToast.getInsance().show(getString(R.string.please_check_net));
            return;
        }
        removeErrorPswTip();
        Log.d(TAG, "_login;;;   login by password: " + account);
        ArrayList<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add(account);
        params.add(password);
        params.add(UrlInfo.factoryID);
        NativeCallerImpl.getInstance().invokeNative(getActivity(), 2001, params);
    }

    /**
     * Login is possible once both fields hold text and the agreement is ticked.
     */
    private void updateLoginButton() {
        if (btn_login == null) return;
        btn_login.setEnabled(cb_protocol.isChecked()
                && edt_account.getText().toString().trim().length() > 0
                && edt_psw.getText().toString().trim().length() > 0);
    }

    /**
     * Shows the agreement tick as last set on either page and refreshes the login button.
     */
    public void setProtocolStatus() {
        if (cb_protocol == null) return;
        cb_protocol.setChecked(ActivityWelcome.FLAG_SURE);
        updateLoginButton();
    }

    /**
     * The account field, or null before the page's view exists.
     */
    public EditText getLoginPswAccount() {
        return edt_account;
    }

    /**
     * 密码报错提示. Ignored while the page has no view.
     */
    public void errorPswTip(String errorTip) {
        if (rl_error == null || getActivity() == null) return;
        removeErrorPswTip();
        TextView error_tv = new TextView(getActivity());
        error_tv.setText(errorTip);
        error_tv.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_error.addView(error_tv, 0, params);
    }

    private void removeErrorPswTip() {
        if (rl_error != null && rl_error.getChildCount() > 0) {
            rl_error.removeAllViews();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        edt_account = null;
        edt_psw = null;
        btn_login = null;
        cb_protocol = null;
        rl_error = null;
    }
}
