/*
 * Lets the user create or edit a timed cleaning plan for a robot: the map, plan, mode, start time,
 * weekdays, suction and water levels, and the rooms to clean. onCreate loads the cached memory
 * maps and calls initData, which fills the form from defaults or from a PlanTimeInfo passed in the
 * Intent. The map row opens ActivityPlanMapSelect, and onActivityResult brings back the chosen map
 * and room ids. savePlanTime packs the form into a 30-byte options block, a room-id array and a
 * 32-byte-per-room name block, then hands them to NativeCaller. The screen closes with RESULT_OK
 * when NetJsonMessage reports result 0 for event 3018 or 3525.
 */
package com.welnorex.cleanrobot.ui.home2.plan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mivevo.utils.LogUtils;
import com.mivevo.utils.Utils;
import com.caldabex.bean.CleanPlanInfo;
import com.caldabex.bean.MemoryMap;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.ByteUtils;
import com.welnorex.cleanrobot.bean.MapInfo;
import com.welnorex.cleanrobot.bean.PlanTimeInfo;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.ui.home2.adapter.CleanMapListAdapter;
import com.welnorex.cleanrobot.ui.home2.adapter.CleanModeAdapter;
import com.welnorex.cleanrobot.ui.home2.adapter.CleanPlanListAdapter;
import com.welnorex.cleanrobot.utils.CacheMemoryMapUtil;
import com.welnorex.cleanrobot.utils.RobotToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定时计划设置
 */
public class ActivityPlanSetting extends BaseActivity {

    private static final String TAG = "Robot/ActivityPlanSetting";
    RelativeLayout mMapLayout;
    private TextView mMapText;
    RelativeLayout mPlanLayout;
    private TextView mPlanText;
    RelativeLayout mModeLayout;
    private TextView mModeText;
    private RelativeLayout mCleanTimeLayout;
    private TextView mCleanTimeText;
    private Switch mTwiceSwitch;
    private Switch mRepeatSwitch;
    private List<CheckBox> mCheckBoxList;
    private RelativeLayout plan_setting_power_layout;
    private RelativeLayout plan_setting_water_layout;
    private LinearLayout plan_setting_power_tv;
    private LinearLayout plan_setting_water_tv;
    private SeekBar mPowerSeekBar;
    private SeekBar mWaterSeekBar;
    private TextView mSaveText;
    /**
     * The chosen start hour (0-23) and minute (0-59). The time picker, initData and the time label
     * all read and write these, and savePlanTime turns them into minutes since midnight.
     */
    private int mCurrentHour;
    private int mCurrentMinute;

    /**
     * Mode codes written into byte 16 of the saved options block. Only auto, scrubbing and edge
     * can be picked in the mode dialog.
     */
    private static final int CLEAN_MODE_AUTO =  1;
    private static final int CLEAN_MODE_SCRUBBING =  4;
    private static final int CLEAN_MODE_EDGE = 3;
    private static final int CLEAN_MODE_AREA =  2;
    private static final int CLEAN_MODE_GO_HOME =  5;
    private static final int CLEAN_MODE_SPIRAL =  6;


    /**
     * Plan list of the map currently selected in the map dialog or found by doMapInfo. It feeds
     * initCleanPlanDialog.
     */
    private ArrayList<MapInfo.PlanInfo> mPlanInfoList;
    private ArrayList<MapInfo> mMapInfoList;
    private Dialog mCleanMapDialog;
    private CleanMapListAdapter mCleanMapListAdapter;
    /**
     * Map and plan ids for the plan being edited. A new plan takes both from the Intent extras,
     * with 0 as the default, and savePlanTime turns a plan id of 0 into 1.
     */
    private int mMapId;
    private int mPlanId;


    private Dialog mCleanPlanDialog;
    private CleanPlanListAdapter mCleanPlanListAdapter;

    private Dialog mCleanModeDialog;
    private CleanModeAdapter mCleanModeAdapter;
    private CleanPlanInfo mCleanPlanInfo;

    /**
     * Non-null only when an existing plan is being edited. savePlanTime then reuses its order id
     * instead of making a new one.
     */
    private PlanTimeInfo mPlanTimeInfo;
    public static final int REQUEST_CODE = 1;

    /**
     * Maps read from the local cache in onCreate. The map-select screen and onActivityResult index
     * into this list, and savePlanTime searches it for the current map's rooms.
     */
    private List<MemoryMap> mMemoryMapList;


    private int mRoomCount;
    private int mRoomNameLength;
    /**
     * Maps a row position in the mode dialog to a mode code: 0 to auto (1), 1 to scrubbing (4), 2
     * to edge (3). mModeList holds the label for the same position.
     */
    private HashMap<Integer, Integer> mModeHashMap;
    private List<String> mModeList;
    private int mCleanMode;

    private byte mRoomId;
    private byte mRoomName;

    private Dialog mSetTimeDialog;
    private TimePicker mTimePicker;
    /**
     * Parallel lists: the room id at index i belongs with the name at index i. savePlanTime writes
     * both in this order.
     */
    private ArrayList<Byte> selectRoomsId;
    private ArrayList<String> selectRoomsName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The room lists are created before initData because the edit branch of initData fills
        // them. Any exception from loading the form is logged, and the screen stays open with
        // whatever was set before the failure.
        super.onCreate(savedInstanceState);
        try {
            mMemoryMapList = CacheMemoryMapUtil.getInstance().getMemoryMapListByLocalCache(this);
            selectRoomsId = new ArrayList<>();
            selectRoomsName = new ArrayList<>();
            initData();
        } catch (Exception e) {
            LogUtils.e(TAG, "initData Exception", e);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_plan_setting2);
        setTitleName(R.string.plan_title);
        mMapLayout = findViewById(R.id.plan_setting_clean_map_layout);
        mPlanLayout = findViewById(R.id.plan_setting_clean_plan_layout);
        mModeLayout = findViewById(R.id.plan_setting_clean_mode_layout);
        mSaveText = findViewById(R.id.plan_setting_save_text);
        mMapText = findViewById(R.id.plan_setting_clean_map_text);
        mPlanText = findViewById(R.id.plan_setting_clean_plan_text);
        mModeText = findViewById(R.id.plan_setting_clean_mode_text);

        mCleanTimeLayout = findViewById(R.id.plan_setting_clean_time_layout);
        mCleanTimeText = findViewById(R.id.plan_setting_clean_time_text);
        mTwiceSwitch = findViewById(R.id.plan_setting_twice_switch);
        mRepeatSwitch = findViewById(R.id.plan_setting_repeat_switch);

        mPowerSeekBar = findViewById(R.id.plan_setting_power_seek_bar);
        mWaterSeekBar = findViewById(R.id.plan_setting_water_seek_bar);


        plan_setting_power_layout = findViewById(R.id.plan_setting_power_layout);
        plan_setting_water_layout = findViewById(R.id.plan_setting_water_layout);
        plan_setting_power_tv = findViewById(R.id.plan_setting_power_tv);
        plan_setting_water_tv = findViewById(R.id.plan_setting_water_tv);

        CheckBox sunCheck = findViewById(R.id.plan_setting_sun_checkbox);
        CheckBox monCheck = findViewById(R.id.plan_setting_mon_checkbox);
        CheckBox tueCheck = findViewById(R.id.plan_setting_tue_checkbox);
        CheckBox wedCheck = findViewById(R.id.plan_setting_wed_checkbox);
        CheckBox thuCheck = findViewById(R.id.plan_setting_thu_checkbox);
        CheckBox friCheck = findViewById(R.id.plan_setting_fri_checkbox);
        CheckBox satCheck = findViewById(R.id.plan_setting_sat_checkbox);

        mCheckBoxList = new ArrayList<CheckBox>();
        mCheckBoxList.add(sunCheck);
        mCheckBoxList.add(monCheck);
        mCheckBoxList.add(tueCheck);
        mCheckBoxList.add(wedCheck);
        mCheckBoxList.add(thuCheck);
        mCheckBoxList.add(friCheck);
        mCheckBoxList.add(satCheck);
    }

    @Override
    protected void setListeners() {
        mSaveText.setOnClickListener(this);
        mCleanTimeLayout.setOnClickListener(this);
        mMapLayout.setOnClickListener(this);
        mPlanLayout.setOnClickListener(this);
        mModeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // The save button, the time row and the three selector rows all land here. The map row
        // only opens the picker screen if at least one cached map exists; otherwise it shows a
        // toast.
        if (id == R.id.plan_setting_save_text) {
            savePlanTime();

        } else if (id == R.id.plan_setting_clean_time_layout) {
            showSetTimeDialog();

        } else if (id == R.id.plan_setting_clean_map_layout) {
            if (mMemoryMapList != null && mMemoryMapList.size() > 0) {
                Intent intent = new Intent(this, ActivityPlanMapSelect.class);
                // The current room selection and map id are passed along so the picker can show
                // them. Its answer comes back in onActivityResult under REQUEST_CODE.
                intent.putExtra("SelectRoomsId", selectRoomsId);
                intent.putExtra("MapId", mMapId);
                startActivityForResult(intent, ActivityPlanSetting.REQUEST_CODE);
            } else {
                RobotToast.getInsance().show(getString(R.string.home_complete_clean));
            }
        } else if (id == R.id.plan_setting_clean_plan_layout) {
            showCleanPlanDialog();
        } else if (id == R.id.plan_setting_clean_mode_layout) {
            showCleanModeDialog();
        }
    }

    @Override
    public void NetJsonMessage(int eventType, String data) {
        super.NetJsonMessage(eventType, data);
        if (rsp == null) {
            return;
        }
        switch (eventType) {
            case 3018:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp.getResult() == 0) {
                            // 添加计划成功
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
                break;
            case 3525:
                // The loading dialog started by savePlanTime is dismissed for 3525 before the
                // result is checked, so it goes away whether the save succeeded or not.
                dismissLoadingDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp.getResult() == 0) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent, for example when the picker is backed out of, keeps the previous map and
        // room selection unchanged.
        if (requestCode == REQUEST_CODE) {
            if (data == null)
                return;
            selectRoomsId.clear();
            selectRoomsName.clear();
            // The returned room-id list replaces selectRoomsId, and Position indexes
            // mMemoryMapList to pick the map. The map's clean plan info is kept in mCleanPlanInfo,
            // and its name falls back to a default string when empty.
            selectRoomsId = (ArrayList<Byte>) data.getExtras().get("SelectRoom");
            int position = (int) data.getExtras().get("Position");
            mCleanPlanInfo = mMemoryMapList.get(position).getCleanPlanInfo();
            mMapId = mMemoryMapList.get(position).getmMapId();
            String mapName = mMemoryMapList.get(position).getMapName();
            mapName = TextUtils.isEmpty(mapName) ? getResources().getString(R.string.home_map_name) : mapName;
            updateMapText(mapName);
            mRoomCount = selectRoomsId.size();
            LogUtils.e(TAG, "onActivityResult: ---->>>> Position:" + position + " , " + selectRoomsId);

            LogUtils.e(TAG, "onActivityResult: ---->>>> mCleanPlanInfo :" + mCleanPlanInfo);
            // Rebuilds selectRoomsName by walking the map's room list and adding the name of every
            // room whose id was returned. Names therefore come out in the map's room order.
            List<CleanPlanInfo.CleanRoom> cleanRoomList = mCleanPlanInfo.getCleanRoomList();

            for (int i = 0; i < cleanRoomList.size(); i++) {
                CleanPlanInfo.CleanRoom cleanRoom = cleanRoomList.get(i);
                for (int f = 0; f < selectRoomsId.size(); f++) {
                    if (selectRoomsId.get(f) == cleanRoom.getRoomId()) {
                        selectRoomsName.add(cleanRoom.getCleanName());
                    }
                }
            }
        }
    }
    /**
     * initCleanModeDialog must run first, because the edit branch below reads mModeHashMap,
     * mModeList and mCleanModeAdapter. Both branches also write to views, so the views must
     * already be bound when this runs.
     */
    private void initData() {
        initCleanModeDialog();
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        PlanTimeInfo planTimeInfo = (PlanTimeInfo) intent.getSerializableExtra("PlanTimeInfo");
        mMapInfoList = (ArrayList<MapInfo>) intent.getExtras().get("MapInfoList");

        // With no PlanTimeInfo this is a new plan: it starts at the current clock time, in auto
        // mode, and the dust box extra (default 0) decides which sliders are usable.
        if (planTimeInfo == null) {
            //Default
            Calendar calendar = Calendar.getInstance();
            mCurrentHour = calendar.get(Calendar.HOUR_OF_DAY);
            mCurrentMinute = calendar.get(Calendar.MINUTE);
            mModeText.setText(getString(R.string.home_mode_auto));
            mMapId = intent.getIntExtra("MapId", 0);
            mPlanId = intent.getIntExtra("PlanId", 0);
            mCleanMode = CLEAN_MODE_AUTO;
            LogUtils.e(TAG, "initData: 1111");

            updateButtonMode(getIntent().getIntExtra("dustBox",0));

        } else {
            mPlanTimeInfo = planTimeInfo;
            int dayTime = planTimeInfo.getDayTime();
            mMapId = planTimeInfo.getMapId();
            mPlanId = planTimeInfo.getPlanId();
            mCleanMode = planTimeInfo.getCleanMode();
            // dayTime counts minutes since midnight. For example, 870 gives hour 870 / 60 = 14 and
            // minute 870 % 60 = 30.
            mCurrentHour = dayTime / 60;
            mCurrentMinute = dayTime % 60;
            mRepeatSwitch.setChecked(planTimeInfo.getRepeat() == 1);
            mTwiceSwitch.setChecked(planTimeInfo.getTwiceClean() == 1);
            // The sliders are zero-based, while the stored levels start at 1 for power and 11 for
            // water. Power 3 becomes progress 2, and water 12 becomes progress 1. savePlanTime
            // adds the same offsets back.
            mPowerSeekBar.setProgress(planTimeInfo.getWindPower() - 1);
            mWaterSeekBar.setProgress(planTimeInfo.getWaterLevel() - 11);
            setCheckBoxWeeks(planTimeInfo.getWeekday());
            ArrayList<PlanTimeInfo.RoomInfo> roominfo = planTimeInfo.getRoominfo();

            selectRoomsId.clear();
            selectRoomsName.clear();

            // Copies the saved rooms into the parallel id and name lists, so saving without
            // opening the map picker sends the same rooms again.
            for (int i = 0; i < roominfo.size(); i++) {
                PlanTimeInfo.RoomInfo roomInfo = roominfo.get(i);
                selectRoomsId.add((byte) roomInfo.getRoom_id());
                selectRoomsName.add(roomInfo.getRoom_name());
            }
            LogUtils.e(TAG, "initData: selectRoomsId: " + selectRoomsId);
            // Finds the dialog row whose mode code matches the saved mode and selects it. If the
            // code is not one of the three listed, the label and the adapter keep their earlier
            // state.
            for (Map.Entry<Integer, Integer> entry : mModeHashMap.entrySet()) {
                if(mCleanMode == entry.getValue()){
                    mModeText.setText(mModeList.get(entry.getKey()));
                    mCleanModeAdapter.setCurrentPosition(entry.getKey());
                }
            }
        }
        LogUtils.i(TAG, "mPlanTimeInfo : " + mPlanTimeInfo);
        LogUtils.i(TAG, "mMapInfoList : " + mMapInfoList);
        // The map label and the map and plan dialogs are set up only when the caller passed a
        // MapInfoList.
        if (mMapInfoList != null) {
            doMapInfo();
        }
        updateTimeText();
    }

    /**
     * Looks up the current map id in mMapInfoList, shows its name (or the default name when
     * empty), and takes its plan list. If several entries share the id, the last one wins. The
     * plan dialog is built only when that plan list is non-empty.
     */
    private void doMapInfo() {
        if (mMapInfoList.size() == 0) {
            return;
        }
        LogUtils.e(TAG, "doMapInfo: " + mMapInfoList + " , " + mMapId);
        for (MapInfo info : mMapInfoList) {
            if (info.getMapId() == mMapId) {
                String mapName = info.getMapName();
                mapName = TextUtils.isEmpty(mapName) ? getString(R.string.home_map_name) : mapName;
                mMapText.setText(mapName);
                mPlanInfoList = info.getPlanInfoList();
            }
        }
        initCleanMapDialog(mMapInfoList);

        if (mPlanInfoList != null && mPlanInfoList.size() != 0) {
            initCleanPlanDialog(mPlanInfoList);
        }
    }

    /**
     * Builds the map chooser dialog once. Picking a map switches mMapId, resets the plan to id 1
     * (whole house) with its label, and rebuilds the plan dialog from the new map's plans.
     */
    private void initCleanMapDialog(final List<MapInfo> list) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_clean_plan_schedule, null);
        ListView listView = dialogView.findViewById(R.id.dialog_clean_list);
        LinearLayout dialogLayout = dialogView.findViewById(R.id.dialog_clean_layout);
        int width = getResources().getDimensionPixelOffset(R.dimen.dialog_clean_width);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialogLayout.setLayoutParams(params);
        mCleanMapListAdapter = new CleanMapListAdapter(this);
        mCleanMapListAdapter.setList(list);
        mCleanMapListAdapter.setCurrentMapId(mMapId);
        listView.setAdapter(mCleanMapListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LogUtils.i(TAG, "onItemClick : " + i);
                dismissCleanMapDialog();
                MapInfo info = list.get(i);
                if (info != null) {
                    mMapId = info.getMapId();
                    mPlanId = 1;
                    mPlanInfoList = info.getPlanInfoList();
                    mMapText.setText(info.getMapName());
                    mPlanText.setText(getString(R.string.home_clean_plan_all));
                    mCleanMapListAdapter.setCurrentMapId(mMapId);
                    initCleanPlanDialog(mPlanInfoList);
                }
            }
        });
        mCleanMapDialog = new Dialog(this, R.style.AlertDialogStyle);
        mCleanMapDialog.setContentView(dialogView);
        mCleanMapDialog.setCanceledOnTouchOutside(true);
        mCleanMapDialog.setCancelable(true);

    }

    /**
     * Refreshes the adapter before showing so the current map mark is redrawn. It does nothing if
     * the dialog was never built or is already showing.
     */
    private void showCleanMapDialog() {
        if (mCleanMapListAdapter != null) {
            mCleanMapListAdapter.notifyDataSetChanged();
        }
        if (mCleanMapDialog != null && !mCleanMapDialog.isShowing()) {
            mCleanMapDialog.show();
        }
    }

    /**
     * Skips dismiss while the activity is finishing, which keeps the dialog from being touched as
     * its window goes away.
     */
    protected void dismissCleanMapDialog() {
        if (mCleanMapDialog != null && !isFinishing()) {
            mCleanMapDialog.dismiss();
        }
    }

    /**
     * Plan id 1 is the whole-house plan. It is built with an empty name and moved to the end of
     * the list, and its label comes from a string resource. Other plans keep their order. If no
     * plan has id 1, null is appended, and the click handler ignores null rows.
     */
    private void initCleanPlanDialog(final List<MapInfo.PlanInfo> planInfos) {
        final List<CleanPlanInfo.RoomCleanPlan> planList = new ArrayList<>();
        CleanPlanInfo.RoomCleanPlan defaulPlan = null;
        for (MapInfo.PlanInfo planInfo: planInfos) {
            if (planInfo.getPlanId() == 1) { // 全屋
                defaulPlan = new CleanPlanInfo.RoomCleanPlan(planInfo.getPlanId(), "");
            } else {
                CleanPlanInfo.RoomCleanPlan cleanPlan = new CleanPlanInfo.RoomCleanPlan(planInfo.getPlanId(), planInfo.getPlanName());
                planList.add(cleanPlan);
            }
        }
        planList.add(defaulPlan);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_clean_plan_schedule, null);
        ListView listView = dialogView.findViewById(R.id.dialog_clean_list);
        LinearLayout dialogLayout = dialogView.findViewById(R.id.dialog_clean_layout);
        int width = getResources().getDimensionPixelOffset(R.dimen.dialog_clean_width);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialogLayout.setLayoutParams(params);
        mCleanPlanListAdapter = new CleanPlanListAdapter(this);
        mCleanPlanListAdapter.setEdit(false);
        // The current plan id is handed to the adapter so the matching row shows as selected.
        mCleanPlanListAdapter.setList(planList, mPlanId);
        listView.setAdapter(mCleanPlanListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.i(TAG, "onItemClick : " + position);
                dismissCleanPlanDialog();
                CleanPlanInfo.RoomCleanPlan cleanPlan = planList.get(position);
                if (cleanPlan != null) {
                    mPlanId = cleanPlan.getRoomCleanPlanId();
                    String planName = cleanPlan.getPlanName();
                    planName = mPlanId == 1 ? getString(R.string.home_clean_plan_all) : planName;
                    mPlanText.setText(planName);
                    mCleanPlanListAdapter.setCurrentPlanId(mPlanId);
                }
            }
        });
        mCleanPlanDialog = new Dialog(this, R.style.AlertDialogStyle);
        mCleanPlanDialog.setContentView(dialogView);
        mCleanPlanDialog.setCanceledOnTouchOutside(true);
        mCleanPlanDialog.setCancelable(true);
    }

    /**
     * Turns edit mode off again before showing, so the list opens in plain selection mode.
     */
    private void showCleanPlanDialog() {
        if (mCleanPlanListAdapter != null) {
            mCleanPlanListAdapter.setEdit(false);
            mCleanPlanListAdapter.notifyDataSetChanged();
        }
        if (mCleanPlanDialog != null && !mCleanPlanDialog.isShowing()) {
            mCleanPlanDialog.show();
        }
    }

    protected void dismissCleanPlanDialog() {
        if (mCleanPlanDialog != null && !isFinishing()) {
            mCleanPlanDialog.dismiss();
        }
    }

    /**
     * Builds the mode dialog with three rows and a default selection of row 0 (auto). Picking a
     * row stores the mode code, updates the label and dims or enables the sliders.
     */
    private void initCleanModeDialog() {
        String[] array = new String[]{getString(R.string.home_mode_auto),
            getString(R.string.home_mode_scrubbing), getString(R.string.home_mode_edge)};
        mModeHashMap = new HashMap<>();
        mModeHashMap.put(0, CLEAN_MODE_AUTO);
        mModeHashMap.put(1, CLEAN_MODE_SCRUBBING);
        mModeHashMap.put(2, CLEAN_MODE_EDGE);
        mModeList = new ArrayList<>();
        for (String str : array) {
            mModeList.add(str);
        }
        mCleanModeAdapter = new CleanModeAdapter(this, mModeList);
        mCleanModeAdapter.setCurrentPosition(0);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_clean_plan_schedule, null);
        ListView listView = dialogView.findViewById(R.id.dialog_clean_list);
        LinearLayout dialogLayout = dialogView.findViewById(R.id.dialog_clean_layout);
        int width = getResources().getDimensionPixelOffset(R.dimen.dialog_clean_width);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialogLayout.setLayoutParams(params);
        listView.setAdapter(mCleanModeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.i(TAG, "onItemClick : " + position);
                dismissCleanModeDialog();
                mCleanModeAdapter.setCurrentPosition(position);
                mCleanMode = mModeHashMap.get(position);
                String modeText = mModeList.get(position);
                mModeText.setText(modeText);

                // Scrubbing mode greys out and locks the power slider at 13% alpha and keeps water
                // usable. Every other mode makes both sliders usable again, which overrides any
                // state set by updateButtonMode.
                if(mCleanMode == CLEAN_MODE_SCRUBBING){
                    plan_setting_power_layout.setAlpha((float) 0.13);
                    plan_setting_power_tv.setAlpha((float) 0.13);
                    mPowerSeekBar.setEnabled(false);

                    plan_setting_water_layout.setAlpha((float) 1.0);
                    plan_setting_water_tv.setAlpha((float) 1.0);
                    mWaterSeekBar.setEnabled(true);
                }else {
                    plan_setting_power_layout.setAlpha((float) 1.0);
                    plan_setting_power_tv.setAlpha((float) 1.0);
                    mPowerSeekBar.setEnabled(true);

                    plan_setting_water_layout.setAlpha((float) 1.0);
                    plan_setting_water_tv.setAlpha((float) 1.0);
                    mWaterSeekBar.setEnabled(true);
                }
            }
        });
        mCleanModeDialog = new Dialog(this, R.style.AlertDialogStyle);
        mCleanModeDialog.setContentView(dialogView);
        mCleanModeDialog.setCanceledOnTouchOutside(true);
        mCleanModeDialog.setCancelable(true);
    }

    private void showCleanModeDialog() {
        if (mCleanModeDialog != null && !mCleanModeDialog.isShowing()) {
            mCleanModeDialog.show();
        }
    }

    protected void dismissCleanModeDialog() {
        if (mCleanModeDialog != null && !isFinishing()) {
            mCleanModeDialog.dismiss();
        }
    }

    /**
     * The dialog is built once and reused, so a later open shows the last picked time. The title
     * has to be removed before setContentView, and the picker runs in 24-hour mode.
     */
    private void showSetTimeDialog() {
        if (mSetTimeDialog == null) {
            mSetTimeDialog = new Dialog(this);
            // 去掉dialog的标题，必须放在setContentView()前
            mSetTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mSetTimeDialog.setContentView(R.layout.dialog_time_set);
            mSetTimeDialog.setCanceledOnTouchOutside(true);

            mTimePicker = mSetTimeDialog.findViewById(R.id.set_time_picker);
            mTimePicker.setIs24HourView(true);// 设置为24小时模式

            // setHour and setMinute exist only from API 23. Older devices use setCurrentHour and
            // setCurrentMinute instead.
            if (Build.VERSION.SDK_INT >= 23) {
                mTimePicker.setHour(mCurrentHour);//API 23新功能
                mTimePicker.setMinute(mCurrentMinute);
            } else {
                mTimePicker.setCurrentHour(mCurrentHour);
                mTimePicker.setCurrentMinute(mCurrentMinute);
            }

            mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    mCurrentHour = hourOfDay;
                    mCurrentMinute = minute;

                }
            });
            Utils.setTimePickerDividerColor(this, mTimePicker);
            Button okButton = mSetTimeDialog.findViewById(R.id.dialog_ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFinishing()) {
                        mSetTimeDialog.dismiss();
                    }
                    updateTimeText();
                }
            });
        }
        if (!mSetTimeDialog.isShowing() && !isFinishing()) {
            mSetTimeDialog.show();
        }
    }

    private void updateTimeText() {
        mCleanTimeText.setText(Utils.getFormatTime(this, mCurrentHour, mCurrentMinute));
    }

    /**
     * Posts the label update to the UI thread, so it can be called from any thread.
     */
    private void updateMapText(final String mapName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMapText.setText(mapName);
            }
        });
    }

    /**
     * Packs the form into the native call. Any exception, for example from the byte copies, is
     * caught and reported with a set-failed toast, and in that case no native call is made.
     */
    private void savePlanTime() {

        try {
            LogUtils.e(TAG, "savePlanTime");
            int weekDays = getCheckBoxWeeks();
            int dayTime = mCurrentHour * 60 + mCurrentMinute;
            // With no weekday ticked, the plan is scheduled for its next run. hour is rebuilt as
            // 0-23 from AM_PM and HOUR. Today's bit is DAY_OF_WEEK - 1, because Sunday (1) maps to
            // bit 0. On a Wednesday (4) at 10:00 (600), a 14:30 plan (870) gets 1 << 3 = 8, which
            // is today. A 08:00 plan (480) gets 1 << 4 = 16, which is Thursday.
            if (weekDays < 1) {
                //Default is next open
                Calendar calendar = Calendar.getInstance();
                int week = calendar.get(Calendar.DAY_OF_WEEK);
                int ampm = calendar.get(Calendar.AM_PM);
                int hour = 0;
                if (ampm == 0)
                    hour = calendar.get(Calendar.HOUR);
                else
                    hour = 12 + calendar.get(Calendar.HOUR);
                int minute = calendar.get(Calendar.MINUTE);
                LogUtils.i(TAG, "savePlanTime: ----->>week=" + week);
                if (dayTime > (hour * 60 + minute)) {
                    weekDays = week - 1 < 0 ? 1 << 0 : 1 << week - 1;
                } else {
                    // On a Saturday (7) the next day is Sunday, bit 0.
                    weekDays = week >= 7 ? 1 << 0 : 1 << week;
                }
            }
            int timeStamp;
            // A new plan uses the current Unix time in seconds as its order id. An edited plan
            // sends the order id it was loaded with.
            if (mPlanTimeInfo == null) {
                timeStamp = (int) (System.currentTimeMillis() / 1000);
            } else {
                timeStamp = mPlanTimeInfo.getOrderId();
            }
            int repeat = mRepeatSwitch.isChecked() ? 1 : 0;
            int twiceClean = mTwiceSwitch.isChecked() ? 1 : 0;
            // Converts zero-based slider progress back to stored levels. Power progress 0 gives 1,
            // and water progress 0 gives 11.
            int powerProgress = mPowerSeekBar.getProgress() + 1;
            int waterProgress = mWaterSeekBar.getProgress() + 11;
            if(mPlanId == 0){
                mPlanId = 1;
            }
            // 4 + 4 + 4 + 4 + 1 + 1 + 1 + 1 + 1 + 1 + 4 + 4 = 30
            byte[] options = new byte[30];
            // Each fixed copy takes exactly 4 bytes, so ByteUtils.getByteArray must return at
            // least 4; a shorter array throws and the catch below reports the save as failed.
            System.arraycopy(ByteUtils.getByteArray(mMapId), 0, options, 0, 4);
            System.arraycopy(ByteUtils.getByteArray(timeStamp), 0, options, 4, 4);
            System.arraycopy(ByteUtils.getByteArray(dayTime), 0, options, 8, 4);
            System.arraycopy(ByteUtils.getByteArray(weekDays), 0, options, 12, 4);
            // Bytes 16 to 21 each hold a single value: mode, power, water, twice-clean flag,
            // enabled (always 1 here) and repeat flag.
            options[16] = (byte) mCleanMode;// 模式
            options[17] = (byte) powerProgress;// 风力
            options[18] = (byte) waterProgress;// 水量
            options[19] = (byte) twiceClean;// 两次清扫
            options[20] = (byte) 1;// 是否启用
            options[21] = (byte) repeat;// 是否循环执行
            mRoomCount = selectRoomsId.size();
            // If no rooms were picked, every room of the current map in the memory cache is
            // selected, with ids and names taken in the map's order. If the map is not in the
            // cache, the count stays 0 and no rooms are sent.
            if (selectRoomsId.size() == 0 && mMemoryMapList != null) {

                LogUtils.i(TAG, "savePlanTime: mMemoryMapList " + mMemoryMapList.size());
                for (int i = 0; i < mMemoryMapList.size(); i++) {
                    MemoryMap memoryMap = mMemoryMapList.get(i);
                    if (memoryMap.getmMapId() == mMapId) {
                        List<CleanPlanInfo.CleanRoom> cleanRoomList = memoryMap.getCleanPlanInfo().getCleanRoomList();
                        mRoomCount = cleanRoomList.size();
                        selectRoomsId.clear();
                        selectRoomsName.clear();
                        for (int f = 0; f < cleanRoomList.size(); f++) {
                            byte id = cleanRoomList.get(f).getRoomId();
                            String name = cleanRoomList.get(f).getCleanName();
                            selectRoomsId.add(id);
                            selectRoomsName.add(name);
                        }
                    }
                }
            }

            // Bytes 22-25 hold the room count and bytes 26-29 hold the byte length of the name
            // block, which is count × 32. For example, 3 rooms give 96.
            byte[] roomCountArray = ByteUtils.getByteArray(mRoomCount);
            System.arraycopy(roomCountArray, 0, options, 22, roomCountArray.length);

            int roomNameLength = mRoomCount * 32;
            byte[] roomNameLengthArray = ByteUtils.getByteArray(roomNameLength);

            System.arraycopy(roomNameLengthArray, 0, options, 26, roomNameLengthArray.length);
            LogUtils.e(TAG, "savePlanTime: selectRoomsId- " +selectRoomsId );
            LogUtils.e(TAG, "savePlanTime: selectRoomsName-- " +selectRoomsName );
            int len = 32;
            // One byte per room id, in selectRoomsId order. The index runs up to mRoomCount, which
            // always matches the list size here.
            byte[] roominfoId = new byte[mRoomCount];

            for (int i = 0; i < mRoomCount; i++) {

                roominfoId[i] = (byte) selectRoomsId.get(i).intValue();
                LogUtils.e(TAG, "savePlanTime: selectRoomsId--》》" + roominfoId[i] + " , " + selectRoomsId);
            }

            int roomInfoLength = mRoomCount * len;
            byte[] roomInfoName = new byte[roomInfoLength];
            // Name f is copied to offset f * 32 in the platform default charset. Shorter names
            // stay zero-padded, and a longer one is cut to its own 32-byte slot.
            for (int f = 0; f < mRoomCount; f++) {
                byte[] copy = selectRoomsName.get(f).getBytes();

                LogUtils.e(TAG, "savePlanTime: selectRoomsName--》》" + selectRoomsName.get(f));

                System.arraycopy(copy, 0, roomInfoName, f * len, Math.min(copy.length, len));
            }

            LogUtils.i(TAG, "savePlanTime -> mMapId : " + mMapId + ", mPlanId : " + mPlanId
                + ", orderId : " + timeStamp + ", time : " + dayTime + ", weekday : " + weekDays + ", mCleanMode : "
                + mCleanMode + ", windPower : " + powerProgress + ", waterLevel : " + waterProgress + ", twice : " + twiceClean
                + ", enable : " + 1 + ", repeat : " + repeat
                + ", mRoomCount : " + mRoomCount);
            // The loading dialog stays up until NetJsonMessage handles the reply or the timeout
            // runs out.
            showTimeOutLoadingDialog();
            NativeCaller.DeviceMapIDAddOrderCleanRoomsTask(roominfoId,roomInfoName,options);

        } catch (Exception e) {
            LogUtils.e(TAG, "savePlanTime:---->>> Exception: " + e);
            RobotToast.getInsance().show(getString(R.string.set_failed));
        }
    }

    /**
     * Builds the weekday mask with bit i set for checked box i, counting from Sunday as bit 0.
     * Monday plus Wednesday gives 2 | 8 = 10, and no ticks give 0.
     */
    private int getCheckBoxWeeks() {
        int weekDays = 0x00;
        for (int i = 0; i < mCheckBoxList.size(); i++) {
            if (mCheckBoxList.get(i).isChecked()) {
                weekDays |= 1 << i;
            }
        }
        LogUtils.i(TAG, "weekDays : " + weekDays);
        return weekDays;
    }

    /**
     * The inverse of getCheckBoxWeeks. Each box is set or cleared, so boxes from an earlier state
     * are not left ticked. Bits above 6 are ignored.
     */
    private void setCheckBoxWeeks(int weekDays) {
        for (int i = 0; i < mCheckBoxList.size(); i++) {
            CheckBox checkBox = mCheckBoxList.get(i);
            if ((weekDays & (1 << i)) > 0) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }

    // Enables or dims the water and power controls for the given dust box state
    private void updateButtonMode(int state) {
        LogUtils.i(TAG, "updateButtonMode: " + state);
        // States 0 and 1 lock water. State 2 and state 3 enable water. Power is enabled only for
        // states 1 and 3. Any other state leaves the sliders unchanged. Disabled controls are
        // drawn at 13% alpha.
        switch (state) {
            case 0:
            case 1:
                if (mWaterSeekBar != null) {
                    mWaterSeekBar.setEnabled(false);
                    plan_setting_water_layout.setAlpha((float) 0.13);
                    plan_setting_water_tv.setAlpha((float) 0.13);
                }
                if (state == 1 && mPowerSeekBar != null) {
                    mPowerSeekBar.setEnabled(true);
                    plan_setting_power_layout.setAlpha((float) 1.0);
                    plan_setting_power_tv.setAlpha((float) 1.0);
                } else if(mPowerSeekBar != null) {
                    mPowerSeekBar.setEnabled(false);
                    plan_setting_power_layout.setAlpha((float) 0.13);
                    plan_setting_power_tv.setAlpha((float) 0.13);
                }
                break;
            case 2:
            case 3:
                if (mWaterSeekBar != null) {
                    mWaterSeekBar.setEnabled(true);
                    plan_setting_water_layout.setAlpha((float) 1.0);
                    plan_setting_water_tv.setAlpha((float) 1.0);
                }
                if (state == 2 && mPowerSeekBar != null) {
                    mPowerSeekBar.setEnabled(false);
                    plan_setting_power_layout.setAlpha((float) 0.13);
                    plan_setting_power_tv.setAlpha((float) 0.13);
                } else if(mPowerSeekBar != null){
                    mPowerSeekBar.setEnabled(true);
                    plan_setting_power_layout.setAlpha((float) 1.0);
                    plan_setting_power_tv.setAlpha((float) 1.0);
                }
                break;
            default:
                break;
        }
    }
}
