/*
 * Collects the Wi-Fi name and password that a robot will be set up with, then passes them to the
 * AP configuration screen. On creation it asks for storage and location permissions and, once they
 * are granted, checks that GPS is on. Results from the system settings screens come back through
 * onActivityResult into those same checks. Each resume reads the current Wi-Fi connection into
 * ssid, the IP fields and the SSID view, and registers a connectivity receiver that onStop
 * unregisters. The start button caches the credentials, then forwards them or, once AppCache.times
 * has reached 3, resets it and opens the device list.
 */
package com.welnorex.cleanrobot.ui.config;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.Broadcast.NetChangeBroadcast;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.NetworkUtil;
import com.welnorex.cleanrobot.utils.PermissionsChecker;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActifityConfigWifi extends BaseActivity implements NetChangeBroadcast.NetEvent {
    private final static String TAG = "Robot/" + ActifityConfigWifi.class.getSimpleName();
    /**
     * 跳转到GPS界面
     */
    private final static int GPS_REQUEST_CODE = 2;
    private Button net_setting_btn;
    private ImageView net_wifi_setting_pre;
    private LinearLayout ll_back;
    private ConnectivityManager connManager = null;
    private NetworkInfo networkInfo = null;
    private WifiInfo mWifiInfo;

    private WifiManager mWifiManager;
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    private static final int REQUEST_CODE = 0;// 系统权限管理页面的参数
    /**
     * Used for the runtime permission request and also for the app-details settings screen, so
     * both onRequestPermissionsResult and onActivityResult key on this value.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;// 设置权限
    /**
     * Raw IPv4 address from WifiInfo, first octet in the low byte; sLocalIp holds its dotted form
     * from intToIp, and both are sent as extras.
     */
    private int mLocalIp;
    private String sLocalIp;

    private TextView wifi_device_et_ssid;
    /**
     * Set only by updateWifiInfo, with the quotes stripped; it stays null until a connected Wi-Fi
     * has been read, and the start button does nothing while it is empty.
     */
    private String ssid;
    private String password;
    /**
     * Last credentials saved by the start button, read back so the password can be pre-filled when
     * the same network is connected again.
     */
    private String cache_ssid;
    private String cache_psw;

    private EditText wifi_device_et_psw;

    /**
     * Requested as one group; only entry 0 and fine location are checked first, but grantResults
     * covers all five, so a denial of any entry brings up the permission dialog.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.KILL_BACKGROUND_PROCESSES
    };

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_net_wifi_setting);
        Log.d(TAG, "initViews: WIFI设置界面");
        // Taken from the application context so the service reference is not tied to this
        // activity's context.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        RobotApplication.getInstance().addActivity(this);
        wifi_device_et_ssid = findViewById(R.id.wifi_device_et_ssid);
        wifi_device_et_psw = findViewById(R.id.wifi_device_et_psw);
        net_setting_btn = findViewById(R.id.net_setting_btn);
        ll_back = findViewById(R.id.ll_back);
        net_wifi_setting_pre = findViewById(R.id.net_wifi_setting_pre);

        Log.e(TAG, "initViews: isFlyme()  ");

        // Runs once per creation; later passes through the permission and GPS checks come from
        // onActivityResult when a settings screen returns.
        requestLocationPermission();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the Wi-Fi info before registering, so the fields are filled even if no broadcast
        // arrives; the receiver registered here is removed in onStop.
        updateWifiInfo();
        registerNetworkReceiver();
    }

    /**
     * Kept only in this instance, so a recreated screen starts out as if the no-Wi-Fi page had not
     * been shown.
     */
    private boolean noWifiPageOpened = false;

    /**
     * 网络变化广播通知
     *
     * @param netType 手机网络类型
     */
    @Override
    public void onNetChange(int netType) {
        // Any type other than Wi-Fi opens ActivityNoWifiNetSetting, but only once. The following
        // event clears noWifiPageOpened and refreshes.
        if (netType == NetworkUtil.NETWORK_WIFI || noWifiPageOpened) {
            noWifiPageOpened = false;
            updateWifiInfo();
        } else {
            noWifiPageOpened = true;
            // 进入提醒wifi网络
            Intent intent = new Intent(this, ActivityNoWifiNetSetting.class);
            // CLEAR_TOP finishes any activities above an existing instance of the no-Wi-Fi screen
            // in the task, so repeated launches do not stack copies.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }


    @Override
    protected void setListeners() {
        net_setting_btn.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        net_wifi_setting_pre.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;

            case R.id.net_setting_btn:
                // 保存WiFi信息，进入配网界面
                uploadErrorLog("Acme---开始配网");
                // Password is trimmed, so leading or trailing spaces are never saved or forwarded.
                password = wifi_device_et_psw.getText().toString().trim();
                // An empty SSID means updateWifiInfo has not yet read a connected Wi-Fi, so
                // nothing is saved or launched.
                if (TextUtils.isEmpty(ssid)) {
                    return;
                }
                // Saved before the failure-count check, so the branch that returns to the device
                // list still leaves these credentials cached for the next pre-fill.
                SharedPreferenceUtil.saveToCache(this, "appConfigue", "ssid", ssid);
                SharedPreferenceUtil.saveToCache(this, "appConfigue", "password", password);
                Log.i(TAG, "config_;;;  times = " + AppCache.times);
                // 配网失败次数达到上限时回到设备列表
                if (AppCache.times >= 3) {
                    uploadErrorLog("Acme---配网失败");
                    Intent intent_scan_device = new Intent(this, ActivityDeviceList.class);
                    // Reset before leaving, so the next attempt from the device list starts
                    // counting from zero.
                    AppCache.times = 0;
                    Log.i(TAG, "config_;;;  times = " + AppCache.times + "  网络配置失败，请重新配置网络");
                    RobotToast.getInsance().show(getString(R.string.pl_scan_again));
                    startActivity(intent_scan_device);
                } else {
                    // 输入的信息是否包含中文
                    if (isContainChina(ssid) || isContainChina(wifi_device_et_psw.getText().toString().trim())){
                        // 包含中文
                        RobotToast.getInsance().show(getString(R.string.chiese_wifi_name));
                    }else {
                        // Reached only when neither the SSID nor the re-read password contains a
                        // CJK ideograph; otherwise a toast is shown and the screen stays open.
                        Intent intent = new Intent(this, ActivityConfigingAP3.class);
                        intent.putExtra("ssid", ssid);
                        intent.putExtra("password", password);
                        // Sent as the raw int alongside its dotted string, so the next screen
                        // receives the address in both forms.
                        intent.putExtra("mLocalIp", mLocalIp);
                        intent.putExtra("sLocalIp", sLocalIp);
                        startActivity(intent);
                    }
                }

                break;
            case R.id.net_wifi_setting_pre:
                // Opens the system Wi-Fi list; on return onResume reads the connection again and
                // updates the fields.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
        }
    }

    /**
     * Shared by the GPS prompt and the permission prompt: each builder skips construction while
     * this is non-null and shows whatever dialog it holds, and every button sets it back to null
     * so the next call builds afresh.
     */
    private Dialog myDialog;

    /**
     * 打开gps设置
     */
    private void openGPSSettings() {
        // Does nothing when GPS is already on, so returning from location settings with GPS
        // enabled simply closes the loop.
        if (!checkGPSIsOpen()) {
            //没有打开则弹出对话框
            showDialogOpenGPS();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //GPS 设置界面返回
        if (requestCode == GPS_REQUEST_CODE) {
            // 打开GPS设置，判断是否打开提示没有权限
            openGPSSettings();
        }
        // Returning from the app-details screen re-runs the permission check, which requests again
        // if a permission is still missing or moves on to the GPS check.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // 打开允许权限设置，判断是否有权限，提示没有权限
            requestLocationPermission();
        }
    }

    /**
     * 申请动态权限
     */
    private void requestLocationPermission() {
        // Below API 23 permissions are granted at install, so neither the request nor the GPS
        // check runs there.
        if (Build.VERSION.SDK_INT >= 23) {
            // Only write storage (entry 0) and fine location are tested; a denial of either
            // requests the whole array again.
            if (ContextCompat.checkSelfPermission(this, ActifityConfigWifi.PERMISSIONS[0]) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, ActifityConfigWifi.PERMISSIONS, PERMISSION_REQUEST_CODE);
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, ActifityConfigWifi.PERMISSIONS, PERMISSION_REQUEST_CODE);
            } else {
                // The GPS check is reached only when both tested permissions are already granted.
                openGPSSettings();
            }
        }
    }

    /**
     * 检查GPS是否打开
     *
     * @return true 打开 false 关闭
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager
                = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // True when the GPS provider is switched on in the system location settings.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    //提示对话框
    private void showDialogOpenGPS() {
        // Non-cancelable, so only the two buttons can close it; cancel also finishes the screen,
        // since setup cannot go on without GPS.
        if (null == myDialog) {
            myDialog = new Dialog(this);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setContentView(R.layout.dialog_my);
            myDialog.setCancelable(false);
            Button btCancel = myDialog.findViewById(R.id.my_dialog_btn_cancel);
            Button btOK = myDialog.findViewById(R.id.my_dialog_btn_ok);
            TextView tvTitle = myDialog.findViewById(R.id.my_dialog_title);
            TextView tvMsg = myDialog.findViewById(R.id.my_dialog_tv_msg);
            tvMsg.setText(R.string.open_gps);
            tvTitle.setText(R.string.notice);
            btOK.setText(R.string.go_to_set);

            btOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The result comes back with GPS_REQUEST_CODE, and onActivityResult calls
                    // openGPSSettings again, which shows the prompt again while GPS is still off.
                    startActivityForResult(myIntent, GPS_REQUEST_CODE);
                    if (myDialog != null) {
                        myDialog.dismiss();
                        myDialog = null;
                    }
                }
            });
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myDialog != null) {
                        myDialog.dismiss();
                        myDialog = null;
                    }
                    finish();
                }
            });
        }
        myDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial of any entry (storage or location) shows the dialog; without location the
        // SSID cannot be read. Any other result, an interrupted request's empty arrays too,
        // refreshes the Wi-Fi info.
        if (requestCode == PERMISSION_REQUEST_CODE && !hasAllPermissionsGranted(grantResults)) {
            showPermissionDialog();
        } else if (requestCode == PERMISSION_REQUEST_CODE) {
            updateWifiInfo();
        }
    }

    /**
     * Returns false at the first denied entry; an empty array returns true.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 显示提示打开，gps权限对话框
     */

    private void showPermissionDialog() {
        if (null == myDialog) {
            myDialog = new Dialog(this);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setContentView(R.layout.dialog_my);
            myDialog.setCancelable(false);
            Button btCancel = myDialog.findViewById(R.id.my_dialog_btn_cancel);
            Button btOK = myDialog.findViewById(R.id.my_dialog_btn_ok);
            TextView tvTitle = myDialog.findViewById(R.id.my_dialog_title);
            TextView tvMsg = myDialog.findViewById(R.id.my_dialog_tv_msg);
            tvMsg.setText(R.string.device_location_permission);
            tvTitle.setText(R.string.notice);
            btOK.setText(R.string.go_to_set);

            btOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens this app's details page first, then drops the dialog; the result
                    // re-enters through onActivityResult with PERMISSION_REQUEST_CODE.
                    startPermissionsActivity();
                    if (myDialog != null) {
                        myDialog.dismiss();
                        myDialog = null;
                    }

                }
            });
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myDialog != null) {
                        myDialog.dismiss();
                        myDialog = null;
                    }
                    finish();
                }
            });
        }
        myDialog.show();
    }

    private void startPermissionsActivity() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package" URI holding this app's package name tells the details screen which app's
            // permissions to show.
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, PERMISSION_REQUEST_CODE);
        } catch (Exception e) {
            // A failure to start the settings screen is only logged, so the caller still dismisses
            // the dialog and the user stays on this screen.
            LogUtils.e(TAG, "startPermissionsActivity Exception : " + e);
        }
    }


    /**
     * 获取当前连接的wifi名字
     */
    private void updateWifiInfo() {
        //获取当前连接的wifi
        try {
            connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Asks for the Wi-Fi network specifically, so a working mobile data connection does
            // not count as connected here.
            networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            Log.d(TAG, "config_;;;  connected: " + networkInfo.isConnected());
            // Returns early without clearing anything, so ssid and the fields keep the values from
            // the last successful read.
            if (!networkInfo.isConnected()) {
                // 手机网络模式
                Log.d(TAG, "config_;;;   为设备连接网络");
                return;
            }

            mWifiInfo = mWifiManager.getConnectionInfo();
            if (mWifiInfo == null) {
                return;
            }
            mLocalIp = mWifiInfo.getIpAddress();
            sLocalIp = intToIp(mLocalIp);
            Log.d(TAG, "config_;;; sLocalIp = " + sLocalIp);
            // getSSID wraps a name in double quotes when it can be decoded as text; removing every
            // quote character gives the bare name shown and forwarded.
            ssid = mWifiInfo.getSSID().replace("\"", "");
            Log.i(TAG, "config_;;; last ssid = " + ssid
                    + " mWifiInfo = " + mWifiInfo.toString()
                    + " getActiveNetworkInfo = " + connManager.getActiveNetworkInfo()
            );
            Log.d(TAG, "config_;;; ssid: " + ssid);
            wifi_device_et_ssid.setText(ssid);

            cache_ssid = SharedPreferenceUtil.getFromCache(this, "appConfigue", "ssid");
            cache_psw = SharedPreferenceUtil.getFromCache(this, "appConfigue", "password");
            // Pre-fills the password and puts the cursor at its end only when the cached SSID
            // equals the current one; any other network clears the field.
            if (cache_ssid != null && cache_ssid.equals(ssid)) {
                wifi_device_et_psw.setText(cache_psw);
                wifi_device_et_psw.setSelection(cache_psw.length());
            } else {
                wifi_device_et_psw.setText("");
            }
        } catch (Exception e) {
            // Any exception during the read is logged and ends the update at that point, leaving
            // later fields as they were.
            Log.e(TAG, "config_;;; updateWifiInfo", e);
        }

    }


    /**
     * 将整形IP地址转成点分十进制的的ip地址
     */
    private String intToIp(int i) {

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * 检测字符串是否包含中文
     */
    public static boolean isContainChina(String str) {
        // An empty string returns false without compiling the pattern.
        if (str.isEmpty()) {
            return false;
        }
        // The class covers the CJK Unified Ideographs range U+4E00 to U+9FA5, and find() succeeds
        // on any single such character, so "Home5G" gives false while a name with one ideograph
        // gives true.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]+");
        Matcher m = p.matcher(str);
        return m.find();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    private NetChangeBroadcast mNetChangeBroadcast;

    private void registerNetworkReceiver() {
        // The receiver object is created once and reused across resumes; only the registration is
        // repeated.
        if (mNetChangeBroadcast == null) {
            mNetChangeBroadcast = new NetChangeBroadcast();
        }
        mNetChangeBroadcast.setNetEventListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on every resume and unregistered in onStop, so each registration is matched
        // by one removal.
        registerReceiver(mNetChangeBroadcast, intentFilter);
    }

    private void unregisterNetworkReceiver() {
        if (mNetChangeBroadcast != null) {
            mNetChangeBroadcast.setNetEventListener(null);
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; catching it keeps onStop from crashing.
                unregisterReceiver(mNetChangeBroadcast);
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "unregisterReceiver Exception", e);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onResume; between onPause and onStop network events can
        // still arrive.
        unregisterNetworkReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "config_;;; onDestroy");
        // Dismissing here keeps an open dialog's window from outliving the activity.
        if (null != myDialog) {
            myDialog.dismiss();
            myDialog = null;
        }

        networkInfo = null;
        connManager = null;
        mWifiInfo = null;
        mWifiManager = null;
    }
}
