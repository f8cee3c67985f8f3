/*
 * Runs the device-list screen inside a host Activity. It binds the screen's views, loads the saved
 * device list, and shows either an empty add-device layout or a ViewPager of device pictures with
 * one dot per device. The static BridgeService.devices list is the shared source for the pager
 * count, the picture list and the dots, while currentPage and currentDevice track the selection
 * that swipes and deletes change. The constructor binds views and listeners, and initDevices()
 * then picks the layout and calls initViewPager(). The main button either starts adding a device
 * or copies the selection into AppCache, tells the native layer, opens a home screen and finishes
 * the Activity.
 */
package com.welnorex.cleanrobot.ui.device_list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.bean.Device;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.config.ActivityConfigGifGuide;
import com.welnorex.cleanrobot.ui.config.ActivityDeviceType;
import com.welnorex.cleanrobot.ui.config.ActivityNoWifiNetSetting;
import com.welnorex.cleanrobot.ui.home.ActivityHomeNew2;
import com.welnorex.cleanrobot.ui.home.ActivityMenuSetting;
import com.welnorex.cleanrobot.ui.home2.ActivityHome2;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.MyDialog;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;
import com.welnorex.cleanrobot.utils.VersionManagementUtil;
import com.welnorex.cleanrobot.utils.RobotDialog2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表界面.滑动选择控制的设备
 **/
public class DeviceListView implements View.OnClickListener {
    private static final String TAG = "Robot/" +  DeviceListView.class.getSimpleName();
    private DeviceListViewListener deviceListViewListener;
    /**
     * Drawable ids, one per entry of BridgeService.devices and in the same order. instantiateItem
     * reads this list by page position, so initDrawables() must rebuild it whenever that list
     * changes.
     */
    private List<Integer> images = new ArrayList<>();
    /**
     * Index into BridgeService.devices of the device on screen; initTips() also uses it to pick
     * which dot is drawn as selected.
     */
    private int currentPage = 0;
    public LinearLayout tipsBox = null;
    public LinearLayout device_list_ll_no_device = null;
    public PagerAdapter adapter = null;
    private WifiManager wifiManager = null;
    /**
     * Device that the main button enters and the delete prompt refers to. It is set from the saved
     * id in initDevices(), by swipes, and after a delete.
     */
    private Device currentDevice = null;
    public ViewPager.OnPageChangeListener pagerListener;
    private Activity activity;
    public TextView devicelist_tv_title;
    public TextView devicelist_tv_title_text;
    public TextView devicelist_tv_title_2;
    public TextView txt_title;
    private ViewPager viewPager;
    /**
     * Dot views matched to pager pages by index. It is set to null when no device is left and
     * rebuilt by initTips().
     */
    private ImageView[] tips;
    public Button devicelist_btn_in_or_howto_connect;
    private RelativeLayout devicelist_rl_add,devicelist_img_delete,devicelist_rl_back,rl_devicelist_viewPager;
    private RelativeLayout device_list_background;
    public RelativeLayout devicelist_img_wenhao;
    private LayoutInflater inflater;
    public TextView title_tv_know_connect;
    private View zhezhao;
    public RelativeLayout devicelist_rl_add_no_device;
    private WeakReference<Activity> mActivity;
    private MyDialog myDialog;
    private ImageView img_no_device;

    /**
     * Views are looked up on the given Activity, so its layout must already be set. init() has to
     * run before setListeners(), which otherwise would call methods on null views. The Wi-Fi
     * service is taken from the application context.
     */
    public DeviceListView(Activity activity,DeviceListViewListener deviceListViewListener){
        this.deviceListViewListener = deviceListViewListener;
        mActivity = new WeakReference<>(activity);
        this.activity = mActivity.get();
        if (myDialog == null){
            myDialog = new MyDialog(activity);
        }
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        init(activity);
        setListeners();
    }


    /**
     * Declares no methods; the instance given to the constructor is only stored.
     */
    public interface DeviceListViewListener{

    }

    /**
     * Every bound control routes here and is told apart by view id; an id with no case is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.device_list_ll_no_device:
                if (null != wifiManager) {
                    // Only an enabled radio leads to the
                    // guide, and any other state opens the no-Wi-Fi page. With a null wifiManager
                    // the tap does nothing.
                    if (WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()){
                        Intent intent = new Intent(activity,ActivityConfigGifGuide.class);
                        activity.startActivity(intent);
                    }else {
                        Intent intent = new Intent(activity,ActivityNoWifiNetSetting.class)   ;
                        activity.startActivity(intent);
                    }
                }
                break;


            // Sets UrlInfo.isAddDevice before opening the device-type screen, unlike the
            // question-mark entry, which clears it. Without Wi-Fi enabled, the no-Wi-Fi page opens
            // and the flag is left as it is.
            case R.id.devicelist_rl_add://跳转到配置
                if (null != wifiManager) {
                    if (WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()){
                        UrlInfo.isAddDevice = true;
                        Intent intent = new Intent(activity,ActivityDeviceType.class);
                        activity.startActivity(intent);
                    }else {
                        Intent intent = new Intent(activity,ActivityNoWifiNetSetting.class)   ;
                        activity.startActivity(intent);
                    }
                }
                break;

            // Falls through, so the back area of the list layout and the add area of the empty
            // layout open the same menu screen.
            case R.id.devicelist_rl_back://打开菜单设置
            case R.id.devicelist_rl_add_no_device:
                Log.d(TAG, "onClick: 退出登录弹框  devicelist_rl_back");
                activity.startActivity(new Intent(activity,ActivityMenuSetting.class));
                break;


            case R.id.devicelist_btn_in_or_howto_connect://没有设备时添加设备，有设备时进入主页
                Log.i(TAG,"device_list_;; BUTTON TEXT = " + devicelist_btn_in_or_howto_connect.getText());
                // The mode comes from the button's own text. hasDevice() sets go_to_home and
                // noDevice() sets add_device, so changing either string, or where it is set,
                // changes what this tap does. TextUtils.equals compares the String against the
                // CharSequence by content.
                if (TextUtils.equals(activity.getResources().getString(R.string.add_device),devicelist_btn_in_or_howto_connect.getText())){
                    if (null != wifiManager) {
                        if (WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()){
                            UrlInfo.isAddDevice = true;
                            Intent intent = new Intent(activity,ActivityDeviceType.class);
                            activity.startActivity(intent);
                        }else {
                            Intent intent = new Intent(activity,ActivityNoWifiNetSetting.class)   ;
                            activity.startActivity(intent);
                        }
                    }
                }else {


                    // currentDevice must be non-null here; initDevices() sets it whenever the
                    // loaded list is non-empty.
                    Log.i(TAG,"device_list_;; 保存到内存中的currentDevice = " + currentDevice.toString());
                    // The saved id is the device entered last, in this run or an earlier one. The
                    // per-device caches are cleared only when a different device is entered, so
                    // re-entering the same device keeps its maps and plans.
                    if (SharedPreferenceUtil.getFromCache(activity, "appConfigue", "cacheDevId", -1) != currentDevice.getDevid()) {  //只有对应切换了设备，才会重置
                        // With nothing saved, the default -1 differs from any device id other than
                        // -1, so the very first entry also clears the caches.
                        Log.d(TAG, "onClick: 清除其他设备缓存");
                        RobotApplication.isFristRun = true;
                        SharedPreferenceUtil.clearShareCache(activity, "cleanRobot");
                        SerializUtil.deleteCacheFile(activity,"planTimeFile");
                        SerializUtil.deleteCacheFile(activity,"historyMap");
                        SerializUtil.deleteCacheFile(activity,"globalMap");
                        SerializUtil.deleteCacheFile(activity,"chargePositionMap");

                        // The new id is saved last, after the wipe, so the next entry of this same
                        // device skips this block.
                        SharedPreferenceUtil.saveToCache(activity, "appConfigue", "cacheDevId", currentDevice.getDevid());
                    }


                    // AppCache holds the selection as static fields for later screens. They are
                    // filled before SelectedDeviceId() is called and before any home screen
                    // starts.
                    AppCache.did = currentDevice.getDevid();
                    AppCache.alia = currentDevice.getAlias();
                    AppCache.version = currentDevice.getVersion();
                    AppCache.devsn = currentDevice.getDevsn();
                    AppCache.deviceType = currentDevice.getDeviceType();
                    AppCache.ctrlVersion = currentDevice.getCtrlVersion();

                    Log.i(TAG,"device_list_;; onPageSelected did = " + AppCache.did + " devsn = " +  AppCache.devsn + " alia = " + AppCache.alia + " , AppCache.version " + AppCache.version);
                    NativeCaller.SelectedDeviceId(AppCache.did);    //通知设备被选中
                    // Device type 4 opens ActivityHome2, matching the device_200s picture that
                    // initDrawables() picks for it; every other type opens ActivityHomeNew2.
                    if (AppCache.deviceType == 4){
                        Intent intent = new Intent(activity,ActivityHome2.class);
                        activity.startActivity(intent);
                    }else{
                        if(VersionManagementUtil.isMemoryMapVersion(AppCache.version)){

                            Intent intent = new Intent(activity,ActivityHomeNew2.class);
                            activity.startActivity(intent);
                        }else{

                            Intent intent = new Intent(activity,ActivityHomeNew2.class);
                            activity.startActivity(intent);
                        }
                    }
                  // Finishing takes the list off the back stack, so it is not left under the home
                  // screen.
                  activity.finish();
                }
                break;

            case R.id.devicelist_img_wenhao://点击跳转配置步骤页面
                // Opens the same device-type screen as the add paths, but with UrlInfo.isAddDevice
                // false and without checking Wi-Fi.
                UrlInfo.isAddDevice = false;
                Intent intent = new Intent(activity,ActivityDeviceType.class);
                activity.startActivity(intent);
                break;

            case R.id.devicelist_img_delete://删除设备


                // With no current device the tap does nothing. The prompt only asks the native
                // layer to delete; it does not remove the device from the list here.
                if (currentDevice != null) {
                    showDeleteDialog();
                    Log.i(TAG,"device_list_;; devicelist_img_delete currentDevice != null 是否删除设备  ");
                }


                break;

            case R.id.title_tv_know_connect://关闭首次提示
                Log.i(TAG,"device_list_;; title_tv_know_connect");
                // Dismissing the tip is saved as isFirstDevice=false, which initDevices() and
                // noDevice() read to keep it hidden later. It also unlocks the three controls that
                // they disable while the tip shows.
                title_tv_know_connect.setVisibility(View.INVISIBLE);

                SharedPreferenceUtil.saveToCache(activity, "appConfigue", "isFirstDevice", false);
                zhezhao.setVisibility(View.INVISIBLE);
                devicelist_img_wenhao.setEnabled(true);
                devicelist_rl_add_no_device.setEnabled(true);
                devicelist_btn_in_or_howto_connect.setEnabled(true);
                break;
        }
    }

    /**
     * Binds every view this class uses from the Activity's layout. An id missing from that layout
     * leaves a null field that later calls would dereference.
     */
    private void init(Activity activity){
        devicelist_btn_in_or_howto_connect = activity.findViewById(R.id.devicelist_btn_in_or_howto_connect);

        devicelist_tv_title_text = activity.findViewById(R.id.devicelist_tv_title_text);
        devicelist_tv_title = activity.findViewById(R.id.devicelist_tv_title);
        devicelist_rl_add = activity.findViewById(R.id.devicelist_rl_add);
        devicelist_rl_back = activity.findViewById(R.id.devicelist_rl_back);
        devicelist_img_delete = activity.findViewById(R.id.devicelist_img_delete);
        rl_devicelist_viewPager = activity.findViewById(R.id.rl_devicelist_viewPager);
        device_list_background = activity.findViewById(R.id.device_list_background);
        devicelist_rl_add_no_device = activity.findViewById(R.id.devicelist_rl_add_no_device);
        devicelist_img_wenhao = activity.findViewById(R.id.devicelist_img_wenhao);
        title_tv_know_connect = activity.findViewById(R.id.title_tv_know_connect);
        zhezhao = activity.findViewById(R.id.zhezhao);
        img_no_device = activity.findViewById(R.id.img_no_device);
        txt_title = activity.findViewById(R.id.txt_title);

        devicelist_tv_title_2 = activity.findViewById(R.id.devicelist_tv_title_2);
        viewPager = activity.findViewById(R.id.devicelist_viewPager);
        tipsBox = activity.findViewById(R.id.devicelist_ll_tipsbox);
        device_list_ll_no_device = activity.findViewById(R.id.device_list_ll_no_device);
    }




    /**
     * Registers this object on seven controls, so their taps reach onClick().
     */
    protected void setListeners() {
        devicelist_btn_in_or_howto_connect.setOnClickListener(this);
        devicelist_rl_add.setOnClickListener(this);
        devicelist_rl_back.setOnClickListener(this);
        devicelist_img_delete.setOnClickListener(this);
        devicelist_rl_add_no_device.setOnClickListener(this);
        devicelist_img_wenhao.setOnClickListener(this);
        title_tv_know_connect.setOnClickListener(this);
    }

    /**
     * Reads the device list saved under deviceList. It then shows either the empty layout with the
     * first-run tip, or the list layout on the saved device. initViewPager() runs in both cases,
     * so the pager and dots are rebuilt from BridgeService.devices.
     */
    public void initDevices() {

        Log.i(TAG,"device_list_;; initDevices devices 111 ");
        //获取已登陆的所有设备信息对象，生成多个图片，填充到ViewPager
        ArrayList<Device> devices = (ArrayList<Device>) SerializUtil.derializObject(activity, "deviceList");
        // A null result and an empty list both lead to the empty layout.
        if (devices == null || devices.isEmpty()) {

            Log.i(TAG,"device_list_;; device_list_;; initDevices noDevice");
            noDevice();
            // Dropping tips keeps dots of an earlier list from being used; initViewPager() below
            // builds them again.
            if (tips != null) {
                tips = null;
            }

            // isFirstDevice defaults to true. So the tip, the overlay and the locked controls show
            // until title_tv_know_connect is tapped once.
            if (!SharedPreferenceUtil.getFromCache(activity, "appConfigue", "isFirstDevice", true)) {
                title_tv_know_connect.setVisibility(View.INVISIBLE);
                SharedPreferenceUtil.saveToCache(activity, "appConfigue", "isFirstDevice", false);
                zhezhao.setVisibility(View.INVISIBLE);
                // Alpha 0 keeps the overlay transparent even though the posted noDevice() runnable
                // later sets it VISIBLE again.
                zhezhao.setAlpha(0);
                devicelist_img_wenhao.setEnabled(true);
                devicelist_rl_add_no_device.setEnabled(true);
                Log.i(TAG,"device_list_;; device_list_;; devicelist_btn_in_or_howto_connect.setEnabled(true)");
                devicelist_btn_in_or_howto_connect.setEnabled(true);
            } else {
                title_tv_know_connect.setVisibility(View.VISIBLE);
                zhezhao.setVisibility(View.VISIBLE);
                devicelist_img_wenhao.setEnabled(false);
                devicelist_rl_add_no_device.setEnabled(false);
                Log.i(TAG,"device_list_;; device_list_;; devicelist_btn_in_or_howto_connect.setEnabled(false)");
                devicelist_btn_in_or_howto_connect.setEnabled(false);
            }
        } else {
            // The static list is refilled in place rather than reassigned, so the adapter, which
            // reads BridgeService.devices on each call, sees the new content.
            BridgeService.devices.clear();
            BridgeService.devices.addAll(devices);
            hasDevice();
            //拿到所有的设备后，去到sharepreference中获取当前缓存的设备id,默认为第一个
            int currentId = SharedPreferenceUtil.getFromCache(activity, "appConfigue", "cacheDevId", 0);
            for (int i = 0; i < devices.size(); i++) {
                Device device = devices.get(i);
                if (currentId == device.getDevid()) {
                    currentDevice = device;
                    currentPage = i;
                }
            }

            // With no match and no device kept from an earlier call, the first device is shown,
            // while currentPage keeps its previous value, which is 0 on the first call.
            if (currentDevice == null) {
                currentDevice = devices.get(0);
            }
            Log.i(TAG,"device_list_;; device_list_;; initDevices currentDevice = " + currentDevice);

            initText();
        }

        initViewPager();
    }

    /**
     * Switches to the list layout. The changes are posted to the NativeCallerImpl handler, so they
     * apply when that handler runs them, not during this call. The go_to_home text set here makes
     * onClick() enter the home screen.
     */
    public void hasDevice() {

        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                // 更新ui
                Log.i(TAG,"device_list_;; device_list_;; hasDevice");
                devicelist_tv_title_2.setVisibility(View.INVISIBLE);
                devicelist_tv_title_text.setText(activity.getString(R.string.device_list));
                devicelist_rl_add_no_device.setVisibility(View.INVISIBLE);
                devicelist_img_wenhao.setVisibility(View.INVISIBLE);
                zhezhao.setVisibility(View.INVISIBLE);
                img_no_device.setVisibility(View.INVISIBLE);
                txt_title.setVisibility(View.INVISIBLE);
                // Removing the background clears the logo_bg that noDevice() sets.
                device_list_background.setBackground(null);
                devicelist_tv_title.setVisibility(View.VISIBLE);
                tipsBox.setVisibility(View.VISIBLE);
                devicelist_rl_back.setVisibility(View.VISIBLE);
                devicelist_rl_add.setVisibility(View.VISIBLE);
                rl_devicelist_viewPager.setVisibility(View.VISIBLE);
                devicelist_img_delete.setVisibility(View.VISIBLE);
                device_list_ll_no_device.setVisibility(View.GONE);

                devicelist_btn_in_or_howto_connect.setVisibility(View.VISIBLE);
                devicelist_btn_in_or_howto_connect.setText(activity.getResources().getString(R.string.go_to_home));

                devicelist_tv_title_text.setText(activity.getString(R.string.device_list));
            }
        });
    }

    /**
     * Switches to the empty add-device layout through the same handler. So it runs after
     * initDevices() has already set the tip's visibility, which the lock check below reads. The
     * add_device text makes onClick() start the add flow.
     */
    public void noDevice() {

        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"device_list_;; device_list_;; noDevice");
                devicelist_tv_title_text.setText(activity.getString(R.string.add_device));
                devicelist_tv_title_2.setVisibility(View.VISIBLE);
                devicelist_tv_title_2.setText(activity.getString(R.string.device_none));
                txt_title.setText(activity.getString(R.string.wel_use_it));
                device_list_background.setBackgroundResource(R.drawable.logo_bg);

                // 更新ui
                devicelist_tv_title.setVisibility(View.VISIBLE);
                tipsBox.setVisibility(View.INVISIBLE); //小圆点
                devicelist_img_delete.setVisibility(View.INVISIBLE);
                devicelist_rl_back.setVisibility(View.INVISIBLE);
                devicelist_rl_add.setVisibility(View.INVISIBLE);
                rl_devicelist_viewPager.setVisibility(View.INVISIBLE);
                device_list_background.setBackgroundResource(R.drawable.logo_bg);
                devicelist_rl_add_no_device.setVisibility(View.VISIBLE);

                devicelist_img_wenhao.setVisibility(View.VISIBLE);
                // While the first-run tip shows, the entry controls stay locked until it is tapped.
                boolean tipShows = title_tv_know_connect.getVisibility() == View.VISIBLE
                        && SharedPreferenceUtil.getFromCache(activity, "appConfigue", "isFirstDevice", true);
                devicelist_img_wenhao.setEnabled(!tipShows);
                devicelist_rl_add_no_device.setEnabled(!tipShows);
                devicelist_btn_in_or_howto_connect.setEnabled(!tipShows);


                // The overlay is made visible whatever the tip state; when the tip was dismissed,
                // initDevices() has already set its alpha to 0.
                zhezhao.setVisibility(View.VISIBLE);
                img_no_device.setVisibility(View.INVISIBLE);
                txt_title.setVisibility(View.VISIBLE);

                devicelist_btn_in_or_howto_connect.setVisibility(View.VISIBLE);

                device_list_ll_no_device.setVisibility(View.GONE);

                devicelist_btn_in_or_howto_connect.setText(activity.getResources().getString(R.string.add_device));

                devicelist_tv_title_text.setText(activity.getString(R.string.add_device));

                // Same default as initDevices(): the tip stays until it is dismissed.
                if (!SharedPreferenceUtil.getFromCache(activity, "appConfigue", "isFirstDevice", true)) {
                    title_tv_know_connect.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * Shows the alias of currentDevice, or its serial number when the alias is null or empty, and
     * stores the alias in AppCache even when it is empty. currentDevice must be non-null.
     */
    private void initText() {
        String alias = currentDevice.getAlias();
        AppCache.alia = alias;
        Log.i(TAG,"device_list_;; device_list_;; alias = " + alias);
        devicelist_tv_title.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(alias)) {
            String devsn = currentDevice.getDevsn();
            devicelist_tv_title.setText(devsn);
            Log.i(TAG,"device_list_;; device_list_;; devsn = " + devsn);
        } else {
            devicelist_tv_title.setText(alias);
        }
    }

    /**
     * Rebuilds the picture list and dots from BridgeService.devices, makes sure one adapter and
     * one page listener exist, and moves the pager to currentPage. Both the adapter and the
     * listener are created only while their fields are null, so a call after destory() makes new
     * ones.
     */
    public void initViewPager() {
        initDrawables();

        //按设备个数初始化小圆点
        initTips(tipsBox);

        if (adapter == null) {
            // The adapter keeps no list of its own: the count and the pages come from
            // BridgeService.devices and images at the moment ViewPager asks for them.
            adapter = new PagerAdapter() {

                @Override
                public int getCount() {
                    return BridgeService.devices.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object arg2) {
                    View view = (View) arg2;
                    ((ViewPager) container).removeView(view);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // With an empty list no page view is built, and null serves as the page key.
                    if (BridgeService.devices.size() == 0) {
                        return null;
                    }

                    //设备图片
                    ImageView iv = new ImageView(activity);
                    try {
                        // The picture is looked up at the same position as the device in
                        // BridgeService.devices, so images must have been filled by
                        // initDrawables() first.
                        iv.setImageResource(images.get(position));
                        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        container.addView(iv);
                    } catch (Exception e) {

                    }
                    return iv;
                }

                @Override
                public int getItemPosition(Object object) {
                    // POSITION_NONE makes ViewPager drop and rebuild every page on
                    // notifyDataSetChanged(), so after a delete no page keeps the picture of a
                    // removed device.
                    return PagerAdapter.POSITION_NONE;
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    // Each page's key object is its own ImageView, so matching is by identity.
                    return arg0 == arg1;
                }
            };
            viewPager.setAdapter(adapter);
        }

        // Called on every run, including the first, so a list changed since the adapter was
        // created is shown.
        adapter.notifyDataSetChanged();
        //处理滑动事件，根据滑动到的页码
        if (pagerListener == null){

            pagerListener = new ViewPager.OnPageChangeListener() {

                // Moves the selected dot from currentPage to position, then makes the device at
                // that position current and shows its alias or serial, as initText() does.
                // Example: a swipe from page 0 to 2 unmarks tips[0], marks tips[2] and sets
                // currentDevice to the third device.
                @Override
                public void onPageSelected(int position) {
                    Log.d(TAG, "device_list  onPageSelected: " + currentPage + "  " + tips.length);
                    try{
                        tips[currentPage].setBackgroundResource(R.drawable.shape_tip_no_selected);
                        currentPage = position;

                        tips[position].setBackgroundResource(R.drawable.shape_tip_selected);
                        if (BridgeService.devices != null) {
                            currentDevice = BridgeService.devices.get(position);
                            if (currentDevice != null) {
                                Log.i(TAG,"device_list_;; device_list_;; onPageSelected currentDevice = " + currentDevice.toString());
                                String alia = currentDevice.getAlias();
                                AppCache.alia = alia;
                                if (TextUtils.isEmpty(alia)){
                                    String devsn = currentDevice.getDevsn();
                                    devicelist_tv_title.setText(devsn);
                                }else{
                                    devicelist_tv_title.setText(alia);
                                }
                            }
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
                @Override
                public void onPageScrolled(int arg0, float arg1,
                                           int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            };
        }
        viewPager.addOnPageChangeListener(pagerListener);
        // Shows the page of the device chosen from the saved id instead of the first page.
        viewPager.setCurrentItem(currentPage);
    }

    /**
     * 初始化加载设备图片
     **/
    public void initDrawables() {
        // Picks device_200s for device type 4 and device_img200a for every other type, one per
        // device in list order. With a null or empty list, images keeps its old entries.
        try {
            if (BridgeService.devices != null && BridgeService.devices.size() > 0) {
                images.clear();
                for (int i = 0; i <  BridgeService.devices.size(); i++) {
                    if(BridgeService.devices.get(i).getDeviceType() == 4){
                        images.add(R.drawable.device_200s);
                    }else{
                        images.add(R.drawable.device_img200a);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "initDrawables: ---> "+" Exception : "+e.toString());
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Only stores the index; the pager and dots follow it at the next initViewPager() or
     * initTips().
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * 初始化显示点
     *
     * @param layout 小圆点的容器
     */
    public void initTips(LinearLayout layout) {
        // Clears the old dots and makes one per device in BridgeService.devices, marking the one
        // at currentPage as selected.
        layout.removeAllViews();
        Log.d(TAG, "initTips: "+ BridgeService.devices.size());
        if (BridgeService.devices == null) {
            return;
        }

        tips = new ImageView[BridgeService.devices.size()];
        Log.d(TAG, "device_list  initTips  length:   " + tips.length);

        for (int i = 0; i < tips.length; i++) {
            ImageView iv = new ImageView(activity);
            // 按屏幕宽度计算小圆点尺寸
            int dotSize = Math.round(AndroidUtil.getWidthPixels(activity) * 14.0F / 1080.0F);
            iv.setLayoutParams(new ViewGroup.LayoutParams(dotSize, dotSize));
            tips[i] = iv;

            if (i == currentPage) {
                tips[i].setBackgroundResource(R.drawable.shape_tip_selected);
            } else {
                tips[i].setBackgroundResource(R.drawable.shape_tip_no_selected);
            }


            // These layout params carry the same size again, and addView() applies them in place
            // of the ones set on the view above.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(dotSize, dotSize));
            layoutParams.leftMargin = Math.round(AndroidUtil.getWidthPixels(activity) * 28.0F / 1080.0F);
            layoutParams.rightMargin = Math.round(AndroidUtil.getWidthPixels(activity) * 28.0F / 1080.0F);

            layout.addView(iv, layoutParams);
        }
    }

    /**
     * Removes the device at currentPage from BridgeService.devices, saves the rest, and updates
     * the selection, title, dots and pages. It returns at once when the list is already empty, and
     * currentPage must be a valid index.
     */
    public void deleteDevice() {

        Log.i(TAG,"device_list_;;  111 deleteDevice currentPage = " + currentPage + " BridgeService.devices = " + BridgeService.devices.toString());

        if (BridgeService.devices.isEmpty()){
            return;
        }
        BridgeService.devices.remove(currentPage);

        if (!BridgeService.devices.isEmpty()){
            // The saved copy is built from clones whose online status 1 is turned into 0. So the
            // file records every device as offline, while the live list keeps its current status.
            ArrayList<Device> tmpDevices = new ArrayList<>();
            for (Device device : BridgeService.devices) {
                tmpDevices.add((Device) device.clone());
            }
            for (Device tmpDevice : tmpDevices) {
                //缓存中的设备都保存为不在线状态
                if (tmpDevice.getStatus() == 1) {
                    tmpDevice.setStatus(0);
                }
            }
            Log.i(TAG,"device_list_;;  refresh devices = " + tmpDevices.toString());
            SerializUtil.serializ(tmpDevices,activity,"deviceList");
        }else{
            // With no device left, the empty list itself is saved, so initDevices() later finds it
            // empty and shows the add-device layout.
            SerializUtil.serializ(BridgeService.devices,activity,"deviceList");
        }



        if (BridgeService.devices.isEmpty()) {
            // noDevice() only queues its update, so when it runs, its add_device button text
            // replaces the how_to_connect text set in the branch below.
            noDevice();
            if (tips != null) {
                tips = null;
            }
        }


        Log.i(TAG,"device_list_;; currentPage = " + currentPage + " BridgeService.devices = " + BridgeService.devices.toString());
        if (!BridgeService.devices.isEmpty()) {

            // Keeps the index in range when the last page was removed. With 3 devices and
            // currentPage 2, removal leaves size 2, so currentPage becomes 1. Deleting an earlier
            // page keeps the index, which then points at the following device.
            if (BridgeService.devices.size() == currentPage) {
                currentPage = currentPage - 1;
            }

            currentDevice = BridgeService.devices.get(currentPage);
            if (currentDevice != null) {

                devicelist_btn_in_or_howto_connect.setText(activity.getResources().getString(R.string.go_to_home));

                String alia = currentDevice.getAlias();
                AppCache.alia = alia;
                if (TextUtils.isEmpty(alia)) {
                    String devsn = currentDevice.getDevsn();
                    devicelist_tv_title.setText(devsn);
                } else {
                    devicelist_tv_title.setText(alia);
                }
            }
        }else{


            devicelist_tv_title_text.setText(activity.getString(R.string.add_device));
            devicelist_tv_title_2.setVisibility(View.VISIBLE);
            devicelist_tv_title_2.setText(activity.getString(R.string.device_none));
            txt_title.setText(activity.getString(R.string.wel_use_it));
            device_list_background.setBackgroundResource(R.drawable.logo_bg);

            devicelist_btn_in_or_howto_connect.setText(activity.getResources().getString(R.string.how_to_connect));
        }
        // initDrawables() refills images from the list right after this whenever a device remains,
        // so this removal only shapes images when none is left.
        images.remove(currentPage);
        initDrawables();

        //按设备个数初始化小圆点
        initTips(tipsBox);

        Log.i(TAG, "device_list_;; onResume: 11 ");
        // The adapter must already exist, that is, initViewPager() has run; because
        // getItemPosition() returns POSITION_NONE, every page is rebuilt.
        adapter.notifyDataSetChanged();

    }

    /**
     * MyDialog version of the delete prompt. On confirm it closes first, then sends native command
     * 2014 with the current device id as text, on the list obtained from getListParams().
     */
    private void showDeleteDialog2(){
        if (myDialog == null){
            myDialog = new MyDialog(activity);
        }

        myDialog.createDialog(activity.getResources().getString(R.string.notice),activity.getResources().getString(R.string.sure_delete),true);
        myDialog.setOk(activity.getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                ArrayList<String> arrayList = NativeCallerImpl.getInstance().getListParams();
                arrayList.add("" + currentDevice.getDevid());
                NativeCallerImpl.getInstance().invokeNative(activity, 2014, arrayList);
            }
        });
        myDialog.setCancle(activity.getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * Asks for confirmation in a non-cancelable RobotDialog2. Confirm sends command 2014 with
     * currentDevice's id through NativeCallerImpl, and cancel does nothing more. The prompt itself
     * changes neither BridgeService.devices nor the saved file.
     */
    private void showDeleteDialog(){

        RobotDialog2 robotDialog = new RobotDialog2(activity);
        robotDialog.builder().setTitle(activity.getString(R.string.notice)).setMessage(activity.getString(R.string.sure_delete)).setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.ensure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> arrayList = NativeCallerImpl.getInstance().getListParams();
                        arrayList.add("" + currentDevice.getDevid());
                        NativeCallerImpl.getInstance().invokeNative(activity, 2014, arrayList);

                    }
                },true).setNegativeButton(activity.getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Prompt on the shared MyDialog with the sure_login_quit message. Confirm sends command 2004
     * with AppCache.uid and then AppCache.sessionId, in that order, both as text.
     */
    private void showLogloutDialog(){

        if (myDialog == null){
            myDialog = new MyDialog(activity);
        }
        myDialog.createDialog(activity.getResources().getString(R.string.notice),activity.getResources().getString(R.string.sure_login_quit),true);
        myDialog.setOk(activity.getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                ArrayList<String> arrayList = NativeCallerImpl.getInstance().getListParams();
                arrayList.add("" + AppCache.uid);

                arrayList.add("" + AppCache.sessionId);
                NativeCallerImpl.getInstance().invokeNative(activity, 2004, arrayList);
            }
        });

        myDialog.setCancle(activity.getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        myDialog.show();
    }


    /**
    *  释放资源
    **/
    public void destory() {

        // Dismisses the dialog and drops the adapter, listener and dot references. The prompts
        // that check myDialog for null build a new one on demand.
        if (myDialog != null){
            myDialog.dismiss();
            myDialog = null;
        }
        if (pagerListener != null){
            pagerListener = null;
        }
        if (adapter != null){
            adapter = null;
        }
        if (tips != null){
            tips = null;
        }
    }


}
