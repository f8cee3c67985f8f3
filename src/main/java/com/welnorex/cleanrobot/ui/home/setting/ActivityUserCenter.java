/*
 * Shows the signed-in account: the mobile number, the bound email, and rows to bind or unbind
 * email, change the password and delete the account. onResume fills the labels from the
 * "appConfigue" cache and asks the cloud for current account info. The reply arrives in NetMessage
 * as type 2008, which stores the user and updates the labels and the email field. The email field
 * decides what the email row does: empty opens the binding screen, otherwise a confirm dialog
 * unbinds it. Deleting the account sends a request whose 2040 reply clears device and user data
 * and opens the welcome screen.
 */
package com.welnorex.cleanrobot.ui.home.setting;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.bean.UserStore;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

public class ActivityUserCenter extends BaseActivity {
    private static final String TAG = "Robot/" + ActivityUserCenter.class.getSimpleName();
    private RelativeLayout center_rl_bangding_mail, center_rl_change_psw, center_rl_delete_account;
    private LinearLayout ll_back;
    private TextView center_nichen, center_mail_name;
    /**
     * Empty until onResume reads the cache, then set again from each 2008 reply. onClick reads it
     * to choose between binding and unbinding.
     */
    private String email = "";
    /**
     * Shared by the unbind and delete dialogs. It holds whichever was shown last, and that is the
     * one onDestroy dismisses.
     */
    private Dialog dialogWarn;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_center);
        RobotApplication.getInstance().addActivity(this);
        center_mail_name = findViewById(R.id.center_mail_name);
        center_rl_bangding_mail = findViewById(R.id.center_rl_bangding_mail);
        center_nichen = findViewById(R.id.center_nichen);
        center_rl_change_psw = findViewById(R.id.center_rl_change_psw);
        center_rl_delete_account = findViewById(R.id.center_rl_delete_account);
        ll_back = findViewById(R.id.ll_back);
    }

    @Override
    protected void setListeners() {
        center_rl_bangding_mail.setOnClickListener(this);
        center_rl_change_psw.setOnClickListener(this);
        center_rl_delete_account.setOnClickListener(this);
        ll_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done on each resume, so the registration is renewed whenever this screen comes back to
        // the front.
        BridgeService.setMessageCallbackInterface(this);
        Log.d(TAG, "initViews: 获取用户信息");
        // The cached values below show at once, and this request's 2008 reply replaces them when
        // it arrives.
        NativeCaller.UserGetPropertyInfo();
        String phone = SharedPreferenceUtil.getFromCache(this, "appConfigue", "mobile");
        center_nichen.setText(phone);
        email = SharedPreferenceUtil.getFromCache(this, "appConfigue", "email");
        // An empty cached email shows "not bound", as the 2008 reply does.
        center_mail_name.setText(TextUtils.isEmpty(email) ? getString(R.string.home_email_not_bound) : email);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.center_rl_bangding_mail:
                Log.i(TAG, "center_rl_bangding_mail 111");
                if (TextUtils.isEmpty(email)) {
                    Log.i(TAG, "center_rl_bangding_mail 222");
                    Intent intent = new Intent(this, ActivityUserCenterBingdEmail.class);
                    startActivity(intent);
                } else {
                    showDialogWarn();
                }
                break;
            case R.id.center_rl_change_psw:
                Intent intent = new Intent(this, ActivityUserCenterPswSetting.class);
                startActivity(intent);
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.center_rl_delete_account:
                showDialogWarnDeleteAccount();
                break;
        }
    }

    @Override
    public void NetMessage(int type, int flags, String data, byte[] srcData, int length) {
        super.NetMessage(type, flags, data, srcData, length);
        // rsp is a field of the base activity; when it is null, this message is ignored.
        if (rsp == null) {
            return;
        }

        // A non-zero result is only logged, so neither the label update nor the logout steps run
        // on a failed reply.
        if (rsp.getResult() != 0) {
            Log.i(TAG, "result != 0 rsp.getErrstr() = " + rsp.getErrstr());
            return;
        }

        // 2008: the account as the cloud holds it now
        if (type == 2008) {
            // The info string is parsed as JSON into UserStore.User and saved before the UI
            // update, on the thread that delivered the message.
            final UserStore.User user = new Gson().fromJson(rsp.getInfo(), UserStore.User.class);
            UserStore.getInstance().saveUser(this, user);
            // View changes go through runOnUiThread, so they run on the UI thread whichever thread
            // delivered the message.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    center_nichen.setText(user.getMobile());
                    email = user.getEmail();
                    center_mail_name.setText(TextUtils.isEmpty(email) ? getString(R.string.home_email_not_bound) : email);
                }
            });
        }

        // 2040: account deletion response
        if (type == 2040) {
            dismissLoadingDialog();
            if (rsp.getResult() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The native device and user state and the "user_info" cache are cleared
                        // before the welcome screen is started.
                        NativeCaller.ClearupDeviceInfo();
                        NativeCaller.SetUserInfo(0, "");
                        SharedPreferenceUtil.clearShareCache(ActivityUserCenter.this, "user_info");
                        Intent intent = new Intent(ActivityUserCenter.this, ActivityWelcome.class);
                        // Passes extra "UserDeleteAccount" = 1 to ActivityWelcome. SINGLE_TOP
                        // reuses a welcome activity already at the top of the stack instead of
                        // creating another.
                        intent.putExtra("UserDeleteAccount", 1);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    private void showDialogWarn() {
        // A new dialog is built on every tap and stored in dialogWarn.
        dialogWarn = new Dialog(this);
        dialogWarn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWarn.setContentView(R.layout.dialog_email_yiyou);
        Button btnOk = dialogWarn.findViewById(R.id.dialog_cp_btn_sure_email_warn);
        Button btnCancel = dialogWarn.findViewById(R.id.dialog_cp_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogWarn.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogWarn.dismiss();
                Log.d(TAG, "onClick:  解绑邮箱");
                // The unbind request, then a fresh copy of the account, whose reply (2008)
                // updates the email field and label.
                NativeCaller.UserUnBindEmail();
                NativeCaller.UserGetPropertyInfo();
            }
        });
        dialogWarn.setCanceledOnTouchOutside(true);
        dialogWarn.show();
    }

    private void showDialogWarnDeleteAccount() {
        dialogWarn = new Dialog(this);
        dialogWarn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uses the same layout as the unbind dialog; only the message text is replaced, and the OK
        // button keeps its id.
        dialogWarn.setContentView(R.layout.dialog_email_yiyou);

        TextView tv_msg = dialogWarn.findViewById(R.id.dialog_cp_tv_msg);
        tv_msg.setText(getString(R.string.delete_account_tip));
        Button btnOk = dialogWarn.findViewById(R.id.dialog_cp_btn_sure_email_warn);
        Button btnCancel = dialogWarn.findViewById(R.id.dialog_cp_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogWarn.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogWarn.dismiss();
                Log.d(TAG, "onClick:  删除账号");
                // The reply arrives in NetMessage as type 2040 and triggers the logout sequence
                // above.
                NativeCaller.UserDeleteAccount("");
            }
        });
        // Tapping outside closes it like cancel, sending nothing.
        dialogWarn.setCanceledOnTouchOutside(true);
        dialogWarn.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialogWarn != null) {
            dialogWarn.dismiss();
        }
    }
}
