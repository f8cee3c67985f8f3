/*
 * Runs the first step of binding an email address. Typing more than four characters enables the
 * code button. A click checks the address with CheckUtil.isEmail, requests a code through
 * NativeCaller.UserBindEmailAuthCode and opens ActivityUserCenterBingdEmailCode with the address
 * in the "email" extra. setListeners attaches clicks to views that initViews finds, so initViews
 * must run first.
 */
package com.welnorex.cleanrobot.ui.home.setting;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.utils.CheckUtil;
import com.welnorex.cleanrobot.utils.RobotToast;

/**
 * 绑定邮箱界面
 */
public class ActivityUserCenterBingdEmail extends BaseActivity {

    private EditText bind_edt_email;
    private Button btn_get_code;
    private LinearLayout ll_back;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_bind_email);
        RobotApplication.getInstance().addActivity(this);
        btn_get_code = findViewById(R.id.btn_get_code);
        bind_edt_email = findViewById(R.id.bind_edt_email);
        bind_edt_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 4) {
                    btn_get_code.setEnabled(true);
                } else {
                    btn_get_code.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        ll_back = findViewById(R.id.ll_back);
    }

    @Override
    protected void setListeners() {
        btn_get_code.setOnClickListener(this);
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_code:
                // The length rule does not prove a valid address, so the click checks again; on
                // failure only a toast appears and nothing is sent or opened.
                if (CheckUtil.isEmail(bind_edt_email.getText().toString())) {
                    String email = bind_edt_email.getText().toString();
                    NativeCaller.UserBindEmailAuthCode(email);
                    // The code screen opens right after the request without waiting for any reply,
                    // and it reads the address from the "email" key, so both sides must use the
                    // same key.
                    Intent intent = new Intent(this, ActivityUserCenterBingdEmailCode.class);
                    intent.putExtra("email", email);
                    startActivity(intent);
                } else
                    RobotToast.getInsance().show(getResources().getString(R.string.correct_emial));
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

}
