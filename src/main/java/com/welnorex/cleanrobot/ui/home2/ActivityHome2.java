/*
 * Runs the home screen for one device. It first selects AppCache.did over the bridge; a successful
 * 3015 reply then triggers requests for global info, work status and the map. The map is asked for
 * repeatedly through mHandler until a binary MAP_GET_GLOBAL_INFO reply arrives, and a failed
 * select is retried after the same interval. Status comes either as JSON 3500 or through
 * RobotMapApi's StatusListener, and both go through showStatus, which also records the fault code.
 * Fields filled by the map callbacks (map list, plan id and name) feed the extras of the screens
 * started from onClick.
 */
package com.welnorex.cleanrobot.ui.home2;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldabex.bean.CleanPlanInfo;
import com.caldabex.bean.MemoryMap;
import com.caldabex.bean.StatusInfo;
import com.caldabex.common.RobotMapApi;
import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.ui.home2.history.ActivityHistory;
import com.welnorex.cleanrobot.ui.home2.plan.ActivityPlanList;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Home of type-4 devices (opened by DeviceListView): selects the device (3015), shows its status
 * (3500 or the map's status section), its map through RobotMapApi (binary 4015/4016/4017/4019),
 * and opens the ui.home2 screens with the extras they read.
 */
public class ActivityHome2 extends BaseActivity implements RobotMapApi.StatusListener, RobotMapApi.MapListener {
    private static final String TAG = "ActivityHome2";
    /**
     * The map is asked for again every 5 s until a 4015 answer arrives, as ActivityHomeNew2 does.
     */
    private static final int MAP_REQUEST_INTERVAL = 5000;

    private TextView mStatusText;
    private TextView mBatteryText;
    private TextView mFaultText;
    private FrameLayout mMapLayout;
    /**
     * Owns the map view inside mMapLayout. Its onResume, onPause and onDestroy follow the
     * activity's own.
     */
    private RobotMapApi mRobotMapApi;

    // Written by the bridge and map threads, read on the UI thread.
    private volatile int mFaultCode;
    /**
     * Set by onUpdateMapList and read only by currentMapName. It is null until the first map list
     * arrives.
     */
    private volatile List<CleanPlanInfo.MapInfo> mMapList;
    /**
     * Stays -1 until a clean plan list arrives. The plan list receives it clamped to 0; the
     * clean-plan editor receives it as is.
     */
    private volatile int mPlanId = -1;
    private volatile String mPlanName = "";

    private final Runnable mMapRequest = new Runnable() {
        @Override
        public void run() {
            NativeCaller.DeviceMapIDGetGlobalMapData(RobotMapApi.MAP_DATA_ALL);
            // Reschedules itself, so a single post starts a loop. Only removeCallbacks stops it:
            // on the 4015 reply, in onStop or in onDestroy.
            mHandler.postDelayed(this, MAP_REQUEST_INTERVAL);
        }
    };

    private final Runnable mSelectDevice = new Runnable() {
        @Override
        public void run() {
            // Runs once per post. NetJsonMessage posts it again after each failed 3015.
            NativeCaller.SelectedDeviceId(AppCache.did);
        }
    };

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_home2);
        mStatusText = findViewById(R.id.home2_status_text);
        mBatteryText = findViewById(R.id.home2_battery_text);
        mFaultText = findViewById(R.id.home2_fault_text);
        mMapLayout = findViewById(R.id.home2_map);
        mStatusText.setText(R.string.connectting);

        mRobotMapApi = new RobotMapApi();
        // The map view is set up before the listeners are attached and before any binary data is
        // parsed.
        mRobotMapApi.initMapView(this, mMapLayout);
        mRobotMapApi.setStatusListener(this);
        mRobotMapApi.setMapListener(this);

        // Registering before SelectedDeviceId lets the 3015 reply reach this activity.
        BridgeService.setMessageCallbackInterface(this);
        NativeCaller.SelectedDeviceId(AppCache.did);
    }

    @Override
    protected void setListeners() {
        mFaultText.setOnClickListener(this);
        int[] ids = {R.id.home2_setting, R.id.home2_plan, R.id.home2_history, R.id.home2_history_map,
                R.id.home2_manual, R.id.home2_clean_plan, R.id.home2_connect_help};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mRobotMapApi.onResume();
        // A rename in the settings shows on return.
        setTitleName(TextUtils.isEmpty(AppCache.alia) ? AppCache.devsn : AppCache.alia);
        // Screens opened from here take over the bridge callback, so status and map are asked
        // for again on return.
        NativeCaller.GetDeviceWorkStatus();
        // requestMap removes any pending loop before posting, so repeated resumes never run two
        // loops at once.
        requestMap();
    }

    @Override
    public void onPause() {
        super.onPause();
        mRobotMapApi.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once stopped, a screen opened on top gets no more map requests or select retries from
        // here. onResume restarts the map loop, but the select retry only comes back after another
        // failed 3015.
        mHandler.removeCallbacks(mMapRequest);
        mHandler.removeCallbacks(mSelectDevice);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.home2_setting:
                intent = new Intent(this, ActivityDeviceSetting.class);
                // The settings screen opens its upgrade confirm at once when the firmware is new.
                intent.putExtra("update", SharedPreferenceUtil.getFromCache(this, "cleanRobot", "newVersion", 0) == 1);
                break;
            case R.id.home2_plan:
                intent = new Intent(this, ActivityPlanList.class);
                // When no map head id is known the plan list gets 0, just as it does for a missing
                // plan id.
                intent.putExtra("MapId", Math.max(mRobotMapApi.getMapHeadId(), 0));
                intent.putExtra("PlanId", Math.max(mPlanId, 0));
                // 1 = suction usable, 2 = water usable, 3 = both; a missing dust box (503) or
                // water box (521) reported as the current fault takes its part away.
                intent.putExtra("dustBox", (mFaultCode == 503 ? 0 : 1) | (mFaultCode == 521 ? 0 : 2));
                break;
            case R.id.home2_history:
                intent = new Intent(this, ActivityHistory.class);
                break;
            case R.id.home2_history_map:
                intent = new Intent(this, ActivityHistoryMap.class);
                break;
            case R.id.home2_manual:
                // A stop puts the robot into manual drive, so the screen's first status says manual.
                NativeCaller.DeviceManualCtrl(AppCache.did, ActivityManualControl.MANUAL_STOP);
                intent = new Intent(this, ActivityManualControl.class);
                intent.putExtra(ActivityManualControl.CONTROL_VIEW, ActivityManualControl.CONTROL_VIEW_FOUR);
                break;
            case R.id.home2_fault_text:
                intent = new Intent(this, ActivityError.class);
                intent.putExtra("faultCode", mFaultCode);
                break;
            case R.id.home2_connect_help:
                intent = new Intent(this, ActivityConnectHelp.class);
                break;
            case R.id.home2_clean_plan:
                // The map editor needs a map payload that holds the rooms and the clean plan.
                byte[] global = mRobotMapApi.getCacheGlobal();
                // With no cached global map there is nothing to edit, so a toast replaces
                // navigation.
                if (global == null || global.length == 0) {
                    RobotToast.getInsance().show(getString(R.string.home_no_map));
                    return;
                }
                intent = new Intent(this, ActivityCleanPlan.class);
                intent.putExtra("map_name", currentMapName());
                intent.putExtra("map_id", mRobotMapApi.getMapHeadId());
                intent.putExtra("plan_name", mPlanName);
                intent.putExtra("plan_id", mPlanId);
                intent.putExtra("global_data", global);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void NetJsonMessage(int cmd, String data) {
        super.NetJsonMessage(cmd, data);
        if (rsp == null) {
            return;
        }
        switch (cmd) {
            case 3015:
                // Info, status and map are requested only once the device is selected. On failure
                // mSelectDevice is reposted after 5 s, and any pending one is removed first so
                // retries never stack.
                if (rsp.getResult() == 0) {
                    NativeCaller.GetdeviceGlobalInfo(AppCache.did);
                    NativeCaller.GetDeviceWorkStatus();
                    requestMap();
                } else {
                    LogUtils.i(TAG, "SelectedDeviceId failed, again : " + AppCache.did);
                    mHandler.removeCallbacks(mSelectDevice);
                    mHandler.postDelayed(mSelectDevice, MAP_REQUEST_INTERVAL);
                }
                break;
            case 3500:
                if (rsp.getResult() != 0) {
                    return;
                }
                // A missing key or a non-numeric value throws here and is only logged. The shown
                // status stays as it was.
                try {
                    showStatus(rsp.getInfo().get("workMode").getAsInt(),
                            rsp.getInfo().get("battary").getAsInt(),
                            rsp.getInfo().get("chargeStatus").getAsInt(),
                            rsp.getInfo().get("type").getAsInt(),
                            rsp.getInfo().get("faultCode").getAsInt());
                } catch (Exception e) {
                    LogUtils.e(TAG, "syncDeviceStatus", e);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void NetBinaryMessage(int cmd, byte[] data, int len) {
        super.NetBinaryMessage(cmd, data, len);
        // Every binary reply, not only map ones, is handed to RobotMapApi to parse.
        mRobotMapApi.parseMapData(cmd, data, false);
        if (cmd == RobotMapApi.MAP_GET_GLOBAL_INFO) {
            // The global info answer ends the periodic map request. A later requestMap starts it
            // again.
            mHandler.removeCallbacks(mMapRequest);
        }
    }

    @Override
    public void onStatusListener(StatusInfo statusInfo) {
        // Arguments follow showStatus's order, with the fault type passed as type, so the same
        // 0..2 fault rule applies as for 3500.
        showStatus(statusInfo.getWorkingMode(), statusInfo.getBatteryPercent(), statusInfo.getChargeState(),
                statusInfo.getFaultType(), statusInfo.getFaultCode());
    }

    @Override
    public void onUpdateMapList(List<CleanPlanInfo.MapInfo> mapList) {
        mMapList = mapList;
    }

    @Override
    public void onUpdateCleanPlanList(int roomCleanPlanId, List<CleanPlanInfo.RoomCleanPlan> roomCleanPlanList) {
        // The id is stored even when no plan in the list matches it. The name then stays empty.
        mPlanId = roomCleanPlanId;
        String name = "";
        if (roomCleanPlanList != null) {
            for (CleanPlanInfo.RoomCleanPlan plan : roomCleanPlanList) {
                if (plan.getRoomCleanPlanId() == roomCleanPlanId) {
                    // There is no break, so if several plans share the id, the last one's name
                    // wins.
                    name = plan.getPlanName();
                }
            }
        }
        mPlanName = name;
    }

    @Override
    public void onMemoryMapList(ArrayList<MemoryMap> memoryMaps) {
    }

    @Override
    public void onFirstCleanListener() {
    }

    @Override
    public void onRoomEnableInfo(int mapHeadId, int size, HashSet<Byte> roomId) {
    }

    private void requestMap() {
        mHandler.removeCallbacks(mMapRequest);
        mHandler.post(mMapRequest);
    }

    private String currentMapName() {
        // Copied to a local because the volatile field can be replaced from the map thread during
        // the loop.
        List<CleanPlanInfo.MapInfo> mapList = mMapList;
        if (mapList != null) {
            for (CleanPlanInfo.MapInfo info : mapList) {
                if (info.getMapHeadId() == mRobotMapApi.getMapHeadId()) {
                    return info.getMapName();
                }
            }
        }
        // Empty when no list has arrived or no entry matches the current map head id.
        return "";
    }

    /**
     * Status arrives on the bridge or map thread; the views are updated on the UI thread.
     *
     * @param battery below 100 a level 1..4, from 100 on the percentage plus 100 (as 3500 sends it)
     * @param type    0 error, 1 exception, 2 warning; 3 status and 9 local tips are no fault
     */
    private void showStatus(final int workMode, final int battery, final int chargeStatus, final int type, final int faultCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                mStatusText.setText(workModeText(workMode, chargeStatus));
                // Example: 3 gives 75 (level times 25), and 160 gives 60 (percentage minus 100).
                mBatteryText.setText(getString(R.string.home2_battery, battery >= 100 ? battery - 100 : battery * 25));
                // Only a non-zero code with type 0..2 counts as a fault. In every other case
                // mFaultCode goes back to 0, which also changes the dustBox extra and the code
                // passed to the error screen.
                if (faultCode != 0 && type >= 0 && type <= 2) {
                    mFaultCode = faultCode;
                    mFaultText.setText(getString(R.string.home2_fault, faultCode));
                    mFaultText.setVisibility(View.VISIBLE);
                } else {
                    mFaultCode = 0;
                    mFaultText.setVisibility(View.GONE);
                }
            }
        });
    }

    private int workModeText(int workMode, int chargeStatus) {
        // Any mode not listed, such as 0 or 3, shows charging when chargeStatus is 1 and idle
        // otherwise.
        switch (workMode) {
            case 1:
            case 6:
            case 7:
            case 20:
            case 25:
            case 30:
            case 36:
                return R.string.home2_mode_cleaning;
            case 2:
                return R.string.home2_mode_manual;
            case 4:
            case 9:
            case 27:
            case 31:
            case 37:
                return R.string.home2_mode_paused;
            case 5:
            case 10:
            case 12:
            case 13:
            case 21:
            case 26:
            case 32:
            case 38:
                return R.string.home2_mode_docking;
            case 11:
            case 33:
            case 39:
                return R.string.home2_mode_broken;
            default:
                return chargeStatus == 1 ? R.string.home2_mode_charging : R.string.home2_mode_idle;
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mMapRequest);
        mHandler.removeCallbacks(mSelectDevice);
        mMapLayout.removeAllViews();
        // Detach the listeners before destroying the map so no late callback reaches this
        // activity.
        mRobotMapApi.setStatusListener(null);
        mRobotMapApi.setMapListener(null);
        mRobotMapApi.onDestroy();
        super.onDestroy();
    }
}
