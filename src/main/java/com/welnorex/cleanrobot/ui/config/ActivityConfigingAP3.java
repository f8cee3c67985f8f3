/*
 * Sends the home network's ssid and password to a robot in AP mode and turns the single reply into
 * navigation. initViews reads the extras, registers this screen as the bridge callback and then
 * issues request 2013 with the two strings as its parameters. NetMessage filters the reply and
 * moves the outcome to the UI thread. There the shared failure counter AppCache.times is reset or
 * raised, a toast is shown and the screen finishes.
 */
package com.welnorex.cleanrobot.ui.config;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.RobotToast;

import java.util.ArrayList;

/**
 * AP-mode network setup: hands the home Wi-Fi's ssid and password (extras from
 * ActifityConfigWifi) to the robot in AP mode with request 2013 and waits for the answer. Result 0
 * opens the device list, which lists the new device; any failure counts in AppCache.times and
 * returns to ActifityConfigWifi, which gives up at 3.
 */
public class ActivityConfigingAP3 extends BaseActivity {
    private final static String TAG = "Robot/" + ActivityConfigingAP3.class.getSimpleName();
    private LinearLayout ll_back;
    private String ssid;
    private String password;
    /**
     * Defaults to 0 when the extra is absent. This and sLocalIp are read here only for the log
     * line.
     */
    private int mLocalIp;
    private String sLocalIp;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_configing_ap3);
        ll_back = findViewById(R.id.ll_back);
        ssid = getIntent().getStringExtra("ssid");
        password = getIntent().getStringExtra("password");
        mLocalIp = getIntent().getIntExtra("mLocalIp", 0);
        sLocalIp = getIntent().getStringExtra("sLocalIp");
        Log.i(TAG, "config_;;;  ssid = " + ssid + " sLocalIp = " + sLocalIp + " mLocalIp = " + mLocalIp);
        ((TextView) findViewById(R.id.configing_tv_ssid)).setText(getString(R.string.configing_ap3_ssid, ssid));
        // The reply must reach this screen, so it is registered before the request goes out.
        BridgeService.setMessageCallbackInterface(this);
        // The request receives its parameters in this order: ssid first, then password.
        ArrayList<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add(ssid);
        params.add(password);
        NativeCallerImpl.getInstance().invokeNative(this, 2013, params);
    }

    @Override
    protected void setListeners() {
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            finish();
        }
    }

    @Override
    public void NetMessage(int type, int flags, String data, byte[] srcData, int length) {
        super.NetMessage(type, flags, data, srcData, length);
        // Only an unflagged reply to 2013 that the base class left in rsp is handled. Every other
        // message falls through untouched.
        if (flags != 0 || rsp == null || type != 2013) {
            return;
        }
        // The result is read into a final local so the Runnable uses this reply's value rather
        // than whatever rsp holds when it runs.
        final int result = rsp.getResult();
        Log.i(TAG, "config_;;;  2013 result = " + result + " times = " + AppCache.times);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the screen is already finishing, for example after back was pressed while
                // waiting, the toast and navigation are skipped.
                if (isFinishing()) return;
                if (result == 0) {
                    // Success resets the shared counter so a later setup starts counting from
                    // zero.
                    AppCache.times = 0;
                    RobotToast.getInsance().show(getString(R.string.configing_ap3_success));
                    startActivity(new Intent(ActivityConfigingAP3.this, ActivityDeviceList.class));
                } else {
                    // 配网失败: counted, and the Wi-Fi screen below lets the user try again.
                    AppCache.times++;
                    int tip = R.string.configing_ap3_failed;
                    // Result 13002 picks the wrong-Wi-Fi tip and 10014 the no-robot tip. Any other
                    // non-zero result keeps the generic failure text. The two codes differ, so at
                    // most one override applies.
                    if (result == 13002) tip = R.string.configing_ap3_wrong_wifi;
                    if (result == 10014) tip = R.string.configing_ap3_no_robot;
                    RobotToast.getInsance().show(getString(tip));
                }
                // Runs on both paths. After success the device list has already been started;
                // after failure this returns to the screen below.
                finish();
            }
        });
    }
}
