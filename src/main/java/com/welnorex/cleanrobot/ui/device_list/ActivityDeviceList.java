/*
 * Runs the device list screen. On creation it brings the native network layer online, requests the
 * device list and the newest app version, and then reacts to replies that arrive through
 * NetMessage. Replies of type 2012 rebuild the shared BridgeService.devices list, refresh the
 * DeviceListView pager and write a copy to the "deviceList" cache. Type 2027 compares the
 * advertised version with the installed one and raises an update prompt through mHandler, and type
 * 2014 removes a device from the view. UI work for replies is posted to a handler instead of being
 * done inside NetMessage.
 */
package com.welnorex.cleanrobot.ui.device_list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.bean.Device;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.MyDialog;
import com.welnorex.cleanrobot.utils.NetworkUtil;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;
import com.welnorex.cleanrobot.utils.VersionManagementUtil;
import com.welnorex.cleanrobot.utils.WifiUtils;
import com.welnorex.cleanrobot.utils.RobotDialog2;
import com.zhy.autolayout.config.AutoLayoutConifg;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivityDeviceList extends BaseActivity {

    private static final String TAG = "Robot/" + ActivityDeviceList.class.getSimpleName();

    private boolean mIsGetList = false;

    private DeviceListView deviceListView;

    private MyDialog myDialog;

    private NetworkUtil mNetworkUtil;

    /**
     * Filled from a 2027 reply; is_force equal to 1 selects the forced prompt, and any other value
     * selects the dismissible one.
     */
    private String app_version;
    private int is_force;
    private Dialog dialogUpdateAppForce;
    /**
     * Message 1 is sent only by the 2027 branch. is_force is read when the message is handled, so
     * it holds the value from the latest reply. The handler is created along with the activity, so
     * the dialog is built on that thread rather than on the one delivering NetMessage.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                if (is_force == 1) {
                    showDialogUpdateAppForce();
                } else {
                    showDialogUpdateApp();
                }
                break;
            }
        }
    };


    @Override
    protected void initViews() {
        // Runs before setContentView so that the layout inflated below picks up this
        // configuration.
        AutoLayoutConifg.getInstance().useDeviceSize().init(this);

        // Registers this activity as the receiver of native replies; onResume registers it again.
        BridgeService.setMessageCallbackInterface(this);
        setContentView(R.layout.activity_device_list);
        RobotApplication.getInstance().addActivity(this);
        // The view is created only once and reused if initViews runs again. onDestroy nulls it, so
        // a later call builds a fresh one.
        if (deviceListView == null) {
            deviceListView = new DeviceListView(this, null);
        }
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }

        mNetworkUtil = new NetworkUtil(this);
        deviceListView.initDevices();
        // When the native layer reports no connection, it is given the network type, SSID and IP,
        // and the calling thread then blocks for a fixed 1 s. The status is only logged
        // afterwards, and the method carries on whatever it is.
        if(!NativeCaller.NetConnctStatus()){
            Log.e(TAG, "initViews: 网络连接失败  重连  " );
            WifiUtils wifiUtils = new WifiUtils(this);
            NativeCaller.SetNetStatus(mNetworkUtil.getNetworkType(),wifiUtils.getSSID(),wifiUtils.intToIp(wifiUtils.getIPAddress()));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "initViews: 网络已经连接好  USER_GET_DEVICE_LIST   NetConnctStatus：" + NativeCaller.NetConnctStatus());
        // The same pattern is used for the online state: it pushes uid and sessionId from
        // AppCache, waits 1 s, and then proceeds without checking again.
        if(!NativeCaller.NetOnlinetStatus()) {
            Log.d(TAG, "initViews:   SetUserInfo  " + AppCache.sessionId + "   ,     " + AppCache.uid);
            NativeCaller.SetUserInfo(AppCache.uid, AppCache.sessionId);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "initViews: 是否上线" + NativeCaller.NetOnlinetStatus() );
        // The extra defaults to false, so the list is requested unless the launching intent sets
        // "isGetList" to true.
        boolean isGetList = getIntent().getBooleanExtra("isGetList", false);
        Log.e(TAG, "initViews: -----    isGetList " + isGetList);
        if (!isGetList){
            // The parameter list from getListParams gets deviceType appended as a string before
            // command 2012 is invoked. Its reply is handled in case 2012 of NetMessage.
            ArrayList<String> user_get_device_lists =
                    NativeCallerImpl.getInstance().getListParams();
            user_get_device_lists.add(UrlInfo.deviceType + "");
            NativeCallerImpl.getInstance().invokeNative(this,2012,user_get_device_lists);
        }

        // factoryID is parsed as an int for both calls, so a non-numeric value throws
        // NumberFormatException here. The client info is sent before the version query.
        NativeCaller.SetClientInfo(Integer.parseInt(UrlInfo.factoryID),AppCache.appVersion);
        NativeCaller.QueryAppNewestVersion(Integer.parseInt(UrlInfo.factoryID),AppCache.appVersion);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on each return to the front so that replies reach this screen and not
        // one that was shown after it.
        BridgeService.setMessageCallbackInterface(this);
        Log.d(TAG, "_device_list;;;    ;; onResume: --------------------------------");
        // Finishes every tracked activity that is not an ActivityDeviceList, so returning here
        // closes any screens that were opened on top of the list.
        Iterator<Activity> iterator = RobotApplication.getInstance().activitys.iterator();
        while (iterator.hasNext()){
            Activity next = iterator.next();
            if (!(next instanceof ActivityDeviceList)){
                next.finish();
                Log.e(TAG, "onResume: 清除掉 " + next.getClass().getSimpleName());
            }
        }
        Log.i(TAG, "onResume: ");
        // Reset each time the list becomes visible.
        AppCache.isConnected = false;
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View v) {

    }



    /**
     * rsp is read only after super.NetMessage has run. A null rsp or a nonzero flags value ends
     * handling before any session is looked at.
     */
    @Override
    public void NetMessage(int type, int flags, String data, byte[] srcData, int length) {
        super.NetMessage(type, flags, data, srcData, length);
        if (this.rsp == null) {
            return;
        }
        if (flags != 0) {
            return;
        }
        Log.e(TAG, "_device_list;;;   NetMessage result = " + this.rsp.getResult() + " rsp.getErrstr = " + this.rsp.getErrstr() + " rs_cmd = " + type);
        // 13002 stops handling before the 10014 reset and before the switch; 10013 only logs and
        // still falls through to the switch.
        if (this.rsp.getResult() == 13002) {
            return;
        }
        if (this.rsp.getResult() == 10013) {
            Log.i(TAG, "_device_list;;;    ----------------");
        }
        // Result 10014 empties the shared device list whatever the session is; the pager, the
        // no-device view and the cache file follow.
        if (this.rsp.getResult() == 10014) {
            NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    BridgeService.devices.clear();
                    deviceListView.adapter.notifyDataSetChanged();
                    deviceListView.noDevice();
                    SerializUtil.serializ(BridgeService.devices, ActivityDeviceList.this, "deviceList");
                }
            });
        }
        // Dispatches on the reply type; every branch other than the three listed does nothing.
        switch (type) {
            case 2027:
            if (this.rsp.getResult() == 0) {
                app_version = rsp.getInfo().get("app_version").getAsString();
                is_force = rsp.getInfo().get("is_force").getAsInt();//是否强制更新
                // An empty version string is replaced with "0" before it is compared with the
                // installed version.
                if(app_version.isEmpty()){
                    app_version = "0";
                }
                String currentVersion = VersionManagementUtil.getVersion(this);
                Log.e(TAG, "_device_list;;;   NetMessage: currentVersion" + currentVersion + "   app_version;  " + app_version );
                if (app_version != null) {
                    Log.e(TAG, "_device_list;;;   NetMessage: " + VersionManagementUtil.compareVersion(app_version, currentVersion));
                    // A positive comparison of the server version against the current version
                    // triggers the prompt and stores is_force under "cleanRobot"; otherwise the
                    // stored is_force key is cleared.
                    if (VersionManagementUtil.compareVersion(app_version, currentVersion) > 0) {
                        mHandler.sendEmptyMessage(1);
                        SharedPreferenceUtil.saveToCache(this,"cleanRobot","is_force",is_force);
                    } else {
                        SharedPreferenceUtil.clearCache(this,"cleanRobot","is_force",1);
                    }
                }
            }
            break;
            case 2012:
            if (this.rsp.getResult() == 13002) {
                return;
            }
            // Any nonzero result reissues the device-list request after 3 s, so a server that keeps
            // refusing is not asked again in a tight loop.
            if (this.rsp.getResult() != 0) {
                NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NativeCaller.UserGetDeviceLists(UrlInfo.deviceType);
                    }
                }, 3000L);
                break;
            } else {
                Log.i(TAG, "_device_list;;;    ;;USER_GET_DEVICE_LIST 111");
                // Each devlist entry is turned into a Device by Gson. A missing info object or a
                // missing "devlist" array throws NullPointerException, which the catch below turns
                // into an empty list.
                final ArrayList list = new ArrayList();
                try {
                    JsonArray jsonArray = this.rsp.getInfo().getAsJsonArray("devlist");
                    Iterator iterator = jsonArray.iterator();
                    while (iterator.hasNext()) {
                        JsonObject asJsonObject = ((JsonElement) iterator.next()).getAsJsonObject();
                        list.add(new Gson().fromJson(asJsonObject, Device.class));
                    }
                    // The list is fully built before posting, so the runnable swaps the shared
                    // list's contents in one step with clear then addAll.
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            BridgeService.devices.clear();
                            BridgeService.devices.addAll(list);
                            Log.i(TAG, "_device_list;;;    ;;开启注册旅程333 list = " + BridgeService.devices.size());
                            // Rebuilds the view if onDestroy has already nulled it.
                            if (deviceListView == null) {
                                deviceListView = new DeviceListView(ActivityDeviceList.this, null);
                            }
                            // The empty and non-empty states pick the no-device or has-device
                            // layout; exceptions from the adapter refresh are swallowed.
                            if (list.isEmpty()) {
                                deviceListView.noDevice();
                            } else {
                                deviceListView.hasDevice();
                            }
                            try {
                                if (deviceListView.adapter != null) {
                                    deviceListView.adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    // On a parse failure, the shared list is emptied and the no-device view is
                    // shown instead of keeping stale devices.
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            BridgeService.devices.clear();
                            if (deviceListView == null) {
                                deviceListView = new DeviceListView(ActivityDeviceList.this, null);
                            }
                            deviceListView.noDevice();
                            if (deviceListView.adapter != null) {
                                deviceListView.adapter.notifyDataSetChanged();
                            }
                            Log.i(TAG, "_device_list;;;    ;; Exception noDevice");
                        }
                    });
                } finally {
                    // This runnable is posted after the success or failure runnable on the same
                    // handler, so it runs after them and sees the list already replaced.
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "_device_list;;;    ;; Exception finally 线程：" + Thread.currentThread().getName());
                            // With devices present, the connect hint is hidden and the enter
                            // button is enabled; an empty list leaves both as they were.
                            if (!BridgeService.devices.isEmpty()) {
                                deviceListView.title_tv_know_connect.setVisibility(View.INVISIBLE);
                                deviceListView.devicelist_btn_in_or_howto_connect.setEnabled(true);
                            }
                            if (!BridgeService.devices.isEmpty()) {
                                // The cache stores clones in which status 1 is rewritten to 0,
                                // while the live list keeps its values. For example, live statuses
                                // 1 and 2 are saved as 0 and 2.
                                ArrayList<Device> clonelist = new ArrayList<Device>();
                                for (Device device : BridgeService.devices) {
                                    clonelist.add(device.clone());
                                }
                                for (Device device : clonelist) {
                                    if (device.getStatus() == 1) {
                                        device.setStatus(0);
                                    }
                                }
                                SerializUtil.serializ(clonelist, ActivityDeviceList.this, "deviceList");
                            } else {
                                // An empty list is saved as-is, so the cache file is overwritten
                                // with no devices.
                                SerializUtil.serializ(BridgeService.devices, ActivityDeviceList.this, "deviceList");
                            }

                            if (!BridgeService.devices.isEmpty()) {
                                Log.i(TAG, "_device_list;;;    ;;adapter.notifyDataSetChanged");
                                try {
                                    deviceListView.initViewPager();
                                    // Keeps the current page if it still exists, otherwise selects
                                    // page 0. For example, current page 3 with 2 devices gives 3 <
                                    // 2 false, so page 0 is selected.
                                    if (deviceListView.getCurrentPage() < BridgeService.devices.size()) {
                                        deviceListView.pagerListener.onPageSelected(deviceListView.getCurrentPage());
                                    } else {
                                        deviceListView.setCurrentPage(0);
                                        deviceListView.pagerListener.onPageSelected(0);
                                    }
                                    if (deviceListView.adapter != null) {
                                        deviceListView.adapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                break;
            }
            // On success the view removes a device on the handler thread. A nonzero result has no
            // break and falls into default, which does nothing.
            case 2014:
            if (this.rsp.getResult() == 0) {
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "_device_list;;;    ;;USER_DEL_DEVICE deleteDevice");
                        deviceListView.deleteDevice();
                    }
                });
                break;
            }
            default:
            break;
        }
    }

    /**
     * Reuses myDialog, creating it if needed. Cancel only dismisses; OK dismisses and opens a web
     * page for this package name through ACTION_VIEW.
     */
    private void showDialogUpdateApp2(){
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }

        myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.has_new_version), true);
        //左右按钮；
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + getPackageName());
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        myDialog.show();
    }

    /**
     * Builds a new dialog each call with back-cancel disabled. The positive button opens the
     * package's web page, and the negative button does nothing in its own listener.
     */
    private void showDialogUpdateApp() {

        RobotDialog2 builder = new RobotDialog2(this).builder()
                .setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.has_new_version))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ensure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + getPackageName());
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                }, true)
                .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                });
        builder.show();

    }

    /**
     * Builds the dialog once and reuses it on later calls. It has a single button that opens the
     * package's web page and does not dismiss, and the dialog cannot be cancelled.
     */
    private void showDialogUpdateAppForce2() {
        if (dialogUpdateAppForce == null) {
            dialogUpdateAppForce = new Dialog(this);
            dialogUpdateAppForce.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogUpdateAppForce.setContentView(R.layout.dialog_user_kickoutl);
            dialogUpdateAppForce.setCancelable(false);
            Button btn = dialogUpdateAppForce.findViewById(R.id.dialog_cp_btn_kik);
            TextView tv = dialogUpdateAppForce.findViewById(R.id.dialog_kickout_tv_msg);
            btn.setText(R.string.ensure);
            tv.setText(R.string.has_new_version);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + getPackageName());
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });
        }
        dialogUpdateAppForce.show();
    }

    /**
     * The forced prompt offers only the positive button and is not cancelable, so its one action
     * is opening the package's web page.
     */
    private void showDialogUpdateAppForce(){
        RobotDialog2 builder = new RobotDialog2(this).builder()
                .setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.has_new_version))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ensure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + getPackageName());
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen instead of finishing this activity. On the three
        // models listed in notSupportKeyCodeBack, it goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !notSupportKeyCodeBack()) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean notSupportKeyCodeBack() {
        if (("3GW100".equals(Build.MODEL) || "3GW101".equals(Build.MODEL))
                || "3GC101".equals(Build.MODEL)) {
            return true;
        }
        return false;
    }

    /**
     * Selects the last page of the pager. With no devices the index passed is -1.
     */
    public void setCurrentPage(){
        deviceListView.pagerListener.onPageSelected(BridgeService.devices.size()-1);
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "_device_list;;;    ;; onDestroy");
        super.onDestroy();
        // Dialogs and the view are released and nulled, so a later initViews or a posted reply
        // that checks for null builds new ones. System.gc is only a request to the runtime.
        if (myDialog != null){
            myDialog.dismiss();
            myDialog = null;
        }
        if (dialogUpdateAppForce != null){
            dialogUpdateAppForce.dismiss();
            dialogUpdateAppForce = null;
        }

        if (deviceListView != null){
            deviceListView.destory();
            deviceListView = null;
        }
        System.gc();
    }
}
