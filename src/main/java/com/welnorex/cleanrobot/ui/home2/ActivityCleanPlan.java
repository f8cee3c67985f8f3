/*
 * Runs a multi-step map editing screen: the user names a map, may merge or split rooms on the
 * drawn map, names rooms, and the result goes out through NativeCaller. mMode holds the current
 * step (20 name entry, 22 merge, 23 split, 24 room naming), and each toXxxView method rewrites the
 * shared buttons, texts and map clean mode to match it. Taps and room selections reported by the
 * RobotMapApi listener feed setRoomSelect, mergeRoom and drawSplitLine, which build byte payloads
 * and set mSaveMergeData or mSaveSplitData before sending. Replies arrive in NetJsonMessage and
 * NetBinaryMessage, where those flags decide whether new map data is parsed and the pending state
 * cleared. The name checks in every step share isMapNameExists, which reads the cached map list
 * loaded in initMap.
 */
package com.welnorex.cleanrobot.ui.home2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivevo.utils.LogUtils;
import com.caldabex.bean.AreaByteInfo;
import com.caldabex.bean.CleanPlanInfo;
import com.caldabex.bean.MapHeadInfo;
import com.caldabex.bean.MemoryMap;
import com.caldabex.common.RobotMapApi;
import com.caldabex.glview.GlobalView;
import com.caldabex.utils.MapUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.ByteUtils;
import com.welnorex.cleanrobot.bean.MemoryMapListCache;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.ui.home2.adapter.RoomListAdapter;
import com.welnorex.cleanrobot.utils.CacheMemoryMapUtil;
import com.welnorex.cleanrobot.utils.CustomRoomDialog;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.RobotDialog2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * <P>概述：清扫规划</P>
 */
public class ActivityCleanPlan extends BaseActivity {

    private static final String TAG = "Robot/" + ActivityCleanPlan.class.getSimpleName();
    public static final int MODE_MAP_EDIT = 1;
    public static final int MODE_PLAN_EDIT = 2;
    public static final int CLEAN_MODE_PLAN_EDIT = 25;
    /**
     * Passed to setCurrentCleanMode when a wall is added and when the plan room step opens.
     */
    public static final int CLEAN_MODE_PLAN_SELECT = 26;

    // 不同的操作模式
    private int mMode = 20;
    /**
     * Rewritten from the edit box at each validation step; toRoomNameView trims it while the other
     * steps keep the text as typed.
     */
    private String mMapName;
    /**
     * Lets isMapNameExists skip the map being edited, so a map may keep its own name; it is 0 when
     * the intent has no map_id.
     */
    private int mCurrentMapId;
    private String mPlanName = "new plan";
    /**
     * Stays -1 only until initData, which replaces any value of 0 or less with
     * MapUtils.getRandomId().
     */
    private int mPlanId = -1;

    private FrameLayout mPlanMapLayout;
    private RobotMapApi mRobotMapApi;
    private EditText mNameEdit;
    private ImageView mDeleteImage;
    private TextView mNextText;
    private RelativeLayout mNameEditLayout;
    private InputMethodManager mInputMethodManager;

    private RelativeLayout mMergeLayout;
    private RelativeLayout mSplitLayout;
    private ImageView mMergeImage;
    private Button mMergeDoneButton;

    private ImageView mDrawImage;
    private TextView mTitleText;
    private TextView mTipText;
    private TextView mMergeText;
    private TextView mSplitText;
    private ImageView mMaskImage;
    /**
     * Merged room groups, one HashSet of room ids per group; mergeRoom grows it, saveMergeRoom
     * serializes it, and NetBinaryMessage clears it when new map data arrives after a save.
     */
    private List<HashSet<Byte>> mRoomList;
    /**
     * Rooms selected in merge or split mode in tap order; as a list it can hold the same room
     * twice, and mergeRoom logs its last entry as the end room.
     */
    private List<Byte> mRoomSelectList;

    /**
     * Last room toggled through setRoomSelect; drawSplitLine checks the drawn line against this
     * room and saveSplitRoom sends it.
     */
    int room_id = 10;
    /**
     * Split line in map coordinates after it snaps to wall cells; resetRoomSelect sets all four to
     * 0.0f, and saveSplitRoom reads both x values at 0.0f as no line drawn.
     */
    float map_start_x = 0.0f;
    float map_start_y = 0.0f;
    float map_end_x = 0.0f;
    float map_end_y = 0.0f;

    /**
     * Grid cells written by findLinePoint as a side effect and read by drawSplitLine right after
     * it returns true.
     */
    int target_start_point_x;
    int target_start_point_y;
    int target_end_point_x;
    int target_end_point_y;
    private PopupWindow mPopupWindow;
    /**
     * Map bytes handed in through the intent; when non-empty they are parsed as a 4015 message
     * before the first render.
     */
    private byte[] mGlobalData;
    /**
     * Mark a pending merge or split; NetBinaryMessage reparses 4015 or 4016 data only while one of
     * them is true and resets both afterwards.
     */
    private boolean mSaveMergeData = false;
    private boolean mSaveSplitData = false;
    private MemoryMapListCache memoryMapListCache;
    /**
     * Owns the background map load started in initMap and is disposed in onDestroy.
     */
    private Disposable mMapDisposable;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_clean_plan);

        mPlanMapLayout = findViewById(R.id.clean_plan_map);
        mNameEdit = findViewById(R.id.clean_plan_name_edit);
        mDeleteImage = findViewById(R.id.clean_plan_name_delete_image);
        mNextText = findViewById(R.id.clean_plan_next_text);
        mNameEditLayout = findViewById(R.id.clean_plan_name_edit_layout);

        mMergeLayout = findViewById(R.id.clean_plan_merge_layout);
        mSplitLayout = findViewById(R.id.clean_plan_split_layout);
        mMergeImage = findViewById(R.id.clean_plan_merge_image);
        mMergeDoneButton = findViewById(R.id.clean_plan_merge_done_button);
        mSplitImage = findViewById(R.id.clean_plan_split_image);
        mDrawImage = findViewById(R.id.clean_plan_iv_draw);
        mTitleText = findViewById(R.id.clean_plan_title_text);
        mTipText = findViewById(R.id.clean_plan_tip_text);
        mMergeText = findViewById(R.id.clean_plan_merge_text);
        mSplitText = findViewById(R.id.clean_plan_split_text);
        mMaskImage = findViewById(R.id.clean_plan_mask_image);

        // initData must follow the findViewById calls because it fills mNameEdit, and initMap must
        // follow initData because it reads mGlobalData and mPlanId set there.
        initData();
        initMap();
    }

    @Override
    protected void setListeners() {
        // Every listener is this activity, so onClick dispatches on the view id.
        mDeleteImage.setOnClickListener(this);
        mNextText.setOnClickListener(this);

        mMergeLayout.setOnClickListener(this);
        mMergeDoneButton.setOnClickListener(this);
        mSplitLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clean_plan_name_delete_image) {
            mNameEdit.setText("");
        } else if (id == R.id.clean_plan_next_text) {
            // The next text doubles as the save button: while it reads the next string the tap
            // moves to room naming, and any other label, including the empty label set in merge
            // and split mode, calls saveCleanPlan.
            if (TextUtils.equals(mNextText.getText().toString(), getString(R.string.next))) {
                toRoomNameView();
            } else {
                saveCleanPlan();
            }
        } else if (id == R.id.clean_plan_merge_layout) {
            // In split mode the merge slot shows the complete label, so its tap saves the split;
            // in other modes it asks for confirmation before entering merge mode 22.
            if (mMode == 23) {
                saveSplitRoom();
            } else {
                showClearScheduleTipDialog(22);
            }
        } else if (id == R.id.clean_plan_merge_done_button) {
            mergeRoom();
        } else if (id == R.id.clean_plan_split_layout) {
            // In split mode the split slot acts as cancel and clears the drawn line and selection;
            // elsewhere it confirms entry into split mode 23.
            if (mMode == 23) {
                clearDrawLineView();
            } else {
                showClearScheduleTipDialog(23);
            }
        }
    }

    @Override
    public void NetJsonMessage(int cmd, String message) {
        super.NetJsonMessage(cmd, message);
        // rsp is an inherited field read after the base handler runs; when it is null the reply is
        // ignored.
        if (rsp == null) {
            return;
        }

        switch (cmd) {
            // A 3505 reply closes the loading dialog; result 0 posts a success toast and finishes
            // the activity from the calling thread, while any other result keeps the screen open
            // with a failure toast.
            case 3505:
                dismissLoadingDialog();
                if (rsp.getResult() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RobotToast.getInsance().show(getString(R.string.set_success));
                        }
                    });
                    finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RobotToast.getInsance().show(getString(R.string.set_failed));
                        }
                    });
                }
                break;

            case 3518:
                // Result 0 marks the pending split or merge by the current mode so the following
                // map data is parsed; in split mode the drawn line and selection are cleared
                // first.
                if (rsp.getResult() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mMode == 23) {
                                clearDrawLineView();
                                mSaveSplitData = true;
                            } else if (mMode == 22) {
                                mSaveMergeData = true;
                            }

                            int global_cache = RobotMapApi.MAP_DATA_ALL;
                            LogUtils.i(TAG, "getGlobalMapData : " + global_cache + " " + Integer.toBinaryString(global_cache));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Result -1 or 111101 shows the room_small_split_failed toast, 111102
                            // requests the full global map data again, and any other code shows
                            // the generic failure toast.
                            if (rsp.getResult() == -1 || rsp.getResult() == 111101) {
                                RobotToast.getInsance().show(getString(R.string.room_small_split_failed));
                            } else if (rsp.getResult() == 111102) {
                                NativeCaller.DeviceMapIDGetGlobalMapData(RobotMapApi.MAP_DATA_ALL);
                            } else {
                                RobotToast.getInsance().show(getString(R.string.set_failed));
                            }
                        }
                    });
                }

            default:
                break;
        }
    }

    @Override
    public void NetBinaryMessage(int cmd, byte[] message, int length) {
        super.NetBinaryMessage(cmd, message, length);
        LogUtils.w(TAG, "NetBinaryMessage -> cmd : " + cmd + ", length : " + length);
        switch (cmd) {
            case 4015:
            case 4016:
                LogUtils.e(TAG, "NetBinaryMessage: mSaveSplitData " + mSaveSplitData + " ,,, " + mSaveMergeData);
                // Map data that arrives with no merge or split pending is ignored here.
                if (mSaveSplitData || mSaveMergeData) {
                    // Merge groups are dropped before the new map is parsed, so linkSelect stops
                    // linking rooms until another merge is made.
                    mRoomList.clear();
                    mRobotMapApi.parseMapData(cmd, message, true);
                    // This 2000 ms sleep blocks the thread delivering the message before the UI
                    // reset is posted.
                    sleepCurrentThread(2000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mMode == 23) {
                                clearDrawLineView();
                            }
                            // The done button goes back to disabled and both flags clear on the UI
                            // thread, so later map messages are ignored until the next save.
                            mMergeDoneButton.setEnabled(false);
                            dismissLoadingDialog();

                            mSaveSplitData = false;
                            mSaveMergeData = false;
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    /**
     * <p>初始化数据</P>
     */
    private void initData() {
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mRoomList = new ArrayList<>();
        mRoomSelectList = new ArrayList<>();

        Intent intent = getIntent();
        // Without an intent the field defaults stay: mode 20, plan name new plan, plan id -1,
        // mMapName null, and the name box is left empty.
        if (intent == null) {
            return;
        }
        // mode表示：将要进入哪一个界面
        mMode = intent.getIntExtra("mode", 20);
        mMapName = intent.getStringExtra("map_name");
        mCurrentMapId = intent.getIntExtra("map_id", 0);
        mPlanName = intent.getStringExtra("plan_name");
        mPlanId = intent.getIntExtra("plan_id", -1);
        mGlobalData = intent.getByteArrayExtra("global_data");

        // Empty or missing names fall back to localized defaults, so both names are non-null from
        // here on, which setSelection's length call below needs.
        if (TextUtils.isEmpty(mPlanName)) {
            mPlanName = getString(R.string.clean_plan_new_plan);
        }
        // An id of 0 or below, including the -1 default, is replaced with a random id.
        if (mPlanId <= 0) {
            mPlanId = MapUtils.getRandomId();
        }

        if (TextUtils.isEmpty(mMapName)) {
            mMapName = getString(R.string.home_new_map);
        }
        mNameEdit.setText(mMapName);
        // The cursor goes to the end of the prefilled name so typing appends to it.
        mNameEdit.setSelection(mMapName.length());
    }

    /**
     * <p>初始化地图</p>
     */
    private void initMap() {
        // The map view is created inside mPlanMapLayout; drawSplitLine later sizes its overlay
        // bitmap from that same layout.
        mRobotMapApi = new RobotMapApi();
        mRobotMapApi.initMapView(this, mPlanMapLayout);
        // 设置默认为地图编辑模式
        mRobotMapApi.setCurrentCleanMode(20, false);
        // Connects map events to this screen: rect taps open the room name popup, selection
        // changes run setRoomSelect, and mode changes reported by the map run toModeView.
        mRobotMapApi.setRoomListener(new GlobalView.RoomListener() {
            @Override
            public void clickRoomRect(int[] rect, byte roomId, int state) {
                showRoomPopupWindow(rect, roomId, state);
            }

            @Override
            public void setSelect(byte roomId, boolean selected) {
                setRoomSelect(roomId, selected);
                LogUtils.e(TAG, "setSelect:  roomId " + roomId + " , select； " + selected);
                // In split mode a selected room starts line drawing over the map and swaps in the
                // colored complete and back icons in place of the gray ones set by
                // clearDrawLineView.
                if (mMode == 23) {
                    mRobotMapApi.setCurrentCleanMode(23, false);
                    drawSplitLine(roomId);
                    mMergeImage.setImageResource(R.drawable.ic_split_complete);
                    mSplitImage.setImageResource(R.drawable.ic_split_back);
                }
            }

            @Override
            public void setModeStatus(int mode) {
                toModeView(mode);
            }
        });
        // The cached map is parsed on an io thread; after a further 1000 ms sleep the result is
        // delivered on the main thread, so the background and location calls always follow the
        // parse.
        mMapDisposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                updateGlobalDataMapView();

                sleepCurrentThread(1000);
                emitter.onNext("");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // 设置画图背景
                        mRobotMapApi.setBackground(null);
                        // 清除一下扫地机位置
                        mRobotMapApi.reLocation();
                    }
                });

        // 初始化地图列表缓存
        memoryMapListCache = CacheMemoryMapUtil.getInstance().getMemoryMapListByLocalCache(this, mRobotMapApi);
    }

    /**
     * <p>更新保存在本地的数据</P>
     */
    private void updateGlobalDataMapView() {
        // Null or empty global data skips parsing.
        if (mGlobalData != null && mGlobalData.length > 0) {
            LogUtils.i(TAG, "updateGlobalMap cacheGlobal : " + mGlobalData.length);
            // Mode 20 and this plan's id are set before parsing so the parse runs with the
            // name-entry mode and the right plan.
            mRobotMapApi.setCurrentCleanMode(20, false);
            mRobotMapApi.setCurrentCleanPlanId(mPlanId);
            mRobotMapApi.parseMapData(4015, mGlobalData, true);
        }
    }

    /**
     * <p>设置房间名称</P>
     *
     * @param name   name
     * @param roomId roomId
     */
    private void setRoomName(String name, byte roomId) {
        // Every room entry with the matching id gets the name, and nothing happens when plan info
        // or its room list is missing; the name is only stored here and goes out with
        // saveCleanPlan.
        CleanPlanInfo cleanPlanInfo = mRobotMapApi.getCleanPlanInfo();
        if (cleanPlanInfo == null) {
            return;
        }
        List<CleanPlanInfo.CleanRoom> cleanRoomList = cleanPlanInfo.getCleanRoomList();
        if (cleanRoomList == null || cleanRoomList.isEmpty()) {
            return;
        }
        for (CleanPlanInfo.CleanRoom room : cleanRoomList) {
            if (room.getRoomId() == roomId) {
                room.setCleanName(name);
            }
        }
    }

    /**
     * <p>设置房间选择</P>
     *
     * @param roomId roomId
     * @param select select
     */
    private void setRoomSelect(byte roomId, boolean select) {
        // Updated before the null checks, so the split flow sees the tapped room even when plan
        // info is missing.
        room_id = roomId;
        LogUtils.i(TAG, "setRoomSelect roomId : " + roomId + ", select : " + select);
        CleanPlanInfo cleanPlanInfo = mRobotMapApi.getCleanPlanInfo();
        if (cleanPlanInfo == null) {
            return;
        }
        List<CleanPlanInfo.CleanRoom> cleanRoomList = cleanPlanInfo.getCleanRoomList();
        if (cleanRoomList == null || cleanRoomList.isEmpty()) {
            return;
        }
        for (CleanPlanInfo.CleanRoom room : cleanRoomList) {
            if (room.getRoomId() == roomId) {
                // Selection is stored as state 1 or 0; mergeRoom later counts any state above 0 as
                // selected.
                byte state = (byte) (select ? 1 : 0);
                room.setCleanState(state);

                // Selection bookkeeping runs only while the map API is in merge (22) or split (23)
                // mode.
                if (mRobotMapApi.getCleanMode() == 22 || mRobotMapApi.getCleanMode() == 23) {
                    // 分割与合并 单独设置统一合并或分割的房间
                    if (select) {
                        mRoomSelectList.add(roomId);
                    } else {
                        // indexOf boxes the byte to Byte and compares values, and remove then
                        // takes that int index; the bounds check skips removal when the room was
                        // never added.
                        if (mRoomSelectList.indexOf(roomId) >= 0 && mRoomSelectList.indexOf(roomId) < mRoomSelectList.size())
                            mRoomSelectList.remove(mRoomSelectList.indexOf((Byte) roomId));
                    }
                    // The done button is enabled only while at least one room is in the tap list.
                    if (mRoomSelectList.size() > 0) {
                        mMergeDoneButton.setEnabled(true);
                    } else {
                        mMergeDoneButton.setEnabled(false);
                    }

                    // Once merge groups exist, toggling one room gives every room of its group the
                    // same state.
                    if (mRoomList.size() > 0) {
                        linkSelect(state, roomId, cleanRoomList);
                    }

                }
            }
        }
        LogUtils.i(TAG, "setRoomSelect mRoomSelectList : " + mRoomSelectList);
    }

    /**
     * <p>找出roomId的关联房间，关联选择或者取消</P>
     *
     * @param state        state
     * @param roomId       roomId
     * @param cleanRoomList cleanRoomList
     */
    private void linkSelect(byte state, byte roomId, List<CleanPlanInfo.CleanRoom> cleanRoomList) {
        // Every group holding roomId is applied, and the toggled room itself is in its group, so
        // it gets the same state again.
        for (HashSet<Byte> linkSet : mRoomList) {
            if (linkSet.contains(roomId)) {
                LogUtils.i(TAG, "linkSelect -> " + linkSet);
                for (Byte linkId : linkSet) {
                    for (CleanPlanInfo.CleanRoom room : cleanRoomList) {
                        if (room.getRoomId() == linkId) {
                            room.setCleanState(state);
                        }
                    }
                }
            }
        }
    }

    /**
     * <p>点击增加墙</P>
     */
    private void clickAddWallButton() {
        LogUtils.i(TAG, "clickAddWallButton");
        // Event mode 1 blocks adding a wall.
        if (mRobotMapApi.getEventMode() == 1) {
            return;
        }
        mRobotMapApi.setCurrentCleanMode(CLEAN_MODE_PLAN_SELECT, true);

        // A return value of 10 or more shows the wall limit toast; addWallArea has been called
        // either way.
        if (mRobotMapApi.addWallArea(true, 1) >= 10) {
            RobotToast.getInsance().show(getString(R.string.home_wall_num_limited));
        }
    }

    /**
     * <p>状态切换</p>
     *
     * @param mode mode
     */
    private void toModeView(int mode) {
        LogUtils.i(TAG, "toModeView: --->> mode: " + mode);
        // mMode is stored before dispatch; 22 and 23 share toSelectRoomView, which picks the merge
        // or split layout from the value passed.
        mMode = mode;
        switch (mode) {
            case 20:
                toMapNameView();
                break;

            case 22:
                toSelectRoomView(mMode);
                break;

            case 23:
                toSelectRoomView(mMode);
                break;

            case 24:
                toRoomNameView();
                break;

            // Other modes only update mMode and leave the layout unchanged.
            default:
                break;
        }
    }

    /**
     * <p>返回地图编辑界面</P>
     */
    private void toMapNameView() {
        // Clearing the line also resets room selection and sets clean mode 23, so the
        // setCurrentCleanMode call at the end must stay last to leave the map in mMode.
        clearDrawLineView();

        mNextText.setText(R.string.next);

        mMergeImage.setImageResource(R.drawable.home_merge);
        mMergeDoneButton.setEnabled(false);
        mMergeText.setText(R.string.home_mode_merge);

        mSplitImage.setImageResource(R.drawable.home_split);
        mSplitText.setText(R.string.home_mode_split);

        // Name step: merge and split entries visible, done button hidden, name editor shown, title
        // and draw overlay hidden.
        mMergeLayout.setVisibility(View.VISIBLE);
        mSplitLayout.setVisibility(View.VISIBLE);
        mMergeDoneButton.setVisibility(View.GONE);

        mNameEditLayout.setVisibility(View.VISIBLE);

        mTitleText.setVisibility(View.GONE);
        mDrawImage.setVisibility(View.GONE);

        mTipText.setText(getString(R.string.clean_plan_input_map_name));
        mMergeImage.setImageResource(R.drawable.home_merge);
        mRobotMapApi.setCurrentCleanMode(mMode, true);
    }

    /**
     * <p>选择房间</P>
     *
     * @param mode mode
     */
    private void toSelectRoomView(int mode) {
        // Before merge or split starts, the name must be non-empty, unused by any other map and at
        // most 32 bytes. It is not trimmed here. Until it passes, the map name step (20) stays.
        mMapName = mNameEdit.getText().toString();
        mMode = 20;
        if (TextUtils.isEmpty(mMapName)) {
            RobotToast.getInsance().show(getString(R.string.clean_plan_input_map_name));
            return;
        }

        if (isMapNameExists(mMapName)) {
            RobotToast.getInsance().show(getString(R.string.clean_plan_map_name_exists));
            return;
        }

        mInputMethodManager.hideSoftInputFromWindow(mNameEdit.getWindowToken(), 0);

        // 名称最长32个字节
        if (mMapName.getBytes().length > 32) {
            RobotToast.getInsance().show(getString(R.string.name_length_limit));
            return;
        }
        mMode = mode;
        if (mode == 22) {
            // 合并
            mMergeLayout.setVisibility(View.GONE);

            // Entering merge marks the cached map list as changed and writes it back before asking
            // the device for room link data.
            if (memoryMapListCache != null) {
                memoryMapListCache.setMapChange(MemoryMapListCache.MapStatus.MapChange);
                CacheMemoryMapUtil.getInstance().setMemoryMapListLocalCache(this, memoryMapListCache);
            }

            NativeCaller.DeviceMapIDGetGlobalMapData(RobotMapApi.MAP_ROOM_LINK);

            mMergeDoneButton.setVisibility(View.VISIBLE);
            mSplitLayout.setVisibility(View.GONE);
            mNameEditLayout.setVisibility(View.GONE);
            mMergeDoneButton.setEnabled(false);
            mNextText.setText("");

            mTitleText.setText(mMapName);
            mTitleText.setVisibility(View.VISIBLE);
            mDrawImage.setVisibility(View.GONE);

            mTipText.setText(getString(R.string.clean_plan_tip_merge));
            mMergeImage.setImageResource(R.drawable.home_merge);
            mMergeText.setText(R.string.home_mode_merge);

            mSplitImage.setImageResource(R.drawable.home_split);
            mSplitText.setText(R.string.home_mode_split);
            mRobotMapApi.setCurrentCleanMode(mode, true);
        } else if (mode == 23) {
            // 分割
            mMergeLayout.setVisibility(View.VISIBLE);
            mSplitLayout.setVisibility(View.VISIBLE);
            mMergeDoneButton.setVisibility(View.GONE);
            mNameEditLayout.setVisibility(View.GONE);
            mNextText.setText("");

            mTitleText.setText(mMapName);
            mTitleText.setVisibility(View.VISIBLE);

            // Split starts with gray complete and back icons; the map listener switches them to
            // colored ones once a room is selected.
            mMergeImage.setImageResource(R.drawable.ic_split_complete_gray);
            mMergeText.setText(R.string.text_complete);
            mSplitImage.setImageResource(R.drawable.ic_split_back_gray);
            mSplitText.setText(R.string.clean_plan_split_cancle);

            mTipText.setText(getString(R.string.clean_plan_tip_split));
            mRobotMapApi.setCurrentCleanMode(mode, false);
        }
    }

    /**
     * <p>房间名称输入</P>
     */
    private void toRoomNameView() {
        // mMode becomes 24 before validation, so on a failed check the layout stays as it was
        // while back press treats the screen as room naming and returns to 20.
        mMode = 24;

        // Only this step trims the name; saveCleanPlan later reads the edit text again without
        // trimming.
        mMapName = mNameEdit.getText().toString().trim();

        mInputMethodManager.hideSoftInputFromWindow(mNameEdit.getWindowToken(), 0);

        if (TextUtils.isEmpty(mMapName)) {
            RobotToast.getInsance().show(getString(R.string.clean_plan_input_map_name));
            return;
        }

        // 判断地图名是否已存在
        if (isMapNameExists(mMapName)) {
            RobotToast.getInsance().show(getString(R.string.clean_plan_map_name_exists));
            return;
        }

        // getBytes uses the platform charset, UTF-8 on Android, so 11 three-byte characters (33
        // bytes) already exceed the 32-byte limit.
        if (mMapName.getBytes().length > 32) {
            RobotToast.getInsance().show(getString(R.string.name_length_limit));
            return;
        }
        mNameEditLayout.setVisibility(View.GONE);
        mTitleText.setVisibility(View.VISIBLE);
        // The next text now reads save, so its next tap in onClick calls saveCleanPlan.
        mNextText.setText(getString(R.string.save));

        clearDrawLine();
        mDrawImage.setVisibility(View.GONE);

        mTitleText.setText(mMapName);
        mTipText.setText(getString(R.string.clean_plan_tip_room_name));

        mMergeLayout.setVisibility(View.GONE);
        mSplitLayout.setVisibility(View.GONE);
        mRobotMapApi.setCurrentCleanMode(mMode, false);
    }

    /**
     * <p>合并房间</p>
     */
    private void mergeRoom() {
        CleanPlanInfo cleanPlanInfo = mRobotMapApi.getCleanPlanInfo();
        if (cleanPlanInfo == null) {
            return;
        }

        List<CleanPlanInfo.CleanRoom> cleanRoomList = cleanPlanInfo.getCleanRoomList();

        List<CleanPlanInfo.CleanRoom> roomList = new ArrayList<>();
        // States come from setRoomSelect and linkSelect, so rooms pulled in through an existing
        // group count as selected too.
        for (int i = 0; i < cleanRoomList.size(); i++) {
            CleanPlanInfo.CleanRoom room = cleanRoomList.get(i);
            if (room.getCleanState() > 0) {
                roomList.add(room);
            }
        }
        // Merging needs at least two rooms with a state above 0 and a non-empty tap list.
        if (roomList.size() < 2 || mRoomSelectList.size() == 0) {
            RobotToast.getInsance().show(getString(R.string.clean_plan_merge_single));
            return;
        }
        byte end_roomId = mRoomSelectList.get(mRoomSelectList.size() - 1);
        LogUtils.i(TAG, "mergeRoom Select end roomId : " + end_roomId);

        // Collects each selected room that lists another selected room among its links, together
        // with that linked room. Example: selected 10, 11 and 12 with links 10->11 and 12->11 give
        // {10, 11, 12}.
        HashSet<Byte> linkSet = new HashSet<>();
        for (CleanPlanInfo.CleanRoom room1 : roomList) {
            List<Byte> linkList = room1.getLinkRoomList();
            LogUtils.i(TAG, "mergeRoom room1 : " + room1.getRoomId() + ", linkList : " + linkList);
            for (CleanPlanInfo.CleanRoom room2 : roomList) {
                if (room1.getRoomId() == room2.getRoomId()) {
                    continue;
                }
                for (Byte roomId : linkList) {
                    if (roomId == room2.getRoomId()) {
                        linkSet.add(room1.getRoomId());
                        linkSet.add(roomId);
                    }
                }
            }
        }

        LogUtils.i(TAG, "mergeRoom linkSet : " + linkSet);

        boolean ret = true;
        // The check is per room: a selected room whose links reach no other selected room, such as
        // 13 linked only to 20, fails with the merge error toast.
        for (CleanPlanInfo.CleanRoom room : roomList) {
            if (!linkSet.contains(room.getRoomId())) {
                ret = false;
                break;
            }
        }
        if (!ret) {
            RobotToast.getInsance().show(getString(R.string.clean_plan_merge_error));
            return;
        }

        // linkSet is added to every existing group sharing an id with it, and becomes a new group
        // when none does. Example: groups [{10, 11}] and linkSet {11, 12} give [{10, 11, 12}].
        boolean has_add;
        has_add = false;
        for (HashSet<Byte> set : mRoomList) {
            for (Byte id : linkSet) {
                if (set.contains(id)) {
                    set.addAll(linkSet);
                    has_add = true;
                }
            }
        }
        if (!has_add) {
            mRoomList.add(linkSet);
        }

        // Adding to several groups can leave identical sets; each pass removes at most one later
        // copy of group i. Example: [{10, 11}, {12, 13}] with linkSet {11, 12} both become {10,
        // 11, 12, 13} and the second is removed.
        for (int i = 0; i < mRoomList.size(); i++) {
            for (int j = i + 1; j < mRoomList.size(); j++) {
                HashSet<Byte> es1 = mRoomList.get(i);
                HashSet<Byte> es2 = mRoomList.get(j);
                if (es1.equals(es2)) {
                    LogUtils.w(TAG, "mRoomList remove : " + es2);
                    mRoomList.remove(j);
                    break;
                }
            }
        }

        LogUtils.i(TAG, "mergeRoom mRoomList : " + mRoomList.size() + ", " + mRoomList);

        // The device request goes out only after the local groups are updated.
        saveMergeRoom();
    }

    /**
     * <p>保存合并数据</p>
     */
    private void saveMergeRoom() {
        LogUtils.i(TAG, "saveMergeRoom");
        // The payload is the group count followed, per group, by its size and its ids. Example:
        // [{10, 11}, {12, 13, 14}] encodes as [2, 2, 10, 11, 3, 12, 13, 14], ids in HashSet
        // iteration order.
        int mapId = mRobotMapApi.getMapHeadId();
        List<Byte> list = new ArrayList<>();
        list.add((byte) mRoomList.size());
        for (HashSet<Byte> set : mRoomList) {
            list.add((byte) set.size());
            for (Byte id : set) {
                list.add(id);
            }
        }
        byte[] room_data = new byte[list.size()];
        for (int i = 0; i < room_data.length; i++) {
            room_data[i] = list.get(i);
        }
        LogUtils.i(TAG, "saveMergeRoom roomData : " + Arrays.toString(room_data));
        // The loading dialog times out after 16000 ms; mSaveMergeData is set before the native
        // call so an early reply already finds it true.
        showTimeOutLoadingDialog(16000);
        mSaveMergeData = true;

        if (memoryMapListCache != null) {
            memoryMapListCache.setMapChange(MemoryMapListCache.MapStatus.MapChange);
            CacheMemoryMapUtil.getInstance().setMemoryMapListLocalCache(this, memoryMapListCache);
        }
        NativeCaller.DeviceArrageRoom(mapId, 0, room_data.length, room_data);
    }

    /**
     * <p>设置分割参数</p>
     */
    private void saveSplitRoom() {
        LogUtils.i(TAG, "saveSplitRoom");

        // A split needs a selected room and a drawn line; the first failing check shows its toast
        // and nothing is sent.
        if (mRoomSelectList.size() <= 0) {
            RobotToast.getInsance().show(getString(R.string.clean_plan_split_save));
        } else if (map_start_x == 0.0f && map_end_x == 0.0f) {
            RobotToast.getInsance().show(getString(R.string.home_room_split_line));
        } else {
            int mapId = mRobotMapApi.getMapHeadId();
            byte[] begin = new byte[1];
            begin[0] = 1;
            byte[] end = new byte[1];
            end[0] = 1;
            byte[] num = new byte[1];
            num[0] = 2;

            ByteBuffer buffer;
            // Three single-byte fields then four 4-byte floats in ByteBuffer's default big-endian
            // order: 3 + 16 = 19 bytes.
            buffer = ByteBuffer.allocate(19);
            buffer.put(begin);//规划类型
            buffer.put(end);//分隔线类型
            buffer.put(num);//分割房间数目
            buffer.putFloat(map_start_x);//分割线参数
            buffer.putFloat(map_start_y);
            buffer.putFloat(map_end_x);
            buffer.putFloat(map_end_y);
            // flip sets the limit to 19 and the position to 0, so toByteArray reads exactly the
            // written bytes.
            buffer.flip();

            showTimeOutLoadingDialog(16000);
            mSaveSplitData = true;
            // room_data is built and logged; the native call takes the room id and the four
            // coordinates as separate arguments.
            byte[] room_data = toByteArray(buffer);
            LogUtils.i(TAG, "saveSplitRoom roomData : " + Arrays.toString(room_data));
            if (memoryMapListCache != null) {
                memoryMapListCache.setMapChange(MemoryMapListCache.MapStatus.MapChange);
                CacheMemoryMapUtil.getInstance().setMemoryMapListLocalCache(this, memoryMapListCache);
            }
            // room_id is the last room toggled, and 19 matches the buffer size above.
            NativeCaller.DeviceSplitRoom(mapId, 1, room_id, 19, map_start_x, map_start_y, map_end_x, map_end_y);

        }
    }

    /**
     * Copies the bytes between position and limit and moves the position to the limit; a read-only
     * buffer gives null. Example: the flipped split buffer, with limit 19 and position 0, yields a
     * 19-byte array.
     */
    public static byte[] toByteArray(ByteBuffer buf) {
        byte[] bytes = null;

        int nCount = buf.limit() - buf.position();
        bytes = new byte[nCount];

        if (buf.isReadOnly()) {//判断是否为只读缓冲区
            return null;
        }

        buf.get(bytes);

        return bytes;
    }

    /**
     * 保存清扫规划数据
     */
    private void saveCleanPlan() {
        // The same three name checks as the earlier steps run again on the current edit text
        // before anything is built.
        mMapName = mNameEdit.getText().toString();
        if (TextUtils.isEmpty(mMapName)) {
            RobotToast.getInsance().show(getString(R.string.clean_plan_input_map_name));
            return;
        }
        if (isMapNameExists(mMapName)) {
            RobotToast.getInsance().show(getString(R.string.clean_plan_map_name_exists));
            return;
        }
        // 名称最长32个字节
        if (mMapName.getBytes().length > 32) {
            RobotToast.getInsance().show(getString(R.string.name_length_limit));
            return;
        }
        mInputMethodManager.hideSoftInputFromWindow(mNameEdit.getWindowToken(), 0);

        // A missing plan info ends the save without a message, after the keyboard is already
        // hidden.
        CleanPlanInfo cleanPlanInfo = mRobotMapApi.getCleanPlanInfo();
        if (cleanPlanInfo == null) {
            return;
        }
        int mapId = cleanPlanInfo.getMapHeadId();
        int roomNum = cleanPlanInfo.getCleanRoomNumber();

        List<CleanPlanInfo.CleanRoom> cleanRoomList = cleanPlanInfo.getCleanRoomList();

        // Each room takes 35 bytes: id, name byte length, 32 bytes for the name, then the clean
        // state. Example: room i = 2 starts at offset 70, its name at 72 and its state at 104.
        byte[] roomBytes = new byte[35 * cleanRoomList.size()];
        for (int i = 0; i < cleanRoomList.size(); i ++) {
            CleanPlanInfo.CleanRoom room = cleanRoomList.get(i);

            byte roomId = room.getRoomId();
            String cleanName = room.getCleanName();
            byte cleanState = room.getCleanState();

            byte[] bytes = cleanName.getBytes();

            // 每个房间信息的长度为35
            int offset = i * 35;
            roomBytes[offset] = roomId;
            roomBytes[offset + 1] = (byte) bytes.length;
            // Names shorter than 32 bytes leave the rest of the slot at the zeros from allocation.
            System.arraycopy(bytes, 0, roomBytes, offset + 2, bytes.length);
            roomBytes[offset + 2 + 32] = cleanState;
        }

        //组合 墙 线性数据
        List<AreaByteInfo> wallInfoList = mRobotMapApi.getAreaByteInfo();
        // Each wall reserves 92 bytes, but offset is never reset to i * 92; fields are packed back
        // to back, so their sizes come from what ByteUtils returns.
        int wallNum = wallInfoList.size();
        LogUtils.e(TAG, "saveCleanPlan wallInfoList : " + wallInfoList);
        byte[] wallArea = new byte[wallNum * 92];
        int offset = 0;
        for (int i = 0; i < wallNum; i ++) {
            AreaByteInfo area = wallInfoList.get(i);
            byte[] idBytes = ByteUtils.getByteArray(area.getId());
            System.arraycopy(idBytes, 0, wallArea, offset, idBytes.length);
            offset += idBytes.length;

            byte[] typeBytes = ByteUtils.getByteArray(area.getType());
            System.arraycopy(typeBytes, 0, wallArea, offset, typeBytes.length);
            offset += typeBytes.length;

            byte[] countBytes = ByteUtils.getByteArray(area.getCount());
            System.arraycopy(countBytes, 0, wallArea, offset, countBytes.length);
            offset += countBytes.length;

            float[] points = area.getPoint();
            for (int j = 0; j < points.length; j ++) {
                byte[] pointBytes = ByteUtils.getByteArray(points[j]);
                System.arraycopy(pointBytes, 0, wallArea, offset, pointBytes.length);
                offset += pointBytes.length;
            }
        }

        // This save uses the default-timeout overload of the loading dialog, not the 16000 ms used
        // for merge and split.
        showTimeOutLoadingDialog();
        if (memoryMapListCache != null) {
            memoryMapListCache.setMapChange(MemoryMapListCache.MapStatus.MapChange);
            CacheMemoryMapUtil.getInstance().setMemoryMapListLocalCache(this, memoryMapListCache);
        }
        // mPlanName comes from the intent or its default, mMapName is the just-checked edit text,
        // and roomNum comes from plan info rather than the list size.
        NativeCaller.UserSetPlanParams(mapId, mPlanId, mPlanName, mMapName, roomNum, roomBytes, wallNum, wallArea);
    }

    /**
     * <p>输入规划名称界面</p>
     */
    private void toEditPlanNameView() {
        // The box holds the plan name at this point, so it is saved to mPlanName before the map
        // name is put back.
        mPlanName = mNameEdit.getText().toString();

        // The keyboard opens 500 ms later through showSoftInput.
        showSoftInput();

        mMaskImage.setVisibility(View.GONE);
        mTipText.setText(getString(R.string.clean_plan_input_map_name));
        mNextText.setText(getString(R.string.next));
        mNameEdit.setText(mMapName);
        mNameEdit.setSelection(mMapName.length());
        mNameEdit.setEnabled(true);
        mDeleteImage.setVisibility(View.VISIBLE);
        mRobotMapApi.setCurrentCleanMode(20, false);
    }

    /**
     * <p>选择房间界面</p>
     */
    private void toSelectRoomView() {
        // Validates the map name like the other steps, then reuses the same edit box for the plan
        // name and switches the map to plan selection mode.
        mMapName = mNameEdit.getText().toString();
        if (TextUtils.isEmpty(mMapName)) {
            RobotToast.getInsance().show(getString(R.string.clean_plan_input_map_name));
            return;
        }
        if (isMapNameExists(mMapName)) {
            RobotToast.getInsance().show(getString(R.string.clean_plan_map_name_exists));
            return;
        }

        mInputMethodManager.hideSoftInputFromWindow(mNameEdit.getWindowToken(), 0);

        // 名称最长32个字节
        if (mMapName.getBytes().length > 32) {
            RobotToast.getInsance().show(getString(R.string.name_length_limit));
            return;
        }

        mMaskImage.setVisibility(View.VISIBLE);
        mTipText.setText(getString(R.string.clean_plan_tip_add_wall));
        mNextText.setText(getString(R.string.save));
        mNameEdit.setText(mPlanName);
        mNameEdit.setSelection(mPlanName.length());

        // When mPlanId equals 1 the plan name box is locked and its delete icon hidden; any other
        // id can rename the plan.
        if (mPlanId == 1) {
            mNameEdit.setEnabled(false);
            mDeleteImage.setVisibility(View.GONE);
        } else {
            mNameEdit.setEnabled(true);
            mDeleteImage.setVisibility(View.VISIBLE);
        }

        mRobotMapApi.setCurrentCleanMode(CLEAN_MODE_PLAN_SELECT, true);
    }

    /**
     * <p>重置房间选中状态</p>
     */
    private void resetRoomSelect() {
        // Clears every room's state, the map's own selection, the tap list and the split
        // endpoints; the zeroed map_start_x and map_end_x make saveSplitRoom ask for a line again.
        List<CleanPlanInfo.CleanRoom> cleanRoomList = mRobotMapApi.getCleanPlanInfo().getCleanRoomList();

        for (int i = 0; i < cleanRoomList.size(); i++) {
            cleanRoomList.get(i).setCleanState((byte) 0);
        }
        mRobotMapApi.resetSelectRoom();
        mRoomSelectList.clear();
        map_start_x = 0.0f;
        map_start_y = 0.0f;
        map_end_x = 0.0f;
        map_end_y = 0.0f;
    }

    /**
     * Raw touch points of the current stroke in overlay view pixels, set on down and up.
     */
    float split_start_x;
    float split_start_y;
    float split_end_x;
    float split_end_y;

    /**
     * Rebuilt on each drawSplitLine call; mCanvas stays null until the first call, which is why
     * clearDrawLine checks it.
     */
    private Paint mPaint;
    private Bitmap mBaseBitmap;
    private Canvas mCanvas;
    private ImageView mSplitImage;

    /**
     * <p>绘制分割线</p>
     *
     * @param roomId roomId
     */
    @SuppressLint("ClickableViewAccessibility")
    private void drawSplitLine(final int roomId) {
// 画笔
        mPaint = new Paint();
        mPaint.setStrokeWidth(5);// 描边宽度
        mPaint.setColor(Color.RED);// 画笔的颜色

        // 初始化画布
        mBaseBitmap = Bitmap
                .createBitmap(mPlanMapLayout.getWidth(), mPlanMapLayout.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap matches the map layout's size, so the layout must be measured first, since
        // Bitmap.createBitmap throws for a width or height of 0; it is then filled with the
        // white_a color.
        mCanvas = new Canvas(mBaseBitmap);
        mCanvas.drawColor(getResources().getColor(R.color.white_a));

        mDrawImage.setVisibility(View.VISIBLE);
        // Returning true keeps the down, move and up events of a stroke on this overlay instead of
        // the map below.
        mDrawImage.setOnTouchListener(new View.OnTouchListener() {
            float startX;
            float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // 按下
                    case MotionEvent.ACTION_DOWN:
                        // 获取坐标位置
                        startX = event.getX();
                        split_start_x = startX;
                        startY = event.getY();
                        split_start_y = startY;
                        break;
                    // 移动
                    case MotionEvent.ACTION_MOVE:
                        float stopX = event.getX();
                        float stopY = event.getY();
                        // Each move draws a short segment from the last point, so the drawn stroke
                        // follows the finger until release.
                        mCanvas.drawLine(startX, startY, stopX, stopY, mPaint);
                        // 当前坐标值赋给初始位置
                        startX = event.getX();
                        startY = event.getY();
                        mDrawImage.setImageBitmap(mBaseBitmap);
                        break;

                    case MotionEvent.ACTION_UP:
                        split_end_x = event.getX();
                        split_end_y = event.getY();
                        // Only the down and up points are used for the split; the freehand path
                        // between them is just drawn.
                        float[] start_point = mRobotMapApi.coverDrawPoint(split_start_x, split_start_y);
                        float[] end_point = mRobotMapApi.coverDrawPoint(split_end_x, split_end_y);
                        if (start_point == null || end_point == null) {
                            return true;
                        } else {
                            if (mRobotMapApi == null) {
                                return true;
                            } else {
                                MapHeadInfo mapHeadInfo = mRobotMapApi.getMapInfo();
                                if (mapHeadInfo == null) {
                                    return true;
                                } else {
                                    // Points become grid cells by subtracting the map minimum and
                                    // dividing by the resolution, truncated toward zero. Example:
                                    // minX -5.0, resolution 0.05 and x 1.0 give cell (1.0 + 5.0) /
                                    // 0.05 = 120.
                                    int draw_minx = (int) ((start_point[0] - mapHeadInfo.getMinX()) / mapHeadInfo.getResolution());
                                    int draw_miny = (int) ((start_point[1] - mapHeadInfo.getMinY()) / mapHeadInfo.getResolution());
                                    int end_minx = (int) ((end_point[0] - mapHeadInfo.getMinX()) / mapHeadInfo.getResolution());
                                    int end_miny = (int) ((end_point[1] - mapHeadInfo.getMinY()) / mapHeadInfo.getResolution());
                                    byte[] matrix = mapHeadInfo.getMap();
                                    // room_id is the field from setRoomSelect, not this method's
                                    // roomId; findContourLine takes room_id before the
                                    // coordinates.
                                    boolean isSurround = findContourLine(matrix, mapHeadInfo.getSizeX(),
                                            mapHeadInfo.getSizeY(), room_id, draw_minx, draw_miny, end_minx, end_miny);
                                    if (isSurround) {
                                        // Wall cells go back to map units by the reverse formula:
                                        // cell 120 with resolution 0.05 and minX -5.0 gives 1.0.
                                        map_start_x = target_start_point_x * mapHeadInfo.getResolution() + mapHeadInfo.getMinX();
                                        map_start_y = target_start_point_y * mapHeadInfo.getResolution() + mapHeadInfo.getMinY();
                                        map_end_x = target_end_point_x * mapHeadInfo.getResolution() + mapHeadInfo.getMinX();
                                        map_end_y = target_end_point_y * mapHeadInfo.getResolution() + mapHeadInfo.getMinY();
                                        float[] draw_start = mRobotMapApi.coverDrawViewPoint(map_start_x, map_start_y);
                                        float[] draw_end = mRobotMapApi.coverDrawViewPoint(map_end_x, map_end_y);
                                        // On success the freehand stroke is wiped and replaced by
                                        // a straight line between the two wall points, the line
                                        // that saveSplitRoom sends.
                                        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                        mCanvas.drawLine(draw_start[0], draw_start[1], draw_end[0], draw_end[1], mPaint);
                                        mDrawImage.setImageBitmap(mBaseBitmap);
                                    } else {
                                        // A rejected stroke is erased from the overlay.
                                        clearDrawLine();
                                    }
                                }
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * <p>清除绘制的分割线</P>
     */
    private void clearDrawLine() {
        if (mCanvas != null) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mDrawImage.setImageBitmap(mBaseBitmap);
        }
    }

    /**
     * <p>清除清扫计划</p>
     */
    private void clearDrawLineView() {
        // Besides erasing the line, this greys the icons, clears every selection, puts the map in
        // split mode 23 and hides the overlay, so a room must be selected again to draw.
        if (mCanvas != null) {
            clearDrawLine();
        }
        mMergeImage.setImageResource(R.drawable.ic_split_complete_gray);
        mSplitImage.setImageResource(R.drawable.ic_split_back_gray);
        resetRoomSelect();
        mRobotMapApi.setCurrentCleanMode(23, false);
        mDrawImage.setVisibility(View.GONE);
    }

    /**
     * <p>从线段中点沿直线向两端寻找墙上的点，判定是否可以切割房间</p>
     */
    private boolean findLinePoint(byte[] data, int size_x, int size_y, int start_x, int start_y, int end_x, int end_y, int room_id) {
        LogUtils.i(TAG, "findLinePoint: ");
        // Starts true and turns false on any blocked or out-of-range step; both ends must also be
        // found.
        boolean result = true;
        boolean start_find = false;
        boolean end_find = false;

        int middle_x = 0;
        int middle_y = 0;

        // The scan starts at the stroke midpoint, which drawLineFindRoom has already found inside
        // the grid and in the room.
        middle_x = (start_x + end_x) / 2;
        middle_y = (start_y + end_y) / 2;
        // The cast makes this a double division. A vertical stroke gives an infinite slope and
        // takes the second branch; a stroke with both ends in one cell gives NaN, enters neither
        // branch and returns false.
        double tan = (double) (end_y - start_y) * 1.0 / (end_x - start_x) * 1.0;
        int value;
        // For slopes up to 1 the scan steps one column at a time and moves y by the slope.
        // Example: start (10, 20) and end (30, 30) give slope 0.5 and midpoint (20, 25), then
        // cells (21, 26), (22, 26), (23, 27).
        if (Math.abs(tan) <= 1.0) {
            double y1 = middle_y;
            // 寻找middle_x到结尾点的点，看是否有封闭的墙
            for (int i = middle_x; i < size_x; i++) {
                int y_index = (int) Math.round(y1);
                // Row 0 and rows at or past size_y count as leaving the grid, which ends the
                // search with false.
                if ((y_index) < size_y && y_index > 0) {

                    // The grid is row-major: cell (x, y) sits at y * size_x + x.
                    value = data[y_index * size_x + i];
                    // Values of 60 or more are folded down by 50 before comparison, so 62 is read
                    // as 12.
                    if (value >= 60) {
                        value = value - 50;
                    }
                    // A cell of 10 or more that is not this room means the line crosses another
                    // room, and the split is refused.
                    if (value != room_id && value >= 10) {
                        result = false;
                        break;
                    }

                    // Any value other than 0 or 1 lets the scan go on; a 0 or 1 cell ends this
                    // half and is stored as the end point.
                    if (value != 0 && value != 1) {
                        y1 = y1 + tan;
                        continue;
                    }

                    LogUtils.i(TAG, "find the target end point");
                    target_end_point_x = i;
                    target_end_point_y = y_index;
                    LogUtils.i(TAG, "find target_end_point_x :   " + target_end_point_x + "   target_end_point_y :  " + target_end_point_y);
                    end_find = true;
                    break;
                } else {
                    LogUtils.i(TAG, "error, beyond");
                    result = false;
                    break;
                }
            }
            // The backward half starts again from the midpoint and moves y the opposite way.
            y1 = middle_y;
            // 寻找middle到起点的，看是否有封闭的墙
            for (int j = middle_x; j >= 0; j--) {
                int y_index = (int) Math.round(y1);
                if ((y_index) < size_y && y_index > 0) {

                    value = data[y_index * size_x + j];
                    if (value >= 60) {
                        value = value - 50;
                    }
                    if (value != room_id && value >= 10) {
                        result = false;
                        break;
                    }

                    if (value != 0 && value != 1) {
                        y1 = y1 - tan;
                        continue;
                    }

                    LogUtils.i(TAG, "find the target start point");
                    target_start_point_x = j;
                    target_start_point_y = y_index;
                    LogUtils.i(TAG, "find target_start_point_x :   " + target_start_point_x + "   target_start_point_y :  " + target_start_point_y);
                    start_find = true;
                    break;
                } else {
                    result = false;
                    LogUtils.i(TAG, "error, beyond");
                    break;
                }
            }
        } else if (Math.abs(tan) > 1) {
            double x1 = middle_x;
            // For steeper lines the roles swap: the slope is recomputed as dx/dy and the scan
            // steps one row at a time, moving x. A vertical stroke gives dx/dy = 0, so x stays
            // fixed.
            tan = (double) (end_x - start_x) * 1.0 / (end_y - start_y);
            // 寻找middle_y到结尾点的点，看是否有封闭的墙
            for (int i = middle_y; i < size_y; i++) {
                int x_index = (int) Math.round(x1);
                // Column 0 counts as out of range here, like row 0 in the other branch.
                if ((x_index) < size_x && x_index > 0) {
                    value = data[i * size_x + x_index];
                    if (value >= 60) {
                        value = value - 50;
                    }
                    if (value != room_id && value >= 10) {
                        result = false;
                        break;
                    }

                    if (value != 0 && value != 1) {
                        x1 = x1 + tan;
                        continue;
                    }

                    LogUtils.i(TAG, "find the target end point");
                    target_end_point_x = x_index;
                    target_end_point_y = i;
                    LogUtils.i(TAG, "find target_end_point_x :   " + target_end_point_x + "   target_end_point_y :  " + target_end_point_y);
                    end_find = true;
                    break;
                } else {
                    result = false;
                    LogUtils.i(TAG, "error, beyond");
                    break;
                }
            }
            // 寻找middle_y到起点的点，看是否有封闭的墙
            x1 = middle_x;
            for (int i = middle_y; i >= 0; i--) {
                int x_index = (int) Math.round(x1);
                if ((x_index) < size_x && x_index > 0) {
                    value = data[i * size_x + x_index];
                    if (value >= 60) {
                        value = value - 50;
                    }
                    if (value != room_id && value >= 10) {
                        result = false;
                        break;
                    }

                    if (value != 0 && value != 1) {
                        x1 = x1 - tan;
                        continue;
                    }

                    LogUtils.i(TAG, "find the target start point");
                    target_start_point_x = x_index;
                    target_start_point_y = i;
                    LogUtils.i(TAG, "find target_start_point_x :   " + target_start_point_x + "   target_start_point_y :  " + target_start_point_y);
                    start_find = true;
                    break;
                } else {
                    result = false;
                    LogUtils.i(TAG, "error, beyond");
                    break;
                }
            }
        }
        // Both halves must stop on a 0 or 1 cell; a loop that ends without meeting one leaves its
        // flag false, so the result is false.
        if (!start_find || !end_find) {
            result = false;
        }
        return result;
    }


    private boolean drawLineFindRoom(byte[] data, int size_x, int size_y, int start_x, int start_y, int end_x, int end_y, int room_id) {

        // Only the midpoint is tested: the stroke is accepted when that cell, after folding values
        // of 60 or more, equals room_id. Example: ends (10, 20) and (31, 30) give midpoint (20,
        // 25) by integer division.
        int middle_x = (start_x + end_x) / 2;
        int middle_y = (start_y + end_y) / 2;
        boolean result = false;
        int value;
        // A stroke whose midpoint lies outside the grid is in no room.
        if (middle_x < 0 || middle_x >= size_x || middle_y < 0 || middle_y >= size_y) {
            return false;
        }
        LogUtils.i(TAG, " 2222 the middle value -->>middle_x:" + middle_x + " ,middle_y: " + middle_y + " , " + (int) (middle_y * size_x + middle_x) + ", Matrix is " + data[middle_y * size_x + middle_x] + " ,room_value :" + room_id);
        value = data[middle_y * size_x + middle_x];
        if (value >= 60) {
            value = value - 50;
        }
        if (value == room_id) {
            LogUtils.i(TAG, "find the middle value");
            result = true;
        }

        return result;
    }


    // 画线要好在 完全在一个房间，而且一定是两个封闭的区域
    private boolean findContourLine(byte[] data, int size_x, int size_y, int room_id, int start_x, int start_y, int end_x, int end_y) {

        // The room test runs first, so findLinePoint only scans from a midpoint known to lie
        // inside the grid.
        boolean result = false;
        result = drawLineFindRoom(data, size_x, size_y, start_x, start_y, end_x, end_y, room_id);
        if (result) {
            LogUtils.i(TAG, "find the room");
            result = findLinePoint(data, size_x, size_y, start_x, start_y, end_x, end_y, room_id);
        } else {
            LogUtils.i(TAG, "error, can not find the room");
        }

        return result;
    }


    private void showRoomPopupWindow(final int[] rect, final byte roomId, int state) {
        LogUtils.i(TAG, "showRoomPopupWindow rect : " + Arrays.toString(rect));
        // Preset names come from the room_name array; picking one or entering a custom name both
        // end in setRoomText and setRoomName.
        String[] names = getResources().getStringArray(R.array.room_name);
        final List<String> nameList = new ArrayList<>();
        for (String name : names) {
            nameList.add(name);
        }
        RoomListAdapter adapter = new RoomListAdapter(this, nameList);
        View view = View.inflate(this, R.layout.layout_room_list, null);
        TextView customText = view.findViewById(R.id.clean_plan_custom_text);
        ListView roomListView = view.findViewById(R.id.clean_plan_room_list);
        roomListView.setAdapter(adapter);

        customText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                showCustomRoomDialog(roomId);
            }
        });

        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                mRobotMapApi.setRoomText(nameList.get(position));
                setRoomName(nameList.get(position), roomId);
            }
        });

        // Created unfocused, then made focusable, touchable and outside-touchable so the popup
        // takes focus and reacts to touches outside it.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);

        int[] location = new int[2];
        // rect is relative to the map layout, so the layout's screen position is added for
        // showAtLocation.
        mPlanMapLayout.getLocationOnScreen(location);

        // For state 1 the popup moves up by five room item heights, e.g. 240 px with 48 px items;
        // the caller's rect array is changed in place.
        if (state == 1) {
            rect[1] -= getResources().getDimensionPixelSize(R.dimen.room_item_height) * 5;
        }
        mPopupWindow.showAtLocation(mRobotMapApi.getGlobalView(), Gravity.NO_GRAVITY,
                location[0] + rect[0], location[1] + rect[1]);
    }

    private void showCustomRoomDialog(final byte roomId) {
        final CustomRoomDialog customRoomDialog = new CustomRoomDialog(this).builder();
        customRoomDialog.setButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open on an empty or over-32-byte name and closes only once the
                // trimmed name is accepted.
                String text = customRoomDialog.getEditText().trim();
                if (TextUtils.isEmpty(text)) {
                    RobotToast.getInsance().show(getString(R.string.clean_plan_input_rename));
                    return;
                }
                if (text.getBytes().length > 32) {
                    RobotToast.getInsance().show(getString(R.string.name_length_limit));
                    return;
                }
                customRoomDialog.dismiss();
                mRobotMapApi.setRoomText(text);
                setRoomName(text, roomId);
            }
        });
        customRoomDialog.show();
    }

    private void showClearScheduleTipDialog(final int mode) {
        // Only modes 22 and 23 have a message; any other mode shows an empty message yet still
        // switches through toModeView on confirm, and cancel just closes the dialog.
        String content = "";
        if (mode == 22) {
            content = getString(R.string.clean_plan_clear_merge_tip);
        } else if (mode == 23) {
            content = getString(R.string.clean_plan_clear_split_tip);
        }
        new RobotDialog2(this).builder().setTitle(getString(R.string.notice)).setMessage(content)
                .setPositiveButton(getString(R.string.ensure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toModeView(mode);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * <p>展示键盘</p>
     */
    private void showSoftInput() {
        // Focus and the forced keyboard are applied 500 ms after the call, on the main thread
        // through the decor view.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                mNameEdit.setFocusable(true);
                mNameEdit.requestFocus();
                mInputMethodManager.showSoftInput(mNameEdit, InputMethodManager.SHOW_FORCED);
            }
        }, 500);
    }

    private void sleepCurrentThread(long time) {
        // Blocks whichever thread calls it; an interrupt ends the sleep early and is only printed.
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>判断地图名字是否已存在</P>
     *
     * @param currentName 地图名称
     * @return 其他地图已使用该名称时返回true
     */
    private boolean isMapNameExists(String currentName) {
        // A missing cache means no name is taken. Names compare exactly and case-sensitively, and
        // the map with mCurrentMapId is skipped, so keeping a map's own name passes.
        if (memoryMapListCache != null) {
            List<MemoryMap> memoryMapList = memoryMapListCache.getList();
            // 判断地图名是否已存在
            for (MemoryMap map : memoryMapList) {
                LogUtils.i(TAG, "currentName:" + currentName + ", currentId:" + mCurrentMapId + ", name:" + map.getMapName() + ", id:" + map.getmMapId());
                if (map.getmMapId() != mCurrentMapId && currentName.equals(map.getMapName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        LogUtils.e(TAG, "onBackPressed: " + mMode);
        mInputMethodManager.hideSoftInputFromWindow(mNameEdit.getWindowToken(), 0);
        // From room naming, split or merge the back key returns to the name step instead of
        // leaving; only the name step and other modes close the activity.
        if (mMode == 24) {
            mMode = 20;
            toModeView(mMode);
        } else if (mMode == 23 || mMode == 22) {
            mMode = 20;
            toModeView(mMode);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The map loading task ends, and the map views are removed before the map API is destroyed.
        mMapDisposable.dispose();
        mPlanMapLayout.removeAllViews();
        mRobotMapApi.onDestroy();
        super.onDestroy();
    }
}
