/*
 * Runs the second step of email binding. It reads the address from the "email" extra and shows it
 * in a sentence. The user types the code into yifasong_email, and a click sends the address and
 * the trimmed code through NativeCaller.UserBindEmail. onResume registers this screen with
 * BridgeService as the message callback, so replies reach NetMessage. NetMessage runs the base
 * class handling first, then reads the inherited rsp and shows a retry toast only for result
 * 10012.
 */
package com.welnorex.cleanrobot.ui.home.setting;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.RobotToast;

/**
 * 邮箱验证码界面
 */
public class ActivityUserCenterBingdEmailCode extends BaseActivity {
    private Button btn_get_code;
    private LinearLayout ll_back;
    private TextView yifasong_email, text_youxiang_yifa;
    private String email;
    private final static String TAG = "Robot/" + ActivityUserCenterBingdEmailCode.class.getSimpleName();

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_verify_email);
        // The starting intent must carry extras with an "email" string, as the first binding
        // screen supplies; if there are no extras, getExtras() returns null and this line throws.
        email = getIntent().getExtras().getString("email");
        yifasong_email = findViewById(R.id.yifasong_email);
        btn_get_code = findViewById(R.id.btn_get_code);
        ll_back = findViewById(R.id.ll_back);
        yifasong_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables the button; the code's length and format are not
                // checked before sending.
                if (s.length() > 0) {
                    btn_get_code.setEnabled(true);
                } else {
                    btn_get_code.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        text_youxiang_yifa = findViewById(R.id.text_youxiang_yifa);
        // The sentence is built as first resource text, space, address, space, second resource
        // text.
        text_youxiang_yifa.setText(getResources().getString(R.string.yifasongzhi) + " "+email+" "+
                getResources().getString(R.string.zhuyichashou));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here rather than in initViews points the callback back to this screen every
        // time it returns to the foreground, since other screens such as the password screen
        // register themselves in their own onResume.
        BridgeService.setMessageCallbackInterface(this);
    }

    @Override
    protected void setListeners() {
        ll_back.setOnClickListener(this);
        btn_get_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_get_code:
                Log.d(TAG, "onClick: 输入验证码，开始绑定");
                // The click does nothing more; any outcome arrives later through NetMessage.
                NativeCaller.UserBindEmail(email, yifasong_email.getText().toString().trim());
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
        int result = rsp.getResult();
        if (result != 0) {
            Log.d(TAG, "result != 0 rsp.getErrstr() = " + rsp.getErrstr());
            // Only 10012 gets user feedback; other nonzero results are only logged, and a zero
            // result does nothing on this screen.
            if (10012 == result) {
                // The toast is posted to the handler from NativeCallerImpl instead of being shown
                // in place, so it runs on that handler's thread rather than the calling one.
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        RobotToast.getInsance().show(getResources().getString(R.string.error_code_input_again));
                    }
                });
            }
        }
    }
}
