/*
 * Shows the app's settings list and opens a screen for each row: network setup chosen by Wi-Fi
 * state, language, device settings, user center, support and about, plus a logout row that sends
 * the user id and session to native code. initViews registers the activity with BridgeService and
 * the application, gets the WifiManager and binds the views. setListeners routes every row to
 * onClick, which dispatches by view id. onResume refills all labels from string resources through
 * refreshActivity. checkState reads the shared WifiManager field, which onDestroy clears.
 */
package com.welnorex.cleanrobot.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.config.ActivityConfigGifGuide;
import com.welnorex.cleanrobot.ui.config.ActivityNoWifiNetSetting;
import com.welnorex.cleanrobot.ui.home.setting.ActivityAbout;
import com.welnorex.cleanrobot.ui.home2.ActivityDeviceSetting;
import com.welnorex.cleanrobot.ui.home.setting.ActivityLanguage;
import com.welnorex.cleanrobot.ui.home.setting.ActivitySupport;
import com.welnorex.cleanrobot.ui.home.setting.ActivityUserCenter;
import com.welnorex.cleanrobot.utils.AppCache;

import java.util.ArrayList;

public class ActivityMenuSetting extends BaseActivity {
    /**
     * Log tag with a shared prefix, for example "Robot/ActivityMenuSetting".
     */
    private static final String TAG = "Robot/" + ActivityMenuSetting.class.getSimpleName();
    private LinearLayout ll_back;
    /**
     * Clickable rows; setListeners sends each one to onClick.
     */
    private RelativeLayout setting_rl_network, setting_rl_language, setting_rl_advance, setting_rl_user_center, setting_rl_support, rl_about, setting_rl_logout;
    /**
     * Labels whose text refreshActivity sets from string resources.
     */
    private TextView set_tv_title, setting_logout, set_tv_user, set_tv_lan, set_tv_man, set_tv_cifg, set_tv_support, set_tv_about;

    /**
     * Read by checkState to pick the network screen; set in initViews and cleared in onDestroy.
     */
    private WifiManager mWifiManager;

    @Override
    protected void initViews() {
        // Hands this activity to BridgeService as its message callback; the NetMessage override
        // here adds nothing to the BaseActivity handling.
        BridgeService.setMessageCallbackInterface(this);
        setContentView(R.layout.activity_menu_setting);
        Log.d(TAG, "home;;  initViews:   ActivityMenuSetting");

        // Taken from the application context rather than the activity, so the manager keeps no
        // reference to this screen.
        mWifiManager = (WifiManager) RobotApplication.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
        RobotApplication.getInstance().addActivity(this);
        // setListeners and refreshActivity both use the fields bound here, so they must be bound
        // before either runs.
        init();
    }

    private void init(){
        ll_back = findViewById(R.id.ll_back);
        setting_rl_network = findViewById(R.id.setting_rl_network);
        setting_rl_language = findViewById(R.id.setting_rl_language);
        setting_rl_advance = findViewById(R.id.setting_rl_advance);
        setting_rl_user_center = findViewById(R.id.setting_rl_user_center);
        setting_rl_support = findViewById(R.id.setting_rl_support);
        rl_about = findViewById(R.id.setting_rl_about);
        setting_rl_logout = findViewById(R.id.setting_rl_logout);
        set_tv_title = findViewById(R.id.set_tv_title);
        set_tv_user = findViewById(R.id.set_tv_user);
        set_tv_lan = findViewById(R.id.set_tv_lan);
        set_tv_man = findViewById(R.id.set_tv_man);
        set_tv_cifg = findViewById(R.id.set_tv_cifg);
        set_tv_support = findViewById(R.id.set_tv_support);
        set_tv_about = findViewById(R.id.set_tv_about);
        setting_logout = findViewById(R.id.setting_logout);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Labels are re-read from resources every time the screen comes to the foreground, for
        // example when returning from the language screen.
        refreshActivity();
    }

    @Override
    protected void setListeners() {
        ll_back.setOnClickListener(this);
        setting_rl_network.setOnClickListener(this);
        setting_rl_language.setOnClickListener(this);
        setting_rl_advance.setOnClickListener(this);
        setting_rl_user_center.setOnClickListener(this);
        setting_rl_support.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        setting_rl_logout.setOnClickListener(this);
    }

    //界面点击
    @Override
    public void onClick(View view) {
        // Each row opens a separate activity on top of this one; only the back row finishes this
        // screen.
        switch (view.getId()) {
            case R.id.ll_back:
                //返回
                finish();
                break;
            // With Wi-Fi switched on this opens the GIF configuration guide. In any other state
            // (off, switching, unknown) it opens the no-Wi-Fi setting screen.
            case R.id.setting_rl_network:
                //网络配置
                startActivity(checkState() == WifiManager.WIFI_STATE_DISABLED /*WIFI未开启*/?
                        new Intent(this, ActivityNoWifiNetSetting.class):checkState() == WifiManager.WIFI_STATE_ENABLED?
                        new Intent(this, ActivityConfigGifGuide.class):new Intent(this, ActivityNoWifiNetSetting.class));
                break;

            case R.id.setting_rl_language:
                //语言设置
                startActivity(new Intent(this, ActivityLanguage.class));
                break;

            case R.id.setting_rl_advance:
                Log.d(TAG, "home;;;  initViews  onClick: ");
                Intent intent = new Intent(this, ActivityDeviceSetting.class);
                // Passes update=false, while ActivityHomeNewMenu opens ActivityDeviceSetting with
                // no extra at all.
                intent.putExtra("update",false);
                startActivity(intent);
                break;

            case R.id.setting_rl_user_center:
                //用户中心
                startActivity(new Intent(this, ActivityUserCenter.class));
                break;

            case R.id.setting_rl_support:
                startActivity(new Intent(this, ActivitySupport.class));
                break;

            case R.id.setting_rl_about:
                //关于
                startActivity(new Intent(this, ActivityAbout.class));
                break;

            case R.id.setting_rl_logout:
                //退出登录
                logout();
                break;
            // Clicks from any other view id are ignored.
            default:
        }
    }

    @Override
    public void NetMessage(int type, int flags, String data, byte[] srcData, int length) {
        // Only delegates, so messages are handled exactly as in BaseActivity.
        super.NetMessage(type, flags, data, srcData, length);

    }

    /**
     * Returns one of the WifiManager.WIFI_STATE_* constants. Only ENABLED leads to the guide in
     * onClick.
     */
    public int checkState() {
        // 检查当前WIFI状态
        return mWifiManager.getWifiState();
    }

    /**
     * Builds the argument list in a fixed order, uid first and sessionId second, and passes it
     * with command code 2004 to the native layer; no screen change happens here.
     */
    private void logout(){
        ArrayList params = NativeCallerImpl.getInstance().getListParams();
        // The "" + concatenation adds each value as a String; a null reference would be added as
        // the text "null".
        params.add("" + AppCache.uid);
        params.add("" + AppCache.sessionId);
        NativeCallerImpl.getInstance().invokeNative(this, 2004, params);
    }

    /**
     * Sets every label from string resources; the device_man text goes on set_tv_man and
     * net_setting on set_tv_cifg.
     */
    public void refreshActivity() {
        set_tv_title.setText(getString(R.string.title_setting));
        set_tv_user.setText(getString(R.string.user_center));
        set_tv_lan.setText(getString(R.string.app_laguage));
        set_tv_man.setText(getString(R.string.device_man));
        set_tv_cifg.setText(getString(R.string.net_setting));
        set_tv_support.setText(getString(R.string.text_support_ttile));
        set_tv_about.setText(getString(R.string.about));
        setting_logout.setText(getString(R.string.text_setting_logout));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, checkState would dereference null, so it must not be called once the
        // activity is destroyed.
        mWifiManager = null;
    }
}
