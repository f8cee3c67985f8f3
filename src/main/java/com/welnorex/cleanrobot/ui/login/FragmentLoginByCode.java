/*
 * Login-by-code page built on FragmentLogin. The get-code link and the login button both lead to
 * onClick, which validates the account, checks the network and builds the request parameters from
 * the shared NativeCallerImpl list. A get-code request starts a 91 s countdown on the link. The
 * countdown is kept in timeCount and reused across presses; onDestroyView cancels it and releases
 * the link.
 */
package com.welnorex.cleanrobot.ui.login;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.TimeCountUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;

import java.util.ArrayList;

/**
 * Code page of ActivityWelcome: "get code" asks for a login code with request 2003 (type 3 for a
 * mobile number, 4 for an e-mail) and starts a countdown; login sends account and code as request
 * 2002. ActivityWelcome handles the login reply and calls errorCodeTip for the code errors.
 */
public class FragmentLoginByCode extends FragmentLogin {
    private static final String TAG = "Robot/" + FragmentLoginByCode.class.getSimpleName();
    private TextView tv_get_code;
    /**
     * Created on the first get-code press and reused while the view lives.
     */
    private TimeCountUtil timeCount;//验证码倒计时

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_by_code, container, false);
        bindForm(view, R.id.frag_code_edt_account, R.id.frag_code_edt_code, R.id.frag_code_btn_login,
                R.id.frag_code_cb_protocol, R.id.frag_code_error);
        tv_get_code = view.findViewById(R.id.frag_code_tv_get_code);
        tv_get_code.setText(R.string.get_code);
        tv_get_code.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String account = edt_account.getText().toString().trim();
        // Both actions need a valid account: type 4 for an e-mail, 3 for a mobile number.
        int type = accountType(account);
        if (type == 0) return;
        // Offline, no request is sent; a toast is shown instead.
        if (!NativeCaller.NetConnctStatus()) {
            RobotToast.getInsance().show(getString(R.string.please_check_net));
            return;
        }
        // An earlier tip is cleared only when a request is actually about to go out.
        removeErrorTip();
        ArrayList<String> params = NativeCallerImpl.getInstance().getListParams();
        // The account is the first parameter of both requests.
        params.add(account);
        switch (v.getId()) {
            case R.id.frag_code_tv_get_code:
                // Same order as ActivityFindPsd: account, type, factory id, "1" zh / "2" en.
                params.add(type + "");
                params.add(UrlInfo.factoryID);
                String lan = AndroidUtil.getAppLanguage(getActivity());
                if (lan.equals("zh"))
                    params.add("1");
                if (lan.equals("en"))
                    params.add("2");
                NativeCallerImpl.getInstance().invokeNative(getActivity(), 2003, params);
                // One instance is reused across presses. start is called on every send, before any
                // reply arrives.
                if (timeCount == null)
                    timeCount = new TimeCountUtil(getActivity(), tv_get_code, 91000L, 1000L);//倒计时91秒
                timeCount.start();
                break;
            case R.id.frag_code_btn_login:
                Log.d(TAG, "_login;;;   login by code: " + account);
                // The code field's trimmed text. The enabled login button means it was not empty.
                params.add(edt_second.getText().toString().trim());
                params.add(UrlInfo.factoryID);
                NativeCallerImpl.getInstance().invokeNative(getActivity(), 2002, params);
                break;
        }
    }

    /**
     * The account field, or null before the page's view exists.
     */
    public EditText getLoginCodeAccount() {
        return edt_account;
    }

    /**
     * 验证码报错提示. ActivityWelcome also calls it when this page is not shown (13002 of a
     * password login, or a build without the code page); it is then ignored.
     */
    public void errorCodeTip(String errorTip) {
        showErrorTip(errorTip);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so no tick touches the released view.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
        // Released along with the base class's views; onCreateView finds it again.
        tv_get_code = null;
    }
}
