/*
 * Lets the user build one new cleaning-plan entry from two wheels (hour and minute), seven weekday
 * check boxes and a repeat toggle, and sends it to the device as request type 3018. Save stores
 * the chosen minutes of day, a time-based order id, the weekday bitmask and the repeat flag in
 * fields, because the reply arrives later through NetMessage, which onResume registers. Only a
 * reply with result 0 adds the entry to the shared ActivityPlan.planTimes list. It then re-sorts
 * and serializes that list, refreshes the cached first-plan time and closes the screen.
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
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.weidongjian.meitu.wheelviewdemo.view.LoopView;
import com.weidongjian.meitu.wheelviewdemo.view.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ActivityPlanAdd extends BaseActivity {
    private static final String TAG = "Robot/" + ActivityPlanAdd.class.getSimpleName();
    private ListView listView;
    private PlanAddAdapter adapter;
    private TextView plan_tv_save, plan_tv_cancel;
    private LoopView loopView1, loopView2;
    /**
     * Hour 0 to 23 and minute 0 to 59 shown on the wheels. They are seeded from the clock in
     * initViews, updated by the wheel listeners and combined into minutes on save.
     */
    private int currentHour, currentMinute;
    private ImageView plan_add_img_repeat;
    /**
     * 1 when the entry repeats and 0 when it does not; it is sent as the text true or false and
     * stored on the new entry unchanged.
     */
    private int repeat = 1;
    /**
     * Runs opposite to repeat: false while repeat is 1, true while repeat is 0.
     */
    private boolean isChecked = false;
    private CheckBox checkbox_week_1, checkbox_week_2, checkbox_week_3, checkbox_week_4;
    private CheckBox checkbox_week_5, checkbox_week_6, checkbox_week_7;
    /**
     * Weekday boxes in bit order: index 0 is checkbox_week_7 and indexes 1 to 6 are
     * checkbox_week_1 to checkbox_week_6, so this order defines the weekday bitmask.
     */
    private ArrayList<CheckBox> mCheckBoxList = new ArrayList<>();
    private LinearLayout plan_add_ll_back;

    /**
     * Captured at save time and read again when the 3018 reply arrives, so the stored entry
     * matches what was sent even if the controls change in between.
     */
    private int minutes, orderid, sentWeeks, sentRepeat;
    private int itemCount;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_plan_add);
        init();

        // The wheels start at the current time; currentHour and currentMinute must be set before
        // setLoopView, which uses them as the initial positions.
        Calendar calendar = Calendar.getInstance();
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);
        setLoopView();

        itemCount = getIntent().getIntExtra("itemCount", 0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so device replies are delivered to this screen's NetMessage.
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

                // Refused when the shared list already holds 16 or more entries, before anything
                // is sent.
                if (ActivityPlan.planTimes.size() >= 16) {
                    RobotToast.getInsance().show(getResources().getString(R.string.plan_limit));
                    return;
                }
                // A bitmask of 0 means no weekday box is checked.
                if (getWeeks() < 1) {
                    RobotToast.getInsance().show(getResources().getString(R.string.tip_check_one));
                    return;
                }
                // Minutes since midnight, e.g. 8:30 gives 8 * 60 + 30 = 510.
                minutes = currentHour * 60 + currentMinute;
                // Seconds since the epoch, narrowed to int, become the order id of the new entry.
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
        // Only replies of the request type that save sends are handled here. The list and view
        // work runs in a Runnable posted to the native caller's handler.
        if (type == 3018) {
            NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // rsp is read from the base class. Any other result leaves the screen open, the
                    // list unchanged and save usable again.
                    if (rsp != null && rsp.getResult() == 0) {

                        // Built from the minutes, order id, repeat and weekdays captured at save
                        // time, as sent. New entries are always enabled.
                        PlanTime planTime = new PlanTime();
                        planTime.setDay_time(minutes);
                        planTime.setEnable(1);
                        planTime.setOrderid(orderid);
                        planTime.setRepeat(sentRepeat);
                        planTime.setWeekday(sentWeeks);

                        // The entry is appended and then sorted by day_time with PlanTimeOrder.
                        // Collections.sort is stable, so a new entry with the same minute as an
                        // existing one ends up after it.
                        ActivityPlan.planTimes.add(planTime);
                        Collections.sort(ActivityPlan.planTimes, new PlanTimeOrder());
                        //   信息序列化
                        SerializUtil.serializ(ActivityPlan.planTimes, ActivityPlanAdd.this, "planTimeFile");

                        // Stores the time of the first enabled entry in the sorted list as HH:MM,
                        // e.g. 510 becomes 08:30. Each disabled entry before it writes an empty
                        // string first. The new entry is enabled, so the loop always reaches a
                        // time.
                        for (int i = 0; i < ActivityPlan.planTimes.size(); i++) {
                            if (ActivityPlan.planTimes.get(i).getEnable() == 1) {
                                int day_time = ActivityPlan.planTimes.get(i).getDay_time();
                                SharedPreferenceUtil.saveToCache(ActivityPlanAdd.this, "cleanRobot", "firstPlan", String.format("%02d:%02d", day_time / 60, day_time % 60));
                                break;
                            } else {
                                SharedPreferenceUtil.saveToCache(ActivityPlanAdd.this, "cleanRobot", "firstPlan", "");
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
     * index equals the hour or minute itself.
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
                Log.d("debug", "Item " + index);
                currentHour = index;
            }
        });
        loopView1.setItems(list);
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
                Log.d("debug", "Item " + index);
                currentMinute = index;

            }
        });
        loopView2.setItems(list1);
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
     * Finds the views and fills mCheckBoxList; getWeeks and setWeeks rely on this list being
     * filled first.
     */
    private void init() {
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

        mCheckBoxList.add(checkbox_week_7);
        mCheckBoxList.add(checkbox_week_1);
        mCheckBoxList.add(checkbox_week_2);
        mCheckBoxList.add(checkbox_week_3);
        mCheckBoxList.add(checkbox_week_4);
        mCheckBoxList.add(checkbox_week_5);
        mCheckBoxList.add(checkbox_week_6);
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
                // checkbox_week_2 checked give 1 | 4 = 5; the result ranges from 0 to 127.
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
        // Reverse of getWeeks: box i is checked exactly when bit i is set, and bits above 6 are
        // ignored.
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
        isChecked = true;
    }

}
