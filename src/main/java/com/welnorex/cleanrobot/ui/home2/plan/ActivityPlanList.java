/*
 * Shows the robot's scheduled cleaning plans and lets the user add, edit, change and delete them.
 * Opening the screen registers it for device messages, asks the device for all global maps and for
 * the plan list, and shows a loading dialog. Replies arrive through NetJsonMessage and
 * NetBinaryMessage. A plan list reply refreshes both the map list and the plan rows the adapter
 * shows, while a successful add or delete reply starts a fresh plan request. Binary map replies go
 * to RobotMapApi, whose onMemoryMapList callback names the maps and stores them in the local cache
 * that the map selection screen reads.
 */
package com.welnorex.cleanrobot.ui.home2.plan;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivevo.utils.LogUtils;
import com.caldabex.bean.CleanPlanInfo;
import com.caldabex.bean.MemoryMap;
import com.caldabex.common.RobotMapApi;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.ByteUtils;
import com.welnorex.cleanrobot.bean.MapInfo;
import com.welnorex.cleanrobot.bean.MemoryMapListCache;
import com.welnorex.cleanrobot.bean.PlanTimeInfo;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.utils.CacheMemoryMapUtil;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.RobotDialog2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 定时列表
 */
public class ActivityPlanList extends BaseActivity implements PlanListAdapter2.OnItemActionListener, RobotMapApi.MapListener {

    private static final String TAG = "ActivityPlanList";

    /**
     * Used for both the add and the edit screen, so onActivityResult refreshes after either one
     * returns OK.
     */
    private static final int REQUEST_CODE = 1;

    private RobotMapApi mRobotMapApi;

    private RelativeLayout mNonePlanLayout;                 //定时列表未设置定时任务层
    private RelativeLayout mAddLayout;                      //添加定时任务layout
    private ListView mListView;

    private PlanListAdapter2 mPlanAdapter;                  //计划任务列表adapter
    /**
     * Filled from the mapinfo part of the plan list reply, then handed to the setting screen and
     * to the adapter.
     */
    private ArrayList<MapInfo> mMapInfoList;                //地图信息列表
    private CleanPlanInfo mCleanPlanInfo;
    /**
     * The same list object the adapter was built with, so clearing, filling or removing here
     * changes the rows once the adapter is notified.
     */
    private ArrayList<PlanTimeInfo> mPlanList;              //任务信息

    /**
     * Set on long press and read again when the delete is sent and when its success reply arrives,
     * so all three steps use one row index.
     */
    private int mDeletePosition = 0;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_plan_list2);
        setTitleName(R.string.home_mode_schedule);
        // Registers this screen to receive the device's JSON and binary replies handled below.
        BridgeService.setMessageCallbackInterface(this);
        mNonePlanLayout = findViewById(R.id.plan_none_layout);
        mAddLayout = findViewById(R.id.plan_new_schedule_layout);
        mListView = findViewById(R.id.plan_list_view);
        // initData must run before updateView, because updateView reads the lists and the adapter
        // that initData creates.
        initData();
        updateView();
        // The dialog stays up until the plan list reply (3524) dismisses it.
        showTimeOutLoadingDialog();
        getPlans();
    }

    private void initData() {
        mMapInfoList = new ArrayList<>();
        mPlanList = new ArrayList<>();
        mPlanAdapter = new PlanListAdapter2(this, mPlanList);
        mPlanAdapter.setOnItemActionListener(this);
        mListView.setAdapter(mPlanAdapter);

        // The reply comes back as binary command 4022 and is handed to RobotMapApi.
        NativeCaller.DeviceGetAllGlobalMap();

        mRobotMapApi = new RobotMapApi();
        mRobotMapApi.setMapListener(this);

        LogUtils.i(TAG, "mPlanList : " + mPlanList.size());
    }

    private void getPlans() {
        // The reply comes back as JSON command 3524.
        NativeCaller.DeviceMapIDGetOrderRoomsCleanTask();
    }

    @Override
    protected void setListeners() {
        mAddLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.plan_new_schedule_layout) {//添加定时
            // No more than 16 plans: with 16 or more rows a toast is shown and the add screen is
            // not opened.
            if (mPlanAdapter.getCount() >= 16) {
                RobotToast.getInsance().show(getResources().getString(R.string.plan_limit));
                return;
            }
            Intent intent = new Intent(ActivityPlanList.this, ActivityPlanSetting.class);
            // Map id, plan id and dustBox are passed on from this screen's own intent, each as 0
            // when absent.
            Intent valueIntent = getIntent();
            if (valueIntent != null) {
                intent.putExtra("MapId", valueIntent.getIntExtra("MapId", 0));
                intent.putExtra("PlanId", valueIntent.getIntExtra("PlanId", 0));
                intent.putExtra("dustBox", valueIntent.getIntExtra("dustBox", 0));
            }
            intent.putExtra("MapInfoList", mMapInfoList);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void onItemChange(PlanTimeInfo planTimeInfo) {
        // Any change reported by a row is sent to the device right away through savePlanTime,
        // using the plan's own order id.
        savePlanTime(planTimeInfo);
    }

    @Override
    public void onItemClick(int position) {
        // Editing passes the plan itself instead of the map and plan id extras used for a new
        // plan.
        PlanTimeInfo planTimeInfo = mPlanList.get(position);
        Intent intent = new Intent(ActivityPlanList.this, ActivityPlanSetting.class);
        intent.putExtra("PlanTimeInfo", planTimeInfo);
        intent.putExtra("MapInfoList", mMapInfoList);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onItemLongClick(int position) {
        LogUtils.i(TAG, "onItemLongClick position : " + position);
        // Only the index is kept; the plan is looked up again when the delete is confirmed.
        mDeletePosition = position;
        showDeleteDialog();
    }

    @Override
    public void NetJsonMessage(int cmd, String json) {
        // The base handler runs before the inherited rsp is checked; with no rsp nothing here is
        // handled.
        super.NetJsonMessage(cmd, json);
        LogUtils.w(TAG, "NetJsonMessage -> cmd : " + cmd + "\ndata : " + json);
        if (rsp == null)
            return;
        switch (cmd) {
            case 3524: // get order rooms clean task response
                // Dismissed for any result code, so a failed fetch also ends the loading state.
                dismissLoadingDialog();
                if (rsp.getResult() == 0) {
                    final JsonObject object = rsp.getInfo();
                    // The lists are the adapter's, so they change on the UI thread only.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseTaskData(object);
                        }
                    });
                    // The raw reply is stored under planFile on the calling thread, while parsing
                    // waits for the UI thread.
                    if (object != null) {
                        SerializUtil.serializ(object.toString(), this, "planFile");
                    }
                }
                break;
            case 3513: // delete order clean task response
                if (rsp.getResult() == 0) {
                    // On success the row is removed locally and the list is fetched again; the
                    // dialog from removeItem stays until that 3524 reply dismisses it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            removeData();
                        }
                    });
                    getPlans();
                } else {
                    // On failure the row stays and only the dialog is closed.
                    dismissLoadingDialog();
                }
                break;
            case 3525: // add order clean rooms task response
                if (rsp.getResult() == 0) {
                    // On success the list is refetched; the dialog shown in savePlanTime stays
                    // until the 3524 reply.
                    getPlans();
                } else {
                    dismissLoadingDialog();
                }
                break;
        }
    }

    @Override
    public void NetBinaryMessage(int cmd, byte[] bt, int size) {
        super.NetBinaryMessage(cmd, bt, size);
        LogUtils.w(TAG, "NetBinaryMessage -> cmd : " + cmd + ", length : " + size);
        switch (cmd) {
            case 4022: // all global map info response
                // The parsed maps come back through onMemoryMapList.
                mRobotMapApi.parseAllGlobalInfo(bt);
                break;
        }
    }

    private void savePlanTime(PlanTimeInfo planTimeInfo) {
        LogUtils.e(TAG, "savePlanTime : " + planTimeInfo);
        // A null plan sends nothing.
        if (planTimeInfo == null)
            return;
        int mapId = planTimeInfo.getMapId();
        int planId = planTimeInfo.getPlanId();
        int orderId = planTimeInfo.getOrderId();
        int time = planTimeInfo.getDayTime();
        int week = planTimeInfo.getWeekday();
        int cleanMode = planTimeInfo.getCleanMode();
        int windPower = planTimeInfo.getWindPower();
        int waterLevel = planTimeInfo.getWaterLevel();
        int twice = planTimeInfo.getTwiceClean();
        int enable = planTimeInfo.getEnable();
        int repeat = planTimeInfo.getRepeat();

        // Room ids and names are split into two lists in the same order, so index i in each
        // belongs to one room.
        ArrayList<PlanTimeInfo.RoomInfo> roomList = planTimeInfo.getRoominfo();
        ArrayList<Byte> byteList = new ArrayList<>();
        ArrayList<String> roomNameList = new ArrayList<>();
        int length = roomList.size();
        for (int i = 0; i < length; i++) {
            PlanTimeInfo.RoomInfo roomInfo = roomList.get(i);
            // Each id is cast to one byte, so only its low 8 bits are sent.
            byteList.add((byte) roomInfo.getRoom_id());
            roomNameList.add(roomInfo.getRoom_name());
        }

        MapInfo mapInfo = null;
        for (MapInfo info : mMapInfoList) {
            if (info.getMapId() == planTimeInfo.getMapId()) {
                mapInfo = info;
                break;
            }
        }

        // Room count and total name byte length at 32 per room: for 3 rooms these are 3 and 96.
        byte[] size = ByteUtils.getByteArray(length);
        int roomLength = length * 32;
        byte[] roomSize = ByteUtils.getByteArray(roomLength);
        byte[] roombt = new byte[30];//4(mapid)+4(orderid)+4(time)+4(weekday)+6*1(mode power water twice enable repeat)+4(roomlist size)+4(roombtye[] size)
        // Header fields go in at fixed offsets: map id at 0, order id at 4, day time at 8, weekday
        // at 12, six one-byte settings at 16 to 21, room count at 22 and name byte length at 26.
        byte[] mapbt = ByteUtils.getByteArray(mapId);
        System.arraycopy(mapbt, 0, roombt, 0, 4);

        byte[] orderidbt = ByteUtils.getByteArray(orderId);

        System.arraycopy(orderidbt, 0, roombt, 4, 4);

        byte[] daybt = ByteUtils.getByteArray(time);
        System.arraycopy(daybt, 0, roombt, 8, 4);

        byte[] weekbt = ByteUtils.getByteArray(week);
        System.arraycopy(weekbt, 0, roombt, 12, 4);

        // Each setting is stored as its low byte only.
        roombt[16] = (byte) cleanMode;
        roombt[17] = (byte) windPower;
        roombt[18] = (byte) waterLevel;
        roombt[19] = (byte) twice;
        roombt[20] = (byte) enable;
        roombt[21] = (byte) repeat;
        System.arraycopy(size, 0, roombt, 22, size.length);
        System.arraycopy(roomSize, 0, roombt, 26, roomSize.length);

        // One id byte per room, in the same order as the name slots.
        byte[] roomids = new byte[length];
        for (int i = 0; i < length; i++) {
            roomids[i] = byteList.get(i);
        }

        // each room name takes a 32 byte slot
        byte[] cleanroombt = new byte[roomLength];
        for (int i = 0; i < length; i++) {
            // A name shorter than 32 bytes is zero-padded; a longer one is cut to its slot.
            byte[] strbt = roomNameList.get(i).getBytes();
            System.arraycopy(strbt, 0, cleanroombt, i * 32, Math.min(strbt.length, 32));
        }
        // The dialog shown here is dismissed by the 3524 reply after a success, or directly by a
        // failed 3525 reply.
        showTimeOutLoadingDialog();
        // Sends the room ids, the name slots and the 30-byte header as three separate arrays.
        NativeCaller.DeviceMapIDAddOrderCleanRoomsTask(roomids, cleanroombt, roombt);
        LogUtils.i(TAG, "savePlanTime -> mapId : " + mapId + ", planId : " + planId + ", orderId : " +
                orderId + ", time : " + time + ", weekday : " + week + ", cleanMode : " + cleanMode +
                ", windPower : " + windPower + ", waterLevel : " + waterLevel + ", twice : " + twice + ", enable : " + enable + ", repeat : " + repeat);
    }

    private void parseTaskData(JsonObject object) {
        ArrayList<PlanTimeInfo> list = new ArrayList<>();
        // A null reply leaves the shown lists as they are.
        if (object == null)
            return;
        try {
            JsonElement mapinfo = object.get("mapinfo");
            // Maps are refreshed first, even when the reply holds no tasks.
            if (mapinfo != null) {
                JsonArray jsonArray = mapinfo.getAsJsonArray();
                if (jsonArray != null) {
                    parseMapData(jsonArray);
                }
            }
            // A missing or empty task list returns before the plan list is touched, so the
            // previous rows stay shown.
            JsonElement element = object.get("taskList");
            if (element == null)
                return;
            JsonArray array = element.getAsJsonArray();
            int size = array.size();
            if (size <= 0) {
                return;
            }
            for (JsonElement jsonElement : array) {
                JsonObject asJsonObject = jsonElement.getAsJsonObject();
                // Gson maps each task object field by field onto PlanTimeInfo.
                PlanTimeInfo info = new Gson().fromJson(asJsonObject, PlanTimeInfo.class);//解析JSONObject
                list.add(info);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "parseData Exception", e);
        }

        LogUtils.e(TAG, "parseTaskData: " + list);
        // Sorted by day time in ascending order: plans at 1200 and 480 are shown with 480 first.
        Collections.sort(list, new PlanTimeOrder());
        // Replaced in place, so the adapter keeps the same list object.
        mPlanList.clear();
        mPlanList.addAll(list);
        updateView();
    }

    private void parseMapData(JsonArray jsonArray) {
        // Replaced in full, so maps missing from this reply drop out.
        mMapInfoList.clear();
        for (JsonElement jsonElement : jsonArray) {
            JsonObject asJsonObject = jsonElement.getAsJsonObject();
            MapInfo info = new Gson().fromJson(asJsonObject, MapInfo.class);//解析JSONObject
            mMapInfoList.add(info);
        }
        LogUtils.i(TAG, "parseMapData -> mapInfoList: " + mMapInfoList);
    }

    /**
     * Views are touched only on the UI thread.
     */
    private void updateView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty plan list shows the placeholder layout instead of the list.
                if (mPlanList.isEmpty()) {
                    mNonePlanLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mNonePlanLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    // The adapter receives the current map list each time before it redraws.
                    mPlanAdapter.setMapList(mMapInfoList);
                    mPlanAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void removeData() {
        LogUtils.i(TAG, "onItemDelete position = " + mDeletePosition);
        // Removes the row at the index saved on long press.
        mPlanList.remove(mDeletePosition);
        // The shortened list is written under planTimeFile.
        SerializUtil.serializ(mPlanList, this, "planTimeFile");
        updateView();
    }

    private void showDeleteDialog() {
        RobotDialog2 robotDialog = new RobotDialog2(this);
        // Only the confirm button starts the delete; cancel passes no listener.
        robotDialog.builder().setTitle(getResources().getString(R.string.notice)).setCancelable(false)
                .setMessage(getResources().getString(R.string.plan_sure_delete_plan)).setPositiveButton(getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem();
            }
        }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    public void removeItem() {
        showTimeOutLoadingDialog();
        // Sends the order id of the long-pressed plan; the local row is removed only when the 3513
        // reply reports success.
        NativeCaller.DeviceMapIDDeleteOrderCleanTask(mPlanList.get(mDeletePosition).getOrderId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the add or edit screen refreshes the list; any other result
        // leaves it as is.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            showTimeOutLoadingDialog();
            getPlans();
        }
    }

    public class PlanTimeOrder implements Comparator<PlanTimeInfo> {

        @Override
        public int compare(PlanTimeInfo o1, PlanTimeInfo o2) {
            // The difference of the day times is negative when o1 is earlier, which gives an
            // ascending sort.
            return o1.getDayTime() - o2.getDayTime();
        }
    }

    @Override
    public void onMemoryMapList(ArrayList<MemoryMap> memoryMapList) {
        // Each map takes the name of the first head entry whose id equals the map's own id; a map
        // with no match keeps its name.
        if (memoryMapList != null) {
            for (int mapIndex = 0; mapIndex < memoryMapList.size(); mapIndex++) {
                MemoryMap memoryMap = memoryMapList.get(mapIndex);
                List<CleanPlanInfo.MapInfo> mapInfoList = memoryMap.getCleanPlanInfo().getMapList();
                for (int position = 0; position < mapInfoList.size(); position++) {
                    int headId = mapInfoList.get(position).getMapHeadId();
                    if (headId == memoryMap.getmMapId()) {
                        memoryMap.setMapName(mapInfoList.get(position).getMapName());
                        break;
                    }
                }
            }
            LogUtils.e(TAG, "onMemoryMapList: " + memoryMapList.size() + " , " + memoryMapList);
            // The named list is stored in the local cache that ActivityPlanMapSelect reads when it
            // opens.
            CacheMemoryMapUtil.getInstance().setMemoryMapListLocalCache(this, new MemoryMapListCache(memoryMapList));
        }
    }

    /**
     * The remaining map callbacks are left empty on this screen.
     */
    @Override
    public void onFirstCleanListener() {

    }

    @Override
    public void onUpdateCleanPlanList(int roomId, List<CleanPlanInfo.RoomCleanPlan> roomCleanPlanList) {
    }

    @Override
    public void onRoomEnableInfo(int mapId, int roomId, HashSet<Byte> roomIds) {

    }

    @Override
    public void onUpdateMapList(List<CleanPlanInfo.MapInfo> mapInfoList) {
    }
}
