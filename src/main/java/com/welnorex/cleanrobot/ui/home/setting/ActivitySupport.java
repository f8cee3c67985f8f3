/*
 * Offers two ways to reach support: a phone call and an email. On API 23 and above, tapping the
 * phone row runs a CALL_PHONE permission check. That check either shows the call dialog, asks the
 * system for the permission, or sends the user to this app's settings page; below API 23 the
 * dialog opens directly. The dialog's call button starts an ACTION_CALL to a number from a string
 * resource, and the mail row opens an ACTION_SENDTO mail draft.
 */
package com.welnorex.cleanrobot.ui.home.setting;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.utils.RobotToast;

public class ActivitySupport extends BaseActivity {
    /**
     * Request code that ties the permission request to the result handled in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    private RelativeLayout  support_rl_mail;
    private LinearLayout support_rl_mobile, ll_back;
    /**
     * Replaced with a new dialog on every tap of the phone row; the button listeners close
     * whichever one is current.
     */
    private Dialog callDialog;
    private View mDialogView;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_support);
        support_rl_mobile = findViewById(R.id.support_rl_mobile);
        support_rl_mail = findViewById(R.id.support_rl_mail);
        ll_back = findViewById(R.id.ll_back);
    }

    @Override
    protected void setListeners() {
        support_rl_mobile.setOnClickListener(this);
        support_rl_mail.setOnClickListener(this);
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.support_rl_mobile:
                // Below API 23, CALL_PHONE is granted at install time, so no runtime check is
                // needed before the call dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getCallPermission();
                } else {
                    showDialogCall();
                }
                break;
            case R.id.support_rl_mail:
                sendMail();
                break;
        }
    }

    //权限处理
    private void getCallPermission() {
        try {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                // True after the user has denied the request once. In that case the code does not
                // ask again; it shows a toast and opens the app details settings, where the
                // permission can be turned on by hand.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CALL_PHONE)) {
                    RobotToast.getInsance().show(getString(R.string.please_authorize));
                    Intent intent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(),
                            null));
                    startActivity(intent);
                } else {
                    // The answer arrives later in onRequestPermissionsResult with this request
                    // code.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);

                }
            } else {
                showDialogCall();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted in the system prompt: the call dialog follows without a second tap.
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showDialogCall();
        }
    }

    private void showDialogCall() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySupport.this,
                R.style.Theme_Light_Dialog);
        // The dialog is shown before its window content is replaced, because an AlertDialog
        // installs its own content when first shown and would overwrite an earlier setContentView.
        callDialog = builder.create();
        callDialog.show();
        mDialogView = View.inflate(getApplicationContext(),
                R.layout.dialog_call_phone, null);
        callDialog.getWindow().setContentView(mDialogView);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = callDialog.getWindow().getAttributes();
        // Full screen width and only as tall as its content, overriding the theme's default dialog
        // size.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        callDialog.getWindow().setAttributes(lp);
        // Must come after mDialogView is inflated, since the buttons are looked up in it.
        bindDialogEvent();
    }

    private void bindDialogEvent() {
        TextView cancel = mDialogView.findViewById(
                R.id.dialog_phone_btn_cancle);
        TextView commit = mDialogView.findViewById(
                R.id.dialog_phone_btn_call);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callDialog.dismiss();
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The call starts before the dialog is dismissed.
                takeMobile();
                callDialog.dismiss();
            }
        });
    }

    /**
     * ACTION_CALL dials without further confirmation and needs the CALL_PHONE permission. The
     * number comes from a string resource, so it can differ by locale.
     */
    private void takeMobile() {
        String phone_number = getString(R.string.phone_number);
        Intent i = new Intent();
        i.setAction(Intent.ACTION_CALL);
        i.setData(Uri.parse("tel:" + phone_number));
        // A phone without a dialer (a tablet) has nothing to place the call; the number stays on
        // screen.
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
        }
    }

    private void sendMail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:service@support.example"));
        // Without a mail app nothing can take it; the address stays on screen.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
