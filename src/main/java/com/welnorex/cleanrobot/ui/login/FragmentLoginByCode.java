package com.welnorex.cleanrobot.ui.login;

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
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.CheckUtil;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.TimeCountUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;

import java.util.ArrayList;

/**
 * Code page of ActivityWelcome: "get code" asks for a login code with request 2003 (type 3 for a
 * mobile number, 4 for an e-mail) and starts a countdown; login sends account and code as request
 * 2002. ActivityWelcome handles the login reply and calls errorCodeTip for the code errors.
 */
public class FragmentLoginByCode extends Fragment implements View.OnClickListener {
    private static final String TAG = "Robot/" + FragmentLoginByCode.class.getSimpleName();
    private EditText edt_account;
    private EditText edt_code;
    private TextView tv_get_code;
    private Button btn_login;
    private CheckBox cb_protocol;
    private RelativeLayout rl_error;
    private TimeCountUtil timeCount;//验证码倒计时

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_by_code, container, false);
        edt_account = (EditText) view.findViewById(R.id.frag_code_edt_account);
        edt_code = (EditText) view.findViewById(R.id.frag_code_edt_code);
        tv_get_code = (TextView) view.findViewById(R.id.frag_code_tv_get_code);
        btn_login = (Button) view.findViewById(R.id.frag_code_btn_login);
        cb_protocol = (CheckBox) view.findViewById(R.id.frag_code_cb_protocol);
        rl_error = (RelativeLayout) view.findViewById(R.id.frag_code_error);
        tv_get_code.setText(R.string.get_code);
        btn_login.setText(R.string.login);
        tv_get_code.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                removeErrorCodeTip();
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        edt_account.addTextChangedListener(watcher);
        edt_code.addTextChangedListener(watcher);
        cb_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ActivityWelcome.FLAG_SURE = isChecked;
                updateLoginButton();
            }
        });
        setProtocolStatus();
        return view;
    }

    @Override
    public void onClick(View v) {
        String account = edt_account.getText().toString().trim();
        // Both actions need a valid account: type 4 for an e-mail, 3 for a mobile number.
        int type = accountType(account);
        if (type == 0) return;
        if (!NativeCaller.NetConnctStatus()) {
            RobotToast.getInsance().show(getString(R.string.please_check_net));
            return;
        }
        removeErrorCodeTip();
        ArrayList<String> params = NativeCallerImpl.getInstance().getListParams();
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
                if (timeCount == null)
                    timeCount = new TimeCountUtil(getActivity(), tv_get_code, 91000L, 1000L);//倒计时91秒
                timeCount.start();
                break;
            case R.id.frag_code_btn_login:
                Log.d(TAG, "_login;;;   login by code: " + account);
                params.add(edt_code.getText().toString().trim());
                params.add(UrlInfo.factoryID);
                NativeCallerImpl.getInstance().invokeNative(getActivity(), 2002, params);
                break;
        }
    }

    /**
     * @return 4 for a valid e-mail, 3 for a valid mobile number, 0 (after a toast) otherwise.
     */
    private int accountType(String account) {
        if (TextUtils.isEmpty(account)) {
            RobotToast.getInsance().show(getString(R.string.account_not_null));
        } else if (CheckUtil.isEmail(account)) {
            if (CheckUtil.isCorrecetEmail(account)) return 4;
            RobotToast.getInsance().show(getString(R.string.input_correct_email));
        } else {
            if (CheckUtil.checkMobile(account)) return 3;
            RobotToast.getInsance().show(getString(R.string.input_correct_number));
        }
        return 0;
    }

    private void updateLoginButton() {
        if (btn_login == null) return;
        btn_login.setEnabled(cb_protocol.isChecked()
                && edt_account.getText().toString().trim().length() > 0
                && edt_code.getText().toString().trim().length() > 0);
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
    public EditText getLoginCodeAccount() {
        return edt_account;
    }

    /**
     * 验证码报错提示. ActivityWelcome also calls it when this page is not shown (13002 of a
     * password login, or a build without the code page); it is then ignored.
     */
    public void errorCodeTip(String errorTip) {
        if (rl_error == null || getActivity() == null) return;
        removeErrorCodeTip();
        TextView error_tv = new TextView(getActivity());
        error_tv.setText(errorTip);
        error_tv.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_error.addView(error_tv, 0, params);
    }

    private void removeErrorCodeTip() {
        if (rl_error != null && rl_error.getChildCount() > 0) {
            rl_error.removeAllViews();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so no tick touches the released view.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
        edt_account = null;
        edt_code = null;
        tv_get_code = null;
        btn_login = null;
        cb_protocol = null;
        rl_error = null;
    }
}
