/*
 * Shows a list of cleaning records passed in by the launching intent as a swipeable pager of map
 * images, with a row of page dots and text details for the record on screen. On start it reads the
 * list, builds the pager, then asks the native layer for each record's map image while a loading
 * dialog shows; a ten-second timer closes that dialog with a network toast if it is still open.
 * Images arrive through the binary callback and are stored by task id in a map shared with the
 * pager adapter, which is re-attached once enough have arrived. Deleting sends a request for the
 * shown record, and only a successful reply removes it locally and refreshes the pager, text and
 * dots.
 */
package com.welnorex.cleanrobot.ui.home2.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.HistoryInfo;
import com.welnorex.cleanrobot.bean.Response;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.home2.adapter.MapPagerAdapter;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.RobotDialog2;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActivityHistoryDetail extends BaseActivity {
    private static final String TAG = "ActivityHistoryDetail";
    private ImageView mDeleteImage;
    private TextView mTimeText;
    private TextView mAreaText;
    private TextView mCleanModeText;
    private TextView mPowerText;
    private MapPagerAdapter mPagerAdapter;
    /**
     * Records from the intent, in pager order, and handed to the adapter; null when the intent
     * carries none.
     */
    private ArrayList<HistoryInfo> mInfoList;
    private ArrayList<HistoryInfo> mCache;
    private List<ImageView> mPointImageList;
    private LinearLayout mPointLayout;
    /**
     * Record on screen, matched against list entries by task id to choose the selected dot, and
     * the one removed on a successful delete.
     */
    private HistoryInfo mCurrentInfo;
    private ViewPager mViewPager;
    /**
     * Index of mCurrentInfo in mInfoList, kept in step by page selection, by the delete dialog and
     * by deleteBitmap.
     */
    private int mCurrentPosition = 0;
    private Dialog mLoadingDialog;
    private TextView mCleanPowerText;
    /**
     * Decoded map images keyed by task id, filled from the binary callback and recycled in
     * onDestroy.
     */
    private HashMap<Long, Bitmap> mBitmapMap;
    private TextView mCleanMapText;
    private TextView mCleanPlanText;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_history_detial2);
        // getTitleString must run before initViewPager, since it is what fills mInfoList for the
        // adapter and the first page selection.
        setTitleName(getTitleString());
        mDeleteImage = findViewById(R.id.history_detail_delete_image);
        mViewPager = findViewById(R.id.history_detail_view_pager);
        mTimeText = findViewById(R.id.history_detail_time_text);
        mAreaText = findViewById(R.id.history_detail_area_text);
        mCleanModeText = findViewById(R.id.history_detail_clean_mode_text);
        mPowerText = findViewById(R.id.history_detail_power_text);
        mCleanPowerText = findViewById(R.id.history_clean_power_text);
        mPointLayout = findViewById(R.id.history_detail_point_layout);
        mCleanMapText = findViewById(R.id.history_detail_clean_map_text);
        mCleanPlanText = findViewById(R.id.history_detail_clean_plan_text);
        initViewPager();
        getHistoryInfo();
    }

    private String getTitleString() {
        Intent intent = getIntent();
        // A 判断 intent 为 null 或者 没有序列化对象时 操作
        if (intent == null) {
            return "";
        }
        // B 通过 intent 获取序列化对象
        mInfoList = intent.getParcelableArrayListExtra("InfoList");
        if (mInfoList == null) {
            return "";
        }
        LogUtils.d(TAG, "mInfoList.length = " + mInfoList.size());
        // Assumes a non-empty list, since get(0) throws on an empty one; the begin time is
        // multiplied by 1000 to give Date its milliseconds.
        long beginTime = mInfoList.get(0).getBeginTime();
        Date date = new Date(beginTime * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(date);
    }

    private void initViewPager() {
        mPointImageList = new ArrayList<>();
        mBitmapMap = new HashMap<>();
        mPagerAdapter = new MapPagerAdapter(this, mInfoList, mBitmapMap);
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps three pages on each side of the current one alive, so nearby maps are not rebuilt
        // while swiping.
        mViewPager.setOffscreenPageLimit(3);
        // A negative margin pulls neighbouring pages in so they overlap the current one by the
        // dimension's size.
        mViewPager.setPageMargin(-this.getResources().getDimensionPixelSize(R.dimen.device_page_margin));
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // Null when the intent had no list; the text and dots then stay empty.
                if (mInfoList != null) {
                    mCurrentInfo = mInfoList.get(position);
                    mCurrentPosition = position;
                    if (mCurrentInfo != null) {
                        updateTextView(mCurrentInfo);
                        updatePointLayout();
                    }
                }
            }

            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {

            }
        };
        mViewPager.addOnPageChangeListener(pageChangeListener);
        // The pager reports no selection for its initial page, so the first record's text and dots
        // are filled by hand.
        pageChangeListener.onPageSelected(0);
    }

    /**
     * 重新计算数据 和 更新UI点
     */
    public void updatePointLayout() {
        // 1 设置页面显示的UI点
        mPointLayout.removeAllViews();
        mPointImageList.clear();
        // Rebuilds one dot per record on every call rather than restyling, so the count follows
        // deletions; e.g. three records with the second shown give unselected, selected,
        // unselected.
        int size = mInfoList.size();
        // 2 遍历 添加背景色
        for (int i = 0; i < size; i++) {
            ImageView point = new ImageView(this);
            final int pointSize = this.getResources().getDimensionPixelSize(
                    R.dimen.device_list_point_size);
            final int pointMargin = this.getResources().getDimensionPixelSize(
                    R.dimen.device_list_layout_margin);
            LinearLayout.LayoutParams pointLP;
            // 添加一个新的 点
            if (mCurrentInfo.getTaskId() == mInfoList.get(i).getTaskId()) {
                point.setLayoutParams(new ViewGroup.LayoutParams(pointSize, pointSize));
                point.setBackgroundResource(R.drawable.shape_tip_selected);
                pointLP = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(pointSize, pointSize));
            } else {
                point.setLayoutParams(new ViewGroup.LayoutParams(pointSize, pointSize));
                point.setBackgroundResource(R.drawable.shape_tip_no_selected);
                pointLP = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(pointSize, pointSize));
            }
            mPointImageList.add(point);
            pointLP.leftMargin = pointMargin;
            pointLP.rightMargin = pointMargin;
            mPointLayout.addView(point, pointLP);
            LogUtils.i(TAG, "updatePointLayout addView : " + point);
        }
    }

    private void getHistoryInfo() {
        showTimeOutLoadingDialog();
        // The timeout runs on the native caller's handler and acts only if the dialog is still
        // showing after ten seconds.
        NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
            public void run() {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    dismissLoadingDialog();
                    RobotToast.getInsance()
                            .show(getResources().getString(R.string.please_check_net));
                }
            }
        }, 10 * 1000);
        // The timer is already posted, so with no records the dialog closes only by this timeout
        // or in onDestroy.
        if (mInfoList == null || mInfoList.isEmpty())
            return;
        for (HistoryInfo info : mInfoList) {
            // The id is narrowed to int for the native call; each request's reply comes back later
            // through NetJsonBinayMessage.
            int taskId = (int) info.getTaskId();
            LogUtils.d(TAG, "get History Map -> taskId : " + taskId);
            NativeCaller.GetdeviceCleanRecordImage(taskId);
        }
    }

    @Override
    protected void setListeners() {
        mDeleteImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.history_detail_delete_image:
                showDeleteDialog();
                break;
        }
    }

    @Override
    public void NetJsonMessage(int Msgid, String jsonrsp) {
        super.NetJsonMessage(Msgid, jsonrsp);
        // Stops when the inherited rsp is null.
        if (rsp == null) {
            return;
        }
        // 删除 历史记录 通知
        if (Msgid == 3006) {
            if (rsp.getResult() == 0) {
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        deleteBitmap();
                    }
                });
            }
        }
    }

    @Override
    public void NetJsonBinayMessage(int msgId, String jsonRsp, byte[] buffer, int length) {
        super.NetJsonBinayMessage(msgId, jsonRsp, buffer, length);
        // Any failure in parsing the reply or reading its task id is logged by the catch below,
        // and that image is skipped.
        try {
            Gson gson = new Gson();
            Response response = gson.fromJson(jsonRsp, Response.class);
            // Only the first length bytes of the buffer are decoded; if they cannot be decoded the
            // null bitmap is still stored under its task id.
            final Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, length);
            final long taskId = response.getInfo().get("taskid").getAsInt();
            LogUtils.i(TAG, "NetJsonBinaryMessage -> taskId : " + taskId + ", length : " + length);
            // The map and the list are the pager's and a delete's too, so they are used on the UI
            // thread only.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    mBitmapMap.put(Long.valueOf(taskId), bitmap);
                    // Counts distinct task ids received; with four records the dialog closes and
                    // the adapter is re-attached from the third image on, and again for each later
                    // one.
                    if (mBitmapMap.size() >= mInfoList.size() - 1) {
                        dismissLoadingDialog();
                        if (mBitmapMap != null && mInfoList != null && mPagerAdapter != null) {
                            // Setting the same adapter again makes the pager rebuild its pages so
                            // they draw the images now in the map.
                            mViewPager.setAdapter(mPagerAdapter);
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "get Map Exception", e);
        }
    }

    private void deleteBitmap() {
        try {
            // The image is dropped with its record so the map keeps no entry for a task that is
            // gone.
            mBitmapMap.remove(Long.valueOf(mCurrentInfo.getTaskId()));
            mInfoList.remove(mCurrentInfo);
            // Removing the only remaining record closes the screen.
            if (mInfoList.isEmpty()) {
                finish();
                return;
            }
            // Deleting the last page leaves the index one past the end; e.g. with three records,
            // deleting index 2 leaves size 2, so the index steps back to 1. Otherwise the next
            // record slides into the same index.
            if (mCurrentPosition == mInfoList.size()) {
                mCurrentPosition--;
            }
            // Re-attaching the adapter rebuilds the pages from the shortened list before the pager
            // moves to the kept index.
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setCurrentItem(mCurrentPosition);
            // Staying on the first page reports no page selection, so the record and the dots
            // are brought up to date here.
            mCurrentInfo = mInfoList.get(mCurrentPosition);
            updateTextView(mCurrentInfo);
            updatePointLayout();
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteBitmap Exception", e);
        }
    }

    private void updateTextView(HistoryInfo info) {
        // 1 设置历史 基本信息
        double area = info.getTotalArea();
        // Area comes in hundredths; e.g. 1234 becomes 12.34 and 5 becomes 0.05, always with two
        // decimals.
        area *= 0.01;
        DecimalFormat df = new DecimalFormat("#0.00");
        String allArea = df.format(area);
        // The time field shows the clean rate value as is, unformatted.
        mTimeText.setText(String.valueOf(info.getCleanRate()));
        mAreaText.setText(allArea);
        mCleanModeText.setText(getCleanMode(info));
        mPowerText.setText(getPower(info));
        String mapName = info.getMapName();
        mCleanMapText.setText(mapName);
        String planName = info.getPlanName();
        mCleanPlanText.setText(planName);
    }

    private String getCleanMode(HistoryInfo info) {
        String cleanMode = "";
        // Type 1 joins two labels with a comma, types 3 and 5 share one label, and every type not
        // listed, such as 0 or 2, falls to the last branch.
        if (1 == info.getCleanType()) {
            cleanMode = getString(R.string.history_clean_mode_plan);
            cleanMode = cleanMode + "," + getString(R.string.home_mode_auto);
        } else if (3 == info.getCleanType()) {
            cleanMode = getString(R.string.home_mode_spot);
        } else if (4 == info.getCleanType()) {
            cleanMode = getString(R.string.history_reservation_failure_low_power);
        } else if (5 == info.getCleanType()) {
            cleanMode = getString(R.string.home_mode_spot);
        } else if (6 == info.getCleanType()) {
            cleanMode = getString(R.string.home_mode_spiral);
        } else if (7 == info.getCleanType()) {
            cleanMode = getString(R.string.home_mode_edge);
        } else if (8 == info.getCleanType()) {
            cleanMode = getString(R.string.home_mode_scrubbing);
        } else if (9 == info.getCleanType()) {
            cleanMode = getString(R.string.home_mode_area);
        } else {
            cleanMode = getString(R.string.home_mode_auto);
        }
        return cleanMode;
    }

    private String getPower(HistoryInfo info) {
        String power = "";
        int ecoMode = info.getEcoMode();
        // Values under 10 pick the power label and a suction level, 10 and above the water label
        // and a water level; either way mCleanPowerText is relabelled here as a side effect.
        if (ecoMode < 10) {
            mCleanPowerText.setText(getString(R.string.history_clean_power));
            // 强 0 eco 2 其余为标准
            if (ecoMode == 0) {
                power = getString(R.string.home_mode_turbo);
            } else if (2 == ecoMode) {
                power = getString(R.string.home_mode_eco);
            } else {
                power = getString(R.string.home_mode_normal);
            }
        } else {
            mCleanPowerText.setText(getString(R.string.history_water_power));
            // Water values other than 11, 12 and 13 leave the level empty.
            if (11 == ecoMode) {
                power = getString(R.string.home_mode_water_low);
            } else if (12 == ecoMode) {
                power = getString(R.string.home_mode_water_medium);
            } else if (13 == ecoMode) {
                power = getString(R.string.home_mode_water_high);
            }
        }
        // The repeat suffix is appended with no separator, even to an empty level.
        if (1 == info.getRepeatClean()) {
            power += getString(R.string.history_clean_twice);
        }
        return power;
    }

    private void showDeleteDialog() {
        new RobotDialog2(this).builder().setTitle(getString(R.string.notice)).setCancelable(true)
                .setMessage(getString(R.string.history_sure_delete)).setPositiveButton(
                        getResources().getString(R.string.ensure), new View.OnClickListener() {
                            public void onClick(View v) {
                                // The page is read when the user confirms, not when the dialog
                                // opened.
                                mCurrentPosition = mViewPager.getCurrentItem();
                                mCurrentInfo = mInfoList.get(mCurrentPosition);
                                LogUtils.d(TAG, "delete taskId : " + mCurrentInfo.getTaskId());
                                List<String> params =
                                        NativeCallerImpl.getInstance().getListParams();
                                params.add("TaskId");
                                // Params are added as the name followed by its value, with the
                                // task id narrowed to int as in getHistoryInfo.
                                params.add((int) mCurrentInfo.getTaskId() + "");
                                // 执行 删除功能
                                NativeCallerImpl.getInstance().invokeNative(
                                        ActivityHistoryDetail.this,
                                        3006, params);
                                // OK is set when the request goes out, not when the reply confirms
                                // the delete.
                                setResult(Activity.RESULT_OK);
                            }
                        }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    @Override
    protected void onDestroy() {
        // 销毁 Dialog
        dismissLoadingDialog();
        // Recycles each decoded image, skipping nulls from failed decodes and ones already
        // recycled.
        for (Bitmap bitmap : mBitmapMap.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        super.onDestroy();
    }
}
