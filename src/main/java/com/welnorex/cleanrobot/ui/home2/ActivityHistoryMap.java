/*
 * Lists past cleaning tasks that have a map and lets the user make one of them active. On start it
 * shows the task list cached under "historyMap", then asks the native layer for fresh records with
 * command 3005; a successful reply is parsed and written back to that cache. Parsing requests a
 * thumbnail for each task that has no saved bitmap; thumbnails arrive in NetJsonBinayMessage, are
 * stored by ImageLoader and trigger a list refresh. Choosing an entry sends DeviceSetHistoryMap,
 * and the 4016 binary reply carries map data that opens ActivityCleanPlan. mInfoList is shared
 * with the adapter and is only refilled on the UI thread.
 */
package com.welnorex.cleanrobot.ui.home2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivevo.utils.LogUtils;
import com.caldabex.bean.CleanPlanInfo;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.HistoryInfo;
import com.welnorex.cleanrobot.bean.Response;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.home2.adapter.HistoryMapListAdapter;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.ImageLoader;
import com.welnorex.cleanrobot.utils.SerializUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * desc  : 历史地图界面
 */
public class ActivityHistoryMap extends BaseActivity {

    private static final String TAG = "ActivityHistoryMap";
    private RelativeLayout mHistoryLayout;
    private RelativeLayout mNoneLayout;
    private ListView mListView;
    private HistoryMapListAdapter mHistoryMapListAdapter;
    private ImageLoader mImageLoader;
    /**
     * The same list instance the adapter was built with. It is cleared and refilled in place
     * rather than reassigned, so the adapter keeps seeing it.
     */
    private ArrayList<HistoryInfo> mInfoList;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_history_map);
        setTitleName(R.string.history_map_title);
        mHistoryLayout = findViewById(R.id.history_map_layout);
        mNoneLayout = findViewById(R.id.history_map_none_layout);
        mListView = findViewById(R.id.history_map_list_view);

        mImageLoader = new ImageLoader(this);
        mInfoList = new ArrayList<>();
        mHistoryMapListAdapter = new HistoryMapListAdapter(this, mInfoList, mImageLoader);
        mListView.setAdapter(mHistoryMapListAdapter);
        mHistoryMapListAdapter.setOnClickListener(new HistoryMapListAdapter.OnClickListener() {
            @Override
            public void onEnableClick(int position) {
                // Ignores a position that no longer exists after a refresh replaced the list.
                if (mInfoList.isEmpty() || position >= mInfoList.size()) {
                    return;
                }
                HistoryInfo historyInfo = mInfoList.get(position);
                int mapId = historyInfo.getMapId();
                // The task id is narrowed to int for the native call. The loading dialog times out
                // after 20 s (20 * 1000 ms) if no 4016 reply comes.
                int taskId = (int) historyInfo.getTaskId();
                showTimeOutLoadingDialog(20 * 1000);
                LogUtils.i(TAG, "DeviceSetHistoryMap -> mapId: " + mapId + ", taskId : " + taskId);
                NativeCaller.DeviceSetHistoryMap(mapId, taskId);
            }
        });
        // Reads the cache first so the list shows at once; the 3005 reply then replaces it.
        initDataFromCache();
        getHistoryInfo();
    }

    @Override
    protected void setListeners() {
    }

    @Override
    public void onClick(View v) {}

    @Override
    public void NetMessage(int type, int seq, String msg, byte[] data, int dataLength) {
        super.NetMessage(type, seq, msg, data, dataLength);
        // rsp is set by the superclass call above; when it is null the message is ignored.
        if (rsp == null) {
            return;
        }
        switch (type) {
            case 3005:
                // Only a zero result is used. The info object is parsed, then its JSON text is
                // saved under the same "historyMap" key that initDataFromCache reads on the next
                // start.
                if (rsp.getResult() == 0) {
                    try {
                        JsonObject mapInfoJson = rsp.getInfo();
                        parseInfo(mapInfoJson);
                        SerializUtil.serializ(mapInfoJson.toString(), this, "historyMap");
                    } catch (Exception e) {
                        LogUtils.e(TAG, "clean info Exception : ", e);
                    }
                }
                break;
            case 3507:
                rsp.getResult();
                break;
            default:
                break;
        }
    }

    @Override
    public void NetBinaryMessage(int type, byte[] data, int dataLength) {
        super.NetBinaryMessage(type, data, dataLength);
        LogUtils.w(TAG, "NetBinaryMessage -> cmd : " + type + ", length : " + dataLength);
        switch (type) {
            // The binary reply to DeviceSetHistoryMap. Its bytes go to ActivityCleanPlan as map
            // data with an empty map name and no plan, and this screen closes.
            case 4016:
                dismissLoadingDialog();
                startCleanPlanActivity("", null, data);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void NetJsonBinayMessage(int type, String info, byte[] data, int dataLength) {
        super.NetJsonBinayMessage(type, info, data, dataLength);
        try {
            Gson gson = new Gson();
            // The JSON part names the task in its "taskid" field. The bytes are decoded as a
            // bitmap and saved under AppCache.did and that id, the same key parseInfo checks, so
            // the thumbnail is not requested again.
            Response response = gson.fromJson(info, Response.class);
            JsonObject device = response.getInfo();
            long taskId = device.get("taskid").getAsInt();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, dataLength);
            LogUtils.i(TAG, "NetJsonBinaryMessage -> taskId : " + taskId + ", length : " + dataLength);
            mImageLoader.saveBitmap(AppCache.did, taskId, bitmap);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter draws from mImageLoader, so a refresh is enough to show the new
                    // thumbnail.
                    mHistoryMapListAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "get Map Exception", e);
        }
    }

    /**
     * desc : 获取设备清扫记录信息
     */
    private void getHistoryInfo() {
        NativeCallerImpl.getInstance().invokeNative(this, 3005, null);
    }

    /**
     * desc : 获取本地缓存的信息
     */
    private void initDataFromCache() {
        LogUtils.i(TAG, "initDataFromCache");
        try {
            // Any failure reading or parsing the cache is only logged, and the list waits for the
            // 3005 reply.
            String cleanRecordInfo = (String) SerializUtil.derializObject(this, "historyMap");
            JsonParser parser = new JsonParser();
            parseInfo(parser.parse(cleanRecordInfo).getAsJsonObject());
        } catch (Exception e) {
            LogUtils.e(TAG, "initDataFromCache Exception : ", e);
        }
    }

    /**
     * desc : 解析返回的数据
     * @param info 清扫记录信息
     */
    private void parseInfo(JsonObject info) {
        if (info == null) {
            LogUtils.e(TAG, "parseInfo info is null !");
            return;
        }
        List<HistoryInfo> historyInfoList = new ArrayList<>();
        try {
            JsonArray cleanTaskInfoArray = info.getAsJsonArray("cleantask");
            for (JsonElement cleanTask : cleanTaskInfoArray) {
                JsonObject task = cleanTask.getAsJsonObject();
                Gson gson = new Gson();
                HistoryInfo historyInfo = gson.fromJson(task, HistoryInfo.class);
                // Tasks with map id 0 are skipped, so they never appear and never get a thumbnail
                // request.
                if (historyInfo.getMapId() == 0) {
                    continue;
                }
                historyInfoList.add(historyInfo);
                // A thumbnail not saved yet is asked for; it comes in NetJsonBinayMessage.
                if (mImageLoader.getBitmap(AppCache.did, historyInfo.getTaskId()) == null) {
                    NativeCaller.GetdeviceCleanRecordImage((int) historyInfo.getTaskId());
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "query device clean info Exception : ", e);
        }
        updateView(historyInfoList);
    }

    /**
     * desc : 根据返回的清扫数据更新UI
     * @param historyInfoList 清扫记录信息
     */
    private void updateView(final List<HistoryInfo> historyInfoList) {
        // parseInfo is reached from NetMessage as well as from initViews, and the list behind the
        // adapter is changed only inside this UI-thread runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInfoList.clear();
                mInfoList.addAll(historyInfoList);
                if (mInfoList != null && mInfoList.size() > 0) {
                    setHasHistory();
                } else {
                    setNoneHistory();
                }
            }
        });
    }

    /**
     * 进入清扫计划界面
     * @param mapName 当前地图名称
     * @param cleanPlan 当前的清扫计划
     * @param mapData 地图数据
     */
    private void startCleanPlanActivity(String mapName, CleanPlanInfo.RoomCleanPlan cleanPlan, byte[] mapData) {
        LogUtils.i(TAG, "startCleanPlanActivity");
        Intent intent = new Intent(this, ActivityCleanPlan.class);
        intent.putExtra("map_name", mapName);
        // The plan extras are always filled: with no plan, plan_name is empty and plan_id is -1.
        if (cleanPlan != null) {
            intent.putExtra("plan_name", cleanPlan.getPlanName());
            intent.putExtra("plan_id", cleanPlan.getRoomCleanPlanId());
        } else {
            intent.putExtra("plan_name", "");
            intent.putExtra("plan_id", -1);
        }
        intent.putExtra("global_data", mapData);
        startActivity(intent);
    }

    /**
     * desc : 设置有地图情况下的UI
     */
    private void setHasHistory() {
        LogUtils.i(TAG, "setHasHistory");
        mHistoryLayout.setVisibility(View.VISIBLE);
        mNoneLayout.setVisibility(View.GONE);
        mHistoryMapListAdapter.notifyDataSetChanged();
    }

    /**
     * 设置当前没有地图下的UI
     */
    private void setNoneHistory() {
        LogUtils.i(TAG, "setNoneHistory");
        mHistoryLayout.setVisibility(View.GONE);
        mNoneLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Releases the image loader before the superclass teardown.
        mImageLoader.onDestroy();
        super.onDestroy();
    }
}
