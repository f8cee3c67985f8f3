/*
 * Edits an existing plan entry, chosen by the modifyPosition intent extra, on the add layout.
 * initViews loads the entry from ActivityPlan.planTimes and presets the wheels, repeat toggle and
 * weekday boxes from it. Save deletes the old record on the device and from the list, then sends
 * the edited values as a new 3018 request with a fresh order id, keeping the sent values in
 * fields. When NetMessage receives result 0, the new entry is inserted and the list re-sorted and
 * serialized. The cached first-plan time is then refreshed and the screen closed.
 */
package com.welnorex.cleanrobot.ui.home.plan;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.adapters.PlanAddAdapter;
import com.welnorex.cleanrobot.bean.PlanTime;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.weidongjian.meitu.wheelviewdemo.view.LoopView;
import com.weidongjian.meitu.wheelviewdemo.view.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityPlanModify extends BaseActivity {
    private static final String TAG = "Robot/" + ActivityPlanModify.class.getSimpleName();
    private ListView listView;
    private PlanAddAdapter adapter;
    private TextView plan_tv_save, plan_tv_cancel;
    private LoopView loopView1, loopView2;
    /**
     * Set from the entry's day_time in setLoopView and changed by the wheel listeners; combined
     * into minutes on save.
     */
    private int currentHour = 0, currentMinute = 0;
    private ImageView plan_add_img_repeat;
    /**
     * weekDay and dayTime hold the loaded entry's values and feed setWeeks and setLoopView; repeat
     * follows the entry's repeat flag and the toggle.
     */
    private int repeat = 1, enable = 0, weekDay = 0, dayTime = 0;
    private ArrayList weekindexList = new ArrayList();
    /**
     * Kept opposite to repeat by initViews and by the toggle: false while repeat is 1, true while
     * repeat is 0.
     */
    private boolean isChecked = true;
    private CheckBox checkbox_week_1, checkbox_week_2, checkbox_week_3, checkbox_week_4;
    private CheckBox checkbox_week_5, checkbox_week_6, checkbox_week_7;
    private ArrayList<CheckBox> mCheckBoxList = new ArrayList<>();
    private LinearLayout plan_add_ll_back;

    /**
     * The entry being edited, taken from ActivityPlan.planTimes at modifyPosition and removed from
     * that list on save.
     */
    private PlanTime planTime;
    /**
     * Captured at save time and read when the 3018 reply arrives, so the inserted entry matches
     * what was sent.
     */
    int minutes, orderid, sentWeeks, sentRepeat;
    private int modifyPosition;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_plan_add);
        plan_add_ll_back = findViewById(R.id.plan_add_ll_back);
        listView = findViewById(R.id.add_listView);
        plan_tv_save = findViewById(R.id.plan_tv_save);
        plan_tv_cancel = findViewById(R.id.plan_tv_cancel);
        plan_add_img_repeat = findViewById(R.id.plan_add_img_repeat);
        checkbox_week_7 = findViewById(R.id.checkbox_week_7);
        checkbox_week_1 = findViewById(R.id.checkbox_week_1);
        checkbox_week_2 = findViewById(R.id.checkbox_week_2);
        checkbox_week_3 = findViewById(R.id.checkbox_week_3);
        checkbox_week_4 = findViewById(R.id.checkbox_week_4);
        checkbox_week_5 = findViewById(R.id.checkbox_week_5);
        checkbox_week_6 = findViewById(R.id.checkbox_week_6);

        // Index order defines the bitmask: index 0 is checkbox_week_7, then checkbox_week_1 to
        // checkbox_week_6 at indexes 1 to 6.
        mCheckBoxList.add(checkbox_week_7);
        mCheckBoxList.add(checkbox_week_1);
        mCheckBoxList.add(checkbox_week_2);
        mCheckBoxList.add(checkbox_week_3);
        mCheckBoxList.add(checkbox_week_4);
        mCheckBoxList.add(checkbox_week_5);
        mCheckBoxList.add(checkbox_week_6);

        // Defaults to 0 when the extra is missing.
        modifyPosition = getIntent().getIntExtra("modifyPosition", 0);
        // Any exception in this block, such as an index outside the list, is dropped, and the
        // steps after the throwing line do not run.
        try {
            if (ActivityPlan.planTimes != null) {
                planTime = ActivityPlan.planTimes.get(modifyPosition);
                Log.d(TAG, "initViews: ------------   " + planTime.getDay_time());
                Log.d(TAG, "initViews: ------------   " + planTime.getWeekday());
                weekDay = planTime.getWeekday();
                dayTime = planTime.getDay_time();
                // dayTime must already be set here, because setLoopView derives the wheel
                // positions from it.
                setLoopView();


                // The toggle and icon follow the stored repeat value: 1 shows the pressed icon,
                // and any other value is treated as 0.
                if (planTime.getRepeat() == 1) {
                    plan_add_img_repeat.setImageResource(R.drawable.icon_black_pressed);
                    isChecked = false;
                    repeat = 1;
                } else {
                    plan_add_img_repeat.setImageResource(R.drawable.icon_black_no_press);
                    isChecked = true;
                    repeat = 0;
                }

                // Checks the boxes whose bits are set in the stored weekday mask.
                setWeeks(weekDay);
            }
        } catch (Exception e) {
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so device replies reach this screen's NetMessage.
        BridgeService.setMessageCallbackInterface(this);
    }

    @Override
    protected void setListeners() {
        plan_add_ll_back.setOnClickListener(this);
        plan_tv_save.setOnClickListener(this);
        plan_tv_cancel.setOnClickListener(this);
        plan_add_img_repeat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.plan_add_ll_back: {
                finish();
                break;
            }
            case R.id.plan_tv_save: {
                Log.e(TAG, "plan_tv_save");

                // A save without a day is refused before the old record is touched.
                if (getWeeks() < 1) {
                    RobotToast.getInsance().show(getResources().getString(R.string.tip_check_one));
                    return;
                }
                // The old record is deleted on the device and removed from the local list before
                // the count below.
                NativeCaller.UserDeletedeviceOrderRecord(AppCache.did, planTime.getOrderid());

                ActivityPlan.planTimes.remove(planTime);
                // Counted after the old entry is removed, so editing an entry in a full list of 16
                // passes with 15 left. If the check fails, the old record has already been deleted
                // and removed.
                if (ActivityPlan.planTimes.size() >= 16) {
                    RobotToast.getInsance().show(getResources().getString(R.string.plan_limit));
                    return;
                }
                // Minutes since midnight, e.g. 8:30 gives 8 * 60 + 30 = 510.
                minutes = currentHour * 60 + currentMinute;
                // A new order id is used rather than the deleted record's id.
                orderid = (int) (System.currentTimeMillis() / 1000);
                sentWeeks = getWeeks();
                sentRepeat = repeat;
                Log.d(TAG, "onClick: 添加预约  " + orderid + " repeat  " + repeat + "   minutes  " + minutes + "  adapter.getWeeks()" + getWeeks());
                boolean isRepeat = false;
                if (repeat == 1) {
                    isRepeat = true;
                }
                // Parameter order: device id, order id, the literal enable flag true, repeat as
                // true or false, minutes of day, weekday bitmask.
                List<String> list = NativeCallerImpl.getInstance().getListParams();
                list.add(AppCache.did + "");
                list.add(orderid + "");
                list.add("true");
                list.add(isRepeat + "");
                list.add(minutes + "");
                list.add(getWeeks() + "");
                NativeCallerImpl.getInstance().invokeNative(this, 3018, list);
                // One request at a time: a second tap before the reply would add the entry twice.
                plan_tv_save.setEnabled(false);
            }
            break;
            case R.id.plan_tv_cancel: {
                finish();
                break;
            }
            case R.id.plan_add_img_repeat: {
                Log.d(TAG, "plan_add_img_repeat repeat = " + repeat);
                // Each tap flips between repeating (repeat 1, pressed icon) and one-off (repeat 0,
                // unpressed icon).
                if (isChecked) {
                    isChecked = false;
                    plan_add_img_repeat.setImageResource(R.drawable.icon_black_pressed);
                    repeat = 1;

                } else {
                    isChecked = true;
                    plan_add_img_repeat.setImageResource(R.drawable.icon_black_no_press);
                    repeat = 0;
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void NetMessage(int type, int flags, String data, byte[] srcData, int length) {
        super.NetMessage(type, flags, data, srcData, length);
        // Handles only the request type that save sends; the list and view work runs in a Runnable
        // posted to the native caller's handler.
        if (type == 3018) {
            NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Only result 0 changes the list; otherwise the screen stays open and save
                    // usable again.
                    if (rsp != null && rsp.getResult() == 0) {

                        // The repeat and weekdays as sent, whatever the boxes show now.
                        PlanTime planTime = new PlanTime();
                        planTime.setDay_time(minutes);
                        planTime.setEnable(1);
                        planTime.setOrderid(orderid);
                        planTime.setRepeat(sentRepeat);
                        planTime.setWeekday(sentWeeks);

                        // Inserted at the edited entry's old index before sorting. Because
                        // Collections.sort is stable, that placement is kept among entries with
                        // the same day_time.
                        ActivityPlan.planTimes.add(modifyPosition,planTime);
                        Collections.sort(ActivityPlan.planTimes, new PlanTimeOrder());

                        // The whole sorted list is written under planTimeFile, so the stored copy
                        // matches the list in memory.
                        SerializUtil.serializ(ActivityPlan.planTimes, ActivityPlanModify.this, "planTimeFile");

                        // Stores the first enabled entry's time as HH:MM, e.g. 510 becomes 08:30,
                        // and writes an empty string for each disabled entry before it. The new
                        // entry is enabled, so a time is always found.
                        for (int i = 0; i < ActivityPlan.planTimes.size(); i++) {
                            if (ActivityPlan.planTimes.get(i).getEnable() == 1) {
                                int day_time = ActivityPlan.planTimes.get(i).getDay_time();
                                SharedPreferenceUtil.saveToCache(ActivityPlanModify.this, "cleanRobot", "firstPlan", String.format("%02d:%02d", day_time / 60, day_time % 60));
                                break;
                            } else {
                                SharedPreferenceUtil.saveToCache(ActivityPlanModify.this, "cleanRobot", "firstPlan", "");
                            }
                        }

                        finish();
                    } else {
                        plan_tv_save.setEnabled(true);
                    }
                }

            });
        }

    }

    /**
     * Fills the hour wheel with "0" to "23" and the minute wheel with "0" to "59", so a selected
     * index equals the hour or minute.
     */
    private void setLoopView() {
        loopView1 = findViewById(R.id.loopView1);
        loopView2 = findViewById(R.id.loopView2);


        List<String> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            list.add(i + "");
        }
        loopView1.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                Log.d(TAG, " setLoopView   Item " + index);
                currentHour = index;
            }
        });
        loopView1.setItems(list);


        // Splits minutes of day into hour and minute, e.g. dayTime 510 gives (510 - 30) / 60 = 8
        // and 510 % 60 = 30. These values are saved unchanged if the wheels are not moved.
        currentHour = (dayTime - dayTime % 60) / 60;
        Log.e(TAG, "setLoopView: " + currentHour);
        loopView1.setInitPosition(currentHour);
        loopView1.setTextSize(20);
        loopView1.setViewPadding(10, 0, 0, 10);


        List<String> list1 = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            list1.add(i + "");
        }
        loopView2.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                Log.d(TAG, "setLoopView   Item " + index);
                currentMinute = index;
            }
        });
        loopView2.setItems(list1);


        currentMinute = dayTime % 60;
        Log.e(TAG, "setLoopView: " + currentMinute);
        loopView2.setInitPosition(currentMinute);
        loopView2.setTextSize(20);
        loopView2.setViewPadding(10, 0, 0, 10);


    }

    /**
     * 动态设置ListView的高度
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // The height is the sum of each row measured without constraints plus one divider between
        // each pair of rows, e.g. three 40-pixel rows with 2-pixel dividers give 120 + 2 * 2 =
        // 124.
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            listItem.measure(0, 0);  // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
        // The margins go on the same params object that is applied next, so one setLayoutParams
        // call carries both the height and the margins.
        mlp.setMargins(10, 10, 10, 10);
        listView.setLayoutParams(params);
    }


    /**
     * 获取周几
     */
    private int getWeeks() {
        Log.e(TAG, "getWeeks: ssss  ");
        int weekDays = 0;
        for (int i = 0; i < mCheckBoxList.size(); i++) {
            if (mCheckBoxList.get(i).isChecked()) {
                // Bit i is set when the box at list index i is checked, e.g. checkbox_week_7 and
                // checkbox_week_2 give 1 | 4 = 5; the result ranges from 0 to 127.
                weekDays |= 1 << i;
            }
        }
        LogUtils.i(TAG, "weekDays : " + weekDays);
        return weekDays;
    }

    /**
     * 设置周几
     *
     * @param weekDays
     */
    private void setWeeks(int weekDays) {
        // A mask of 5 checks index 0 (checkbox_week_7) and index 2 (checkbox_week_2) and clears
        // the rest; bits above 6 are ignored.
        for (int i = 0; i < mCheckBoxList.size(); i++) {

            CheckBox checkBox = mCheckBoxList.get(i);
            boolean isChecked = ((1 << i) & weekDays) > 0;
            checkBox.setChecked(isChecked);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter = null;
        // Clears the loaded entry's values when the screen is destroyed.
        dayTime = 0;
        weekDay = 0;
        enable = 0;
    }
}
