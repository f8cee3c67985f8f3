/*
 * Shows the robot's cleaning schedule as a list. The list lives in the static planTimes list and
 * is mirrored to a local serialized file named planTimeFile. On start the cached file fills the
 * list at once, then a 3022 request asks the native layer for the device's schedule; NetMessage
 * parses the reply, sorts it, saves it back to the file and refreshes the adapter. A long click
 * opens a confirm dialog that sends a 3020 delete for the entry at deletePosition, and that entry
 * leaves the list only when the reply succeeds. After each change the time of the first enabled
 * entry is cached as firstPlan in preferences, and hasPlan, noPlan and timeOutHandler switch
 * between the list, empty and failure views.
 */
package com.welnorex.cleanrobot.ui.home.plan;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.adapters.PlanListAdapter;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.bean.PlanTime;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.MyDialog;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityPlan extends BaseActivity {
    private static final String TAG = "Robot/" + ActivityPlan.class.getSimpleName();
    private PlanListAdapter adapter;
    /**
     * Static and public, so the same list object is reachable from the class and outlives a single
     * instance; onDestroy clears it rather than replacing it.
     */
    public static ArrayList<PlanTime> planTimes = null;

    private ListView plan_list_view; //操作列表的条目视图

    private LinearLayout ll_back;
    private TextView plan_tv_add, plan_tv_wifi_fail, plan_tv_no;
    private ImageView plan_bg, plan_img_no;
    private Button plan_btn_goon;
    private RelativeLayout plan_rl_add;
    /**
     * Index of the entry picked by the last long click; the 3020 reply removes the entry at this
     * index, so it must still point at the requested entry when that reply arrives.
     */
    private int deletePosition = 0;
    private MyDialog myDialog = null;




    @Override
    protected void initViews() {
        // Ensures the static list exists; initListView below replaces it with the list read from
        // planTimeFile.
        if (planTimes == null) {
            planTimes = new ArrayList<>();
        }
        // Registered before invokeNative so the 3022 reply is delivered to this activity's
        // NetMessage.
        BridgeService.setMessageCallbackInterface(this);//设置NetMessage 回调
        // The layout must be set before init, because findViewById only finds views of the current
        // content view.
        setContentView(R.layout.activity_plan);
        RobotApplication.getInstance().addActivity(this);
        init();
        // Cached entries are shown first, so the list is filled while the 3022 reply is still
        // pending.
        initListView(); //反序列化本地数据文件，作为数据展示到控件中，并设置控件内容显示
        // The request carries a single parameter, the device id as a string.
        List<String> list = NativeCallerImpl.getInstance().getListParams();
        list.add(AppCache.did + "");
        NativeCallerImpl.getInstance().invokeNative(this, 3022, list);//获取预约列表

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each resume, so replies reach this screen once it is in front again.
        BridgeService.setMessageCallbackInterface(this);//设置NetMessage 回调
        Log.d(TAG, "onResume: ActivityPlan");
        RobotApplication.getInstance().addActivity(this);
        Log.e(TAG, "  onResume planTimes = " + planTimes.toString() + "planTimes "+ planTimes.size());
        // Rebuilds the adapter from the static list every time the screen returns, then picks the
        // empty or list view by its size; this relies on adapter and planTimes having been set in
        // initListView.
        adapter.changeData(planTimes);
        adapter.notifyDataSetChanged();
        if (planTimes.size() == 0) {
            noPlan();
        } else {
            hasPlan();
        }
    }

    @Override
    protected void setListeners() {
        ll_back.setOnClickListener(this);
        plan_tv_add.setOnClickListener(this);
        plan_btn_goon.setOnClickListener(this);
        plan_rl_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {//配合void setListeners() 使用
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.plan_rl_add:
                // At most 16 plans are allowed; with 16 or more rows a toast is shown and the add
                // screen is not opened.
                if (adapter.getCount() >= 16) {
                    RobotToast.getInsance().show(getResources().getString(R.string.plan_limit));
                } else {
                    int count = adapter.getCount();
                    Intent intent = new Intent(ActivityPlan.this, ActivityPlanAdd.class);
                    // The add screen receives the current row count, for example 3 when three
                    // plans are listed.
                    intent.putExtra("itemCount", count);
                    startActivity(intent);
                }
                break;
            case R.id.plan_btn_goon:

                break;
        }
    }

    @Override //父类BaseActivity 中的NetMessage 在此实现,查看返回结果
    public void NetMessage(int type, int flags, String data, byte[] srcData, int length) {
        super.NetMessage(type, flags, data, srcData, length);
        // rsp is a base-class field checked after the super call; when it is null the reply is
        // ignored.
        if (rsp == null)
            return;
        // Past this point a reply is handled when flags is nonzero or the result is 0.
        if (flags != 0 || rsp == null || rsp.getResult() == 0) {
            switch (type) {
                case 3022:      //获取预约列表
                    try {
                        if (rsp.getInfo() != null) {
                            // Gson's get returns null for a missing member, so a reply without
                            // devinfo or taskList ends in the NullPointerException caught below
                            // and shows the empty view.
                            JsonArray devinfo = rsp.getInfo().get("devinfo").getAsJsonArray();
                            if (devinfo.size() > 0) {
                                for (JsonElement deviceStatus : devinfo) {
                                    JsonObject jsonobjectStatus = deviceStatus.getAsJsonObject();
                                    JsonArray taskList = jsonobjectStatus.get("taskList").getAsJsonArray();
                                    Log.e(TAG, " ActivityPlan   GET_DEVICE_GLOBAL_INFO ok" + devinfo.toString());
                                    // Any device entry in the reply switches to the list view,
                                    // even if its taskList turns out empty.
                                    hasPlan();

                                    // The list is cleared and rebuilt from the reply, so the
                                    // server's list replaces the cached one instead of being
                                    // merged with it.
                                    planTimes.clear();
                                    if (taskList.size() > 0) {

                                        for (JsonElement p : taskList) {
                                            JsonObject task = p.getAsJsonObject();
                                            // Each task object is mapped field by field onto
                                            // PlanTime by Gson.
                                            PlanTime planTime = new Gson().fromJson(task, PlanTime.class);
                                            planTimes.add(planTime);
                                        }
                                        // Sorting with PlanTimeOrder decides which enabled entry
                                        // counts as the first plan below and the row order in the
                                        // adapter.
                                        Collections.sort(planTimes, new PlanTimeOrder());

                                        // Stores the first enabled entry's day_time, in minutes,
                                        // as HH:mm; for example 495 gives hour 8 and minute 15,
                                        // saved as "08:15". Each disabled entry before it writes
                                        // an empty string, so with no enabled entry firstPlan ends
                                        // up empty.
                                        for (int i = 0; i < planTimes.size(); i++) {
                                            if (planTimes.get(i).getEnable() == 1) {
                                                int time = planTimes.get(i).getDay_time();
                                                int hour = time / 60;
                                                int minute = time % 60;
                                                SharedPreferenceUtil.saveToCache(ActivityPlan.this, "cleanRobot", "firstPlan", String.format("%02d:%02d", hour, minute));
                                                break;
                                            } else {
                                                SharedPreferenceUtil.saveToCache(ActivityPlan.this, "cleanRobot", "firstPlan", "");
                                            }
                                        }
                                        // Adapter updates are posted to the handler, since this
                                        // reply arrives through the native callback.
                                        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (adapter != null) {
                                                    adapter.changeData(planTimes);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        });

                                    } else {
                                        noPlan();
                                        SharedPreferenceUtil.saveToCache(ActivityPlan.this, "cleanRobot", "firstPlan", "");
                                    }

                                    // Runs for each device entry, so the file holds the list as
                                    // built from the last entry.
                                    SerializUtil.serializ(planTimes, ActivityPlan.this, "planTimeFile");//文件序列化
                                }
                                Log.e(TAG, " ActivityPlan  获取预约列表  ok" + planTimes);
                            }
                        }
                    } catch (NullPointerException e) {
                        // Reached when an expected JSON member is absent; the list keeps whatever
                        // was parsed before the failure.
                        Log.e(TAG, "JsonDataCallBack  Exception" + planTimes);
                        noPlan();
                    } finally {
                        Log.d(TAG, "NetMessage: ActivityPlan " + Thread.currentThread().getName());
                        // The adapter is refreshed in every case, including after a parse failure,
                        // so the rows match planTimes.
                        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.changeData(planTimes);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    break;
                case 3017:      //设备回复预约列表设置
                    Log.e(TAG, "DEVICE_ORDERLIST_SETTING");
                    if (rsp != null) {
                        if (rsp.getResult() == 0) {
                        }
                    }
                    break;

                case 3020:      //删除预约
                    // All work for the delete reply is posted to the handler, so the list and the
                    // views change on one thread.
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // adapter is nulled and planTimes emptied in onDestroy, and the reply
                            // can come after the user left, so the local list is left alone then.
                            if (rsp != null && adapter != null) {
                                if (rsp.getResult() == 0) {
                                    Log.d(TAG, "444 onItemLongClick  position = " + deletePosition);
                                    // The entry leaves the list only after the device confirms
                                    // with result 0, and the file is rewritten so the cached copy
                                    // matches.
                                    planTimes.remove(deletePosition);
                                    SerializUtil.serializ(planTimes, ActivityPlan.this, "planTimeFile");//文件序列化
                                    adapter.changeData(planTimes);
                                    adapter.notifyDataSetChanged();

                                    if (planTimes.isEmpty()) {
                                        noPlan();
                                        SharedPreferenceUtil.saveToCache(ActivityPlan.this, "cleanRobot", "firstPlan", "");
                                    } else {
                                        // Same first-enabled rule as for the 3022 reply; return
                                        // only ends this Runnable once firstPlan has been saved.
                                        for (int i = 0; i < planTimes.size(); i++) {
                                            if (planTimes.get(i).getEnable() == 1) {
                                                int time = planTimes.get(i).getDay_time();
                                                int hour = time / 60;
                                                int minute = time % 60;
                                                SharedPreferenceUtil.saveToCache(ActivityPlan.this, "cleanRobot", "firstPlan", String.format("%02d:%02d", hour, minute));
                                                return;
                                            } else {
                                                SharedPreferenceUtil.saveToCache(ActivityPlan.this, "cleanRobot", "firstPlan", "");
                                            }
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    });
                    break;

            }
        }
    }

    private void init() {
        plan_list_view = findViewById(R.id.plan_list_view);

        ll_back = findViewById(R.id.ll_back);
        plan_tv_add = findViewById(R.id.plan_tv_add);
        plan_bg = findViewById(R.id.plan_bg);
        plan_tv_wifi_fail = findViewById(R.id.plan_tv_wifi_fail);
        plan_btn_goon = findViewById(R.id.plan_btn_goon);
        plan_img_no = findViewById(R.id.plan_img_no);
        plan_tv_no = findViewById(R.id.plan_tv_no);
        plan_rl_add = findViewById(R.id.plan_rl_add);
    }

    private void initListView() {
        // Replaces the static list with the contents of planTimeFile; the size call below assumes
        // a list object comes back.
        planTimes = SerializUtil.derializ(ActivityPlan.this, "planTimeFile");//反序列化数据文件，获取内容
        Log.e(TAG, "derializ initListView list =  planTimes  " + planTimes.size());
        adapter = new PlanListAdapter(ActivityPlan.this, AppCache.did);
        adapter.changeData(planTimes);
        plan_list_view.setAdapter(adapter);
        plan_list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.e(TAG, "111 onItemLongClick position = " + position);
                // The index is stored before the dialog opens, because the dialog's OK handler and
                // the 3020 reply both read it later.
                deletePosition = position;
                showDeleteDialog();
                return true;
            }
        });
        plan_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(ActivityPlan.this, ActivityPlanModify.class);
                // The modify screen receives only the row index, which matches the index in
                // planTimes because the adapter is filled from that list.
                intent.putExtra("modifyPosition", position);
                startActivity(intent);
            }


        });

        // Computes firstPlan from the cached list at once, so it is set even before the device
        // replies.
        if (!planTimes.isEmpty()) {
            for (int i = 0; i < planTimes.size(); i++) {
                if (planTimes.get(i).getEnable() == 1) {
                    int time = planTimes.get(i).getDay_time();
                    int hour = time / 60;
                    int minute = time % 60;
                    SharedPreferenceUtil.saveToCache(this, "cleanRobot", "firstPlan", String.format("%02d:%02d", hour, minute));
                    break;
                } else {
                    SharedPreferenceUtil.saveToCache(this, "cleanRobot", "firstPlan", "");
                }
            }
        } else {
            // Same view states as noPlan, set directly because initViews already runs on the UI
            // thread.
            plan_bg.setVisibility(View.INVISIBLE);
            plan_tv_wifi_fail.setVisibility(View.INVISIBLE);
            plan_btn_goon.setVisibility(View.INVISIBLE);
            plan_tv_no.setVisibility(View.VISIBLE);
            plan_img_no.setVisibility(View.VISIBLE);
            plan_list_view.setVisibility(View.INVISIBLE);
        }

    }


    public void removeItem() {
        // Sends the device id and the order id of the chosen entry; planTimes is changed only
        // later, in the 3020 branch of NetMessage.
        PlanTime planTime = planTimes.get(deletePosition);
        List<String> list = NativeCallerImpl.getInstance().getListParams();
        list.add(AppCache.did + "");
        list.add(planTime.getOrderid() + "");
        NativeCallerImpl.getInstance().invokeNative(ActivityPlan.this, 3020, list);//删除预约
    }


    private void showDeleteDialog() {
        Log.d(TAG, "222 onItemLongClick delete planTime....position = " + deletePosition);
        // A single dialog is created lazily and reused; its title, text and buttons are set again
        // on each long click.
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice)
                , getResources().getString(R.string.sure_delete_plan), true);
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request is sent, so a second tap on OK cannot
                // reach it.
                myDialog.dismiss();
                Log.d(TAG, "333 onItemLongClick delete planTime....position = " + deletePosition);
                removeItem();
            }
        });
        myDialog.show();
    }


    private void hasPlan() {
        // Posted through the handler like noPlan, so it can be called from the reply handling in
        // NetMessage.
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                plan_bg.setVisibility(View.INVISIBLE);
                plan_tv_wifi_fail.setVisibility(View.INVISIBLE);
                plan_btn_goon.setVisibility(View.INVISIBLE);
                plan_tv_no.setVisibility(View.INVISIBLE);
                plan_img_no.setVisibility(View.INVISIBLE);
                plan_list_view.setVisibility(View.VISIBLE);
            }
        });
    }


    //通过Handler投递界面更新，可在网络回调中调用
    public void noPlan() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "noPlan");
                plan_bg.setVisibility(View.INVISIBLE);
                plan_tv_wifi_fail.setVisibility(View.INVISIBLE);
                plan_btn_goon.setVisibility(View.INVISIBLE);
                plan_tv_no.setVisibility(View.VISIBLE);
                plan_img_no.setVisibility(View.VISIBLE);
                plan_list_view.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Shows the failure image, text and retry button; unlike hasPlan and noPlan it changes views
     * directly, so it must be called on the UI thread.
     */
    public void timeOutHandler() {
        plan_bg.setVisibility(View.VISIBLE);
        plan_tv_wifi_fail.setVisibility(View.VISIBLE);
        plan_btn_goon.setVisibility(View.VISIBLE);
        plan_tv_no.setVisibility(View.INVISIBLE);
        plan_img_no.setVisibility(View.INVISIBLE);
        plan_list_view.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ActivityPlan");
        // With the adapter null, Runnables posted later by NetMessage skip the adapter refresh,
        // and a late 3020 reply leaves the list untouched.
        adapter = null;
        if (planTimes != null) {
            // Clearing the static list empties it for every holder of this object; the next
            // initListView reloads it from the file.
            planTimes.clear();
        }
        if (myDialog != null) {
            myDialog.dismiss();
            myDialog = null;
        }
    }



}
