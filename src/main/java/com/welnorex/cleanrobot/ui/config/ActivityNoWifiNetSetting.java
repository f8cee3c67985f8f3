/*
 * Shows a screen for when there is no Wi-Fi and enables the continue button only when Wi-Fi is
 * usable. On each resume the button is first set from the Wi-Fi radio state, then a connectivity
 * receiver is registered that reports network-type changes to onNetChange. onStop detaches the
 * listener and unregisters the receiver. The continue button opens ActivityConfigGifGuide and
 * closes this screen, while the text link opens the system Wi-Fi settings and leaves this screen
 * on the back stack.
 */
package com.welnorex.cleanrobot.ui.config;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.Broadcast.NetChangeBroadcast;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.utils.NetworkUtil;

/**
 * 断网提示页
 */
public class ActivityNoWifiNetSetting extends BaseActivity implements NetChangeBroadcast.NetEvent {

    private LinearLayout ll_back;
    private Button net_setting_btn;
    private TextView text_not_connect_des_shadow_go;//跳转系统WiFi设置界面

    /**
     * Created on the first resume and reused after that, with its listener attached on each
     * registration and cleared at stop.
     */
    private NetChangeBroadcast mNetChangeBroadcast;


    @Override
    protected void initViews() {

        setContentView(R.layout.activity_net_setting_no_wifi);
        RobotApplication.getInstance().addActivity(this);

        ll_back = findViewById(R.id.ll_back);
        net_setting_btn = findViewById(R.id.net_setting_btn);
        text_not_connect_des_shadow_go = findViewById(R.id.text_not_connect_des_shadow_go);

    }


    @Override
    protected void onResume() {
        super.onResume();
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // If the Wi-Fi service is unavailable, the button keeps whatever enabled state it already
        // had.
        if (wifiManager != null) {
            int wifiState = wifiManager.getWifiState();

            // The button stays disabled while Wi-Fi is
            // off. Any other state, including enabling, enables it.
            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                net_setting_btn.setEnabled(false);
            } else {
                net_setting_btn.setEnabled(true);
            }
        }

        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver can be called right after
        // registering, and the network type it reports can then override the radio-state result
        // above.
        registerNetworkReceiver();

    }

    @Override
    protected void setListeners() {
        ll_back.setOnClickListener(this);
        net_setting_btn.setOnClickListener(this);
        text_not_connect_des_shadow_go.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.net_setting_btn:
                Intent mIntent = new Intent(ActivityNoWifiNetSetting.this, ActivityConfigGifGuide.class);
                startActivity(mIntent);
                // Finishing after the start means going back from the gif guide skips this screen.
                finish();
                break;
            case R.id.text_not_connect_des_shadow_go:
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                // No finish here, so returning from system settings runs onResume again and
                // re-checks Wi-Fi.
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onNetChange(int netType) {
        switch (netType) {
            // Only Wi-Fi enables the button; every other network type disables it.
            case NetworkUtil.NETWORK_WIFI:


                net_setting_btn.setEnabled(true);

                break;
            default:

                // For example, mobile data or no connection both leave the button disabled.
                net_setting_btn.setEnabled(false);
                break;
        }

    }


    @Override
    protected void onPause() {
        // Only delegates, and the receiver stays registered until onStop.
        super.onPause();
    }

    /**
     * 注册广播
     */
    private void registerNetworkReceiver() {
        if (mNetChangeBroadcast == null) {
            mNetChangeBroadcast = new NetChangeBroadcast();
        }
        // The listener is set again on each registration because unregisterNetworkReceiver clears
        // it.
        mNetChangeBroadcast.setNetEventListener(ActivityNoWifiNetSetting.this);
        IntentFilter filter = new IntentFilter();


        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetChangeBroadcast, filter);


    }

    /**
     * 注销广播
     */
    private void unregisterNetworkReceiver() {
        if (mNetChangeBroadcast != null) {
            // The listener is cleared before unregistering so that a late broadcast does not call
            // back into a stopped activity.
            mNetChangeBroadcast.setNetEventListener(null);
            try {
                unregisterReceiver(mNetChangeBroadcast);
            } catch (IllegalArgumentException e) {

            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterNetworkReceiver();
    }

    @Override
    protected void onDestroy() {
        // Only delegates, because the receiver was already unregistered in onStop.
        super.onDestroy();
    }

}
