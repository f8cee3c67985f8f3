/*
 * Builds the password login page on FragmentLogin's shared form. It checks the typed account and
 * password and, when they pass, sends them with UrlInfo.factoryID to the native layer through
 * NativeCallerImpl. onCreateView has to run first: it binds the form's views, which login,
 * getLoginPswAccount and onClick then read as edt_account and edt_second. The forgot-password link
 * passes the typed account to ActivityFindPsd through the static UrlInfo.user_account, not through
 * the Intent.
 */
package com.welnorex.cleanrobot.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.UrlInfo;

import java.util.ArrayList;

/**
 * Password page of ActivityWelcome: account (mobile or e-mail) and password, sent as request 2001.
 * The reply is handled by ActivityWelcome, which calls errorPswTip for the password errors.
 */
public class FragmentLoginByPsw extends FragmentLogin {
    private static final String TAG = "Robot/" + FragmentLoginByPsw.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_by_psw, container, false);
        // The forget link is not among the views handed to bindForm, so this page registers itself
        // as that link's click listener.
        bindForm(view, R.id.frag_psw_edt_account, R.id.frag_psw_edt_psw, R.id.frag_psw_btn_login,
                R.id.frag_psw_cb_protocol, R.id.frag_psw_error);
        view.findViewById(R.id.frag_psw_tv_forget).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id fall through and do nothing.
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

    /**
     * The local checks come before the network check, and each failing check returns before
     * anything is sent.
     */
    private void login() {
        String account = edt_account.getText().toString().trim();
        String password = edt_second.getText().toString().trim();
        if (accountType(account) == 0) return;
        // Length is measured after trim, so surrounding spaces do not count: "  abc12 " is 5
        // characters and is rejected.
        if (password.length() < 6) {
            RobotToast.getInsance().show(getString(R.string.psw_length));
            return;
        }
        if (!NativeCaller.NetConnctStatus()) {
            RobotToast.getInsance().show(getString(R.string.please_check_net));
            return;
        }
        // Cleared only once every check has passed, so a rejected attempt leaves an earlier tip in
        // place.
        removeErrorTip();
        Log.d(TAG, "_login;;;   login by password: " + account);
        ArrayList<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add(account);
        params.add(password);
        params.add(UrlInfo.factoryID);
        NativeCallerImpl.getInstance().invokeNative(getActivity(), 2001, params);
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
        showErrorTip(errorTip);
    }
}
