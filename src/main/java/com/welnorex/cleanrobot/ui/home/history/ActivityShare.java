/*
 * Shows one day's cleaning records as a swipeable strip of map images, with details for the
 * selected record, and lets the user delete a record. initViews reads the records from the intent,
 * opens a loading dialog and asks the bridge for one map image per task. NetMessage collects the
 * image replies (flags 2) into mapBitmaps, keyed by task id, and hands them to the adapter once
 * nearly all have arrived. Selecting a page updates currentInfo, currentPosition and the text
 * fields. A confirmed delete sends command 3006; a successful reply drops the record from the
 * stored cache, the bitmap map and the list, broadcasts its id, and then either reselects a page
 * or finishes.
 */
package com.welnorex.cleanrobot.ui.home.history;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.adapters.SharePagerAdapter;
import com.welnorex.cleanrobot.bean.HistoryMapInfo;
import com.welnorex.cleanrobot.bean.Response;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.MyDialog;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.views.MyTransformation;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ActivityShare extends BaseActivity{
    /**
     * Action of the broadcast sent after a successful delete; the deleted task id travels under
     * the extra "data".
     */
    public final static String action = "robotclean.broadcast.action";
    private final static String TAG = "Robot/" + ActivityShare.class.getSimpleName();
    private ViewPager history_viewPager;
    private TextView share_time, share_area, share_share;
    private LinearLayout ll_back;
    private TextView share_tv_title;//地图上面 时间
    private RelativeLayout share_map,history_share_img_delete;
    private String title;
    private TextView share_preference, share_clean_mode_tv;

    private SharePagerAdapter adapter = null;
    private int pagerWidth;//viewpager段落的宽度
    /**
     * Record behind the selected page; a delete reply acts on it, so it must match currentPosition
     * when command 3006 is sent.
     */
    private HistoryMapInfo currentInfo = null;
    private ArrayList<HistoryMapInfo> listInfo = null;
    private Dialog progressDialog;// a loading
    /** Filled on the bridge's thread, read on the UI thread: every use holds its lock. */
    private final HashMap<Long, Bitmap> mapBitmaps = new HashMap<Long, Bitmap>();

    /**
     * Key for image replies that carry no bytes: -1, then -2 and so on, so each empty reply still
     * gets its own entry in mapBitmaps.
     */
    private int mTaskid = -1;
    /**
     * Index of the selected page, read again after a delete to choose which page to show next.
     */
    private int currentPosition;
    private MyDialog myDialog = null;

    /**
     * The first record in "listDay" must exist, because its beginTime sets the title; beginTime is
     * in seconds, hence the multiplication by 1000 for Date.
     */
    @Override
    protected void initViews() {
        // Registers before any request goes out, so that NetMessage receives the image replies and
        // the delete reply.
        BridgeService.setMessageCallbackInterface(this);
        listInfo = this.getIntent().getParcelableArrayListExtra("listDay");
        Log.d(TAG, "listInfo " + listInfo.toString() + " listInfo.length = " + listInfo.size());

        long beginTime = listInfo.get(0).getBeginTime();
        Date date = new Date(beginTime * 1000);
        SimpleDateFormat sfd = new SimpleDateFormat("MM-dd");
        title = sfd.format(date);

        // Runs before setContentView; the views it needs are touched only later, from posted
        // runnables and from the replies.
        getHistoryInfo();
        setContentView(R.layout.activity_share);
        initViewPager();
    }

    @Override
    protected void setListeners() {
        ll_back.setOnClickListener(this);
        history_share_img_delete.setOnClickListener(this);
        // Touches on share_map are passed to the pager, so swipes outside the pager's narrowed
        // width still turn pages.
        share_map.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return history_viewPager.dispatchTouchEvent(event);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.history_share_img_delete:
                showDeleteDialog();
                break;
        }
    }

    /**
     * Handles two kinds of bridge reply: the delete result (type 3006, flags 0) and the map images
     * (flags 2). Both are read only after the base class has seen the message.
     */
    @Override
    public void NetMessage(int type, int flags, String data, byte[] srcData, int length) {
        super.NetMessage(type, flags, data, srcData, length);
        if (flags == 0 && type == 3006) {
            // rsp is the inherited response field; a result of 0 is taken as a successful delete.
            if (rsp != null && rsp.getResult() == 0) {
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            // The stored history list is read from "historyMap" once and kept in
                            // cache for later deletes.
                            if (ActivityShare.this.cache == null) {
                                ActivityShare.this.cache = (ArrayList<HistoryMapInfo>) SerializUtil.derializObject(ActivityShare.this,
                                        "historyMap");
                            }
                            if (ActivityShare.this.cache != null) {
                                for (HistoryMapInfo info : ActivityShare.this.cache) {
                                    if (ActivityShare.this.currentInfo.getTaskId() == info.getTaskId()) {
                                        // The break right after remove is required, because taking
                                        // another step of the for-each after an ArrayList removal
                                        // throws ConcurrentModificationException.
                                        ActivityShare.this.cache.remove(info);
                                        SerializUtil.serializ(ActivityShare.this.cache, ActivityShare.this, "historyMap");
                                        break;
                                    }
                                }
                            }
                            Intent intent = new Intent(action);
                            intent.putExtra("data", ActivityShare.this.currentInfo.getTaskId());
                            ActivityShare.this.sendBroadcast(intent);
                            synchronized (mapBitmaps) { mapBitmaps.remove(ActivityShare.this.currentInfo.getTaskId()); }
                            listInfo.remove(currentInfo);
                            // When the last record is gone there is no page left to show, so the
                            // screen closes.
                            if (listInfo.isEmpty()) {
                                finish();
                                return;
                            }
                            // Setting the adapter again rebuilds the pages without the deleted
                            // record.
                            synchronized (mapBitmaps) { adapter.setData(mapBitmaps, listInfo); }
                            history_viewPager.setAdapter(adapter);

                            // Clamps the selection when the deleted page was the last one.
                            // Example: with 3 records and position 2 deleted, the size becomes 2
                            // and equals currentPosition, so page 1 is shown.
                            if (currentPosition == listInfo.size()) {
                                history_viewPager.setCurrentItem(currentPosition - 1);
                                changeShareUi(listInfo.get(currentPosition - 1));
                            } else {
                                history_viewPager.setCurrentItem(currentPosition);
                                changeShareUi(listInfo.get(currentPosition));
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "delete Exception", e);
                        }
                    }
                });

            }
        }

        // Parsed for every message, but used only for image replies that have bytes.
        Response response = new Gson().fromJson(data, Response.class);
        if (flags == 2) {//获取设备清洁地图图像
            try {
                Log.d(TAG, " mapBitmaps 地图  image   length = " + length + "  , srcData " + srcData.length);
                // A zero length decodes to a null bitmap; it is still stored, so that the count
                // below includes that reply.
                Bitmap bitmap = BitmapFactory.decodeByteArray(srcData, 0, length);
                int taskid = -1;
                // A reply with bytes names its task in the JSON "taskid"; an empty reply gets the
                // next negative placeholder key instead.
                if (0 != length) {
                    taskid = response.getInfo().get("taskid").getAsInt();
                } else {
                    taskid = mTaskid;
                    mTaskid--;
                }
                synchronized (mapBitmaps) { mapBitmaps.put((long) taskid, bitmap); }
                Log.d(TAG, "mapBitmaps.SIZE = " + mapBitmaps.size() + " taskid = " + taskid + "  listInfo.size() - 1  " + (listInfo.size() - 1));
                // Fires once the count reaches one less than the number of records, and again on
                // every later reply. Example: with 4 records, the third image dismisses the dialog
                // and fills the adapter.
                if (mapBitmaps.size() >= listInfo.size() - 1) {

                    // Dialog and pager changes must run on the UI thread, not on the thread that
                    // delivers the bridge reply.
                    ActivityShare.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (null != progressDialog) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            // adapter is null after onDestroy, so a reply that arrives late does
                            // not touch the released views.
                            if (null != mapBitmaps && listInfo != null && adapter != null) {
                                Log.d(TAG, "run: setData  setData ---------------------");
                                synchronized (mapBitmaps) { adapter.setData(mapBitmaps, listInfo); }
                                history_viewPager.setAdapter(adapter);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "SHENME QINGKUANG ");
            }

        }
    }

    /**
     * 获取历史清洁记录
     */
    private void getHistoryInfo() {
        showDialog();
        // Timeout of 8 seconds: if the loading dialog is still up by then, no reply has closed it,
        // so the user is told to check the network and the dialog is closed.
        NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (null != progressDialog && progressDialog.isShowing()) {
                    RobotToast.getInsance().show(ActivityShare.this.getResources().getString(R.string.please_check_net));
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }, 8000);
        if (listInfo != null && !listInfo.isEmpty()) {
            for (HistoryMapInfo info : listInfo) {
                Log.d(TAG, "invoke GetHistoryMapData获取历史记录地图 taskId =  ");
                // One image request per record; each reply comes back through NetMessage with
                // flags 2.
                NativeCaller.GetdeviceCleanRecordImage((int) info.getTaskId());
            }
        }

    }

    /**
     * Keeps currentInfo and currentPosition in step with the visible page and refreshes the detail
     * text.
     */
    final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (listInfo != null) {
                currentInfo = listInfo.get(position);
                currentPosition = position;
                if (currentInfo != null) {
                    changeShareUi(currentInfo);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {

        // Views must be bound here, after setContentView and before the pager is configured.
        findView();
        if (adapter == null)
            adapter = new SharePagerAdapter(this);
        // Keeps up to three pages on each side of the current page alive, so neighbouring maps
        // stay drawn while the user swipes.
        history_viewPager.setOffscreenPageLimit(3);
        // The pager takes 3.3/5 of the screen width. Example: 1080 px gives 712 px after
        // truncation.
        pagerWidth = (int) (getResources().getDisplayMetrics().widthPixels * 3.3f / 5);
        ViewGroup.LayoutParams layoutParams = history_viewPager.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(pagerWidth, ViewGroup.LayoutParams.FILL_PARENT);
        } else {
            layoutParams.width = pagerWidth;
        }
        history_viewPager.setLayoutParams(layoutParams);
        // A small negative margin, scaled from 5 px at a width of 1080, makes the pages overlap
        // slightly. Example: 720 px gives -3.
        history_viewPager.setPageMargin(-Math.round(
                getResources().getDisplayMetrics().widthPixels * 5f / 1080));
        history_viewPager.setPageTransformer(true, new MyTransformation());
        history_viewPager.setAdapter(adapter);
        history_viewPager.addOnPageChangeListener(onPageChangeListener);
        // Called by hand, because the listener is not fired for the page shown at start, and the
        // details of record 0 still need to be filled in.
        onPageChangeListener.onPageSelected(0);
    }

    /**
     * 更新分享界面的清洁详细信息
     *
     * @param currentInfo
     */
    private void changeShareUi(HistoryMapInfo currentInfo) {
        // share_time is filled with the clean rate of the record.
        share_time.setText("" + currentInfo.getCleanRate());
        int totalArea = currentInfo.getTotalArea();
        // totalArea is held in hundredths. Example: 2534 gives "25.34".
        String s = new DecimalFormat("#.00").format(totalArea * 0.01);
        // "#.00" drops a leading zero, so 45 formats as ".45" and is shown as "0.45", and 0 is
        // shown as "0.00".
        if (totalArea < 100) {
            share_area.setText("0" + s);
        } else {
            share_area.setText(s);
        }

        // Maps the clean type to a label: 1 gives plan plus auto; 3 and 5 give navigation; 4 gives
        // the low-power failure text; 6 to 9 have their own labels; any other value falls back to
        // auto.
        String purpose = 1 == currentInfo.getCleanType() ? getString(R.string.clean_model_plan) + "," +
                getString(R.string.clean_auto) : 3 == currentInfo.getCleanType() ? getString(R.string.clean_navigation) : 4 == currentInfo.getCleanType() ? getString(R.string.reservation_failure_low_power)
                : 5 == currentInfo.getCleanType() ? getString(R.string.clean_navigation) : 6 == currentInfo.getCleanType() ? getString(R.string.puntual) : 7 == currentInfo.getCleanType() ? getString(R.string.corners) :
                8 == currentInfo.getCleanType() ? getString(R.string.mopping) : 9 == currentInfo.getCleanType() ? getString(R.string.area_clean) : getString(R.string.clean_auto);

        share_clean_mode_tv.setText(purpose);

        String ecomode, preference;
        // Eco mode 0 means powerful and 2 means eco; every other value is shown as normal.
        if (currentInfo.getEcoMode() == 0) {
            ecomode = getResources().getString(R.string.powerful);
        } else if (2 == currentInfo.getEcoMode()) {
            ecomode = getResources().getString(R.string.eco);
        } else {
            ecomode = getResources().getString(R.string.normal);
        }

        // A repeat-clean value of 1 adds the second-pass text after the power label.
        preference = 1 == currentInfo.getRepeatClean() ?
                ecomode + getResources().getString(R.string.clean_two) :
                ecomode;

        share_preference.setText(preference);
    }

    /**
     * 控件绑定
     */
    private void findView() {
        history_viewPager = findViewById(R.id.share_viewPager);
        share_map = findViewById(R.id.share_map);
        share_tv_title = findViewById(R.id.share_tv_title);
        // title was computed in initViews before the layout existed, so it is applied as soon as
        // the view is found.
        share_tv_title.setText(title);
        share_time = findViewById(R.id.share_time);
        share_area = findViewById(R.id.share_area);
        share_share = findViewById(R.id.share_share);
        ll_back = findViewById(R.id.ll_back);
        share_preference = findViewById(R.id.share_preference);
        share_clean_mode_tv = findViewById(R.id.share_clean_mode_tv);
        history_share_img_delete = findViewById(R.id.history_share_img_delete);
    }

    /**
     * Posted to the NativeCallerImpl handler; any dialog already open is closed first, so only one
     * is shown.
     */
    private void showDialog() {
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "processThread ---- 222");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                Log.d(TAG, "processThread ---- 111");
                progressDialog = new Dialog(ActivityShare.this, R.style.CustomProgressDialog);
                View loadView = LayoutInflater.from(ActivityShare.this)
                        .inflate(R.layout.loading, null);
                ImageView loadingImage = loadView
                        .findViewById(R.id.img);
                // 加载动画
                Animation loadingAnimation = AnimationUtils.loadAnimation(
                        ActivityShare.this, R.anim.loading_anim);
                // 使用ImageView显示动画
                loadingImage.startAnimation(loadingAnimation);
                progressDialog.setContentView(loadView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                // Not cancelable, so only the timeout, the image replies or onDestroy close it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });

    }

    /**
     * Copy of the stored history list, loaded on the first successful delete and kept for the
     * following ones.
     */
    ArrayList<HistoryMapInfo> cache = null;

    /**
     * The MyDialog instance is reused; each call sets its text and both buttons again before
     * showing it.
     */
    private void showDeleteDialog() {
        if (null == myDialog) {
            myDialog = new MyDialog(this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.sure_delete_clean_record), true);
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

                // Reads the page from the pager at confirm time, so the delete acts on what is on
                // screen, and the reply handler later reads the same currentPosition.
                currentPosition = history_viewPager.getCurrentItem();
                Log.e(TAG, "onClick:-----------------------  " + listInfo.get(currentPosition).getTaskId() + "  , " + Integer.parseInt(String.valueOf(currentInfo.getTaskId())) + "  , " + (int) currentInfo.getTaskId());
                currentInfo = listInfo.get(currentPosition);
                ArrayList<String> array = NativeCallerImpl.getInstance().getListParams();
                array.add("TaskId");
                array.add((int) currentInfo.getTaskId() + "");
                // Sends the delete as command 3006 with the parameters TaskId and the id; the
                // result comes back through NetMessage.
                NativeCallerImpl.getInstance().invokeNative(ActivityShare.this, 3006, array);

            }
        });
        myDialog.show();
    }

    @Override
    protected void onDestroy() {

        // Recycles every stored map under the lock and empties the map, so the pager cannot be
        // handed recycled bitmaps afterwards.
        synchronized (mapBitmaps) {
            for (Bitmap bitmap : mapBitmaps.values()) {
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            mapBitmaps.clear();
        }
        super.onDestroy();

        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (null != myDialog) {
            myDialog.dismiss();
            myDialog = null;
        }

        // Clearing the adapter makes the UI runnable of any later image reply skip setData.
        adapter = null;
    }
}
