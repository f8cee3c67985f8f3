/*
 * Runs the home screen for the selected cleaning robot. It shows the live map, battery, clean time
 * and area and a fault or tip banner, and it sends start, pause, stop, recharge, power, quiet,
 * voice and map-edit commands through NativeCaller and NativeCallerImpl. Status arrives two ways,
 * from DrawMapApi's status listener and from JSON replies in NetJsonMessage, and both feed
 * handleWarn and refreshStatus on the UI thread. refreshStatus calls refreshWorkMode, the central
 * switch that turns the device work mode into mCurrentMode and picks which widget group is
 * visible. Map bytes come in through NetBinaryMessage and go to DrawMapApi, while getGlobalMapData
 * re-requests the map every 5 s until a map arrives. Area and virtual-wall editing pause the
 * robot, show the edit row, send the shapes in saveAreaMap and rebuild the view from the reply in
 * setAreaInfoResult.
 */
package com.welnorex.cleanrobot.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.caldabex.bean.StatusInfo;
import com.caldabex.common.DrawMapApi;
import com.caldabex.glview.GlobalView;
import com.mivevo.glview.MapDataParseListener;
import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.Broadcast.NetChangeBroadcast;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.home2.adapter.ModeAdapter;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.bean.Device;
import com.welnorex.cleanrobot.bean.ModeInfo;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.home2.ActivityDeviceSetting;
import com.welnorex.cleanrobot.ui.home.setting.ActivityDeviceManualControl;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.MyDialog;
import com.welnorex.cleanrobot.utils.NetworkUtil;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.VersionManagementUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own network-change listener and also the status and map listener for
 * DrawMapApi. BridgeService delivers device replies to it through NetJsonMessage and
 * NetBinaryMessage once setMessageCallbackInterface(this) has run.
 */
public class ActivityHomeNew2 extends BaseActivity implements NetChangeBroadcast.NetEvent, DrawMapApi.StatusListener, DrawMapApi.MapListener {

    private static final String TAG = "ActivityHomeNew2";
    /**
     * Delay before MSG_TIME_OUT closes the loading dialog. It is posted right after
     * showLoadingDialog in the area, spot and save flows, so the spinner goes away even if the
     * device never replies.
     */
    private static final int TIME_OUT = 10 * 1000;//10秒
    /**
     * Delay that getMapDelay uses when it posts MSG_GET_MAP to ask for the map again.
     */
    private static final int GET_MAP_TIME_OUT = 15 * 1000;//15秒
    /**
     * -1 matches no device work mode. Resetting mCurrentWorkStatus to it makes the next status
     * report look like a change, so refreshStatus runs setButtonStatus and refreshWorkMode again
     * and redraws the whole screen.
     */
    private final int WORK_MODE_DEFAULT = -1;

    /**
     * Work mode codes as reported in StatusInfo.getWorkingMode() or the "workMode" JSON field.
     * Codes with no constant here, such as 3 or 8, reach the default branch of refreshWorkMode and
     * leave the screen unchanged.
     */
    private final int WORK_MODE_IDLE = 0;
    private final int WORK_MODE_AUTO = 1;
    private final int WORK_MODE_MANUAL = 2;
    private final int WORK_MODE_AUTO_PAUSE = 4;
    private final int WORK_MODE_GO_HOME = 5;
    private final int WORK_MODE_FIX_POINT = 6;
    private final int WORK_MODE_NAVIGATION = 7;
    private final int WORK_MODE_NAVIGATION_PAUSE = 9;
    private final int WORK_MODE_GLOBAL_GO_HOME = 10;
    private final int WORK_MODE_GLOBAL_BROKEN = 11;
    private final int WORK_MODE_NAVIGATION_GO_HOME = 12;
    private final int WORK_MODE_FIX_POINT_GO_HOME = 13;
    private final int WORK_MODE_NAVIGATION_IDLE = 14;
    private final int WORK_MODE_SCREW_CLEAN = 20;
    private final int WORK_MODE_SCREW_GO_HOME = 21;
    private final int WORK_MODE_CORNERS_CLEAN = 25;
    private final int WORK_MODE_CORNERS_GO_HOME = 26;
    private final int WORK_MODE_CORNERS_PAUSE = 27;
    private final int WORK_MODE_AREA_CLEAN = 30;
    private final int WORK_MODE_AREA_PAUSE = 31;
    private final int WORK_MODE_AREA_GO_HOME = 32;
    private final int WORK_MODE_AREA_BROKEN = 33;
    private final int WORK_MODE_AREA_IDLE = 35;
    private final int WORK_MODE_MOPPING_CLEAN = 36;
    private final int WORK_MODE_MOPPING_PAUSE = 37;
    private final int WORK_MODE_MOPPING_GO_HOME = 38;
    private final int WORK_MODE_MOPPING_BROKEN = 39;

    /**
     * Message codes for mHandler: loading timeout, delayed map re-request, and the
     * firmware-upgrade prompt.
     */
    private static final int MSG_TIME_OUT = 0;
    private static final int MSG_GET_MAP = 1;
    private static final int MSG_DEVICE_UPGRADE = 2;

    private static final int SETTING_SCHEDULE = 0;
    private static final int SETTING_RECORDS = 1;
    /**
     * Position of the only item in the settings grid built by initSettingMode. clickSettingMode
     * compares the tapped position with it.
     */
    private static final int SETTING_RESET_MAP = 0;

    /**
     * First parameter of command 3044, which tells the device whether the second value is a power
     * level (setCleanPreference) or the twice-clean switch (setTwiceEnable).
     */
    private static final int CLEAN_PREFERENCE_POWER = 1;
    private static final int CLEAN_PREFERENCE_TWICE = 2;
    /**
     * UI clean modes kept in mCurrentMode. Values 0 to 7 are also keys of mModeIndexMap and select
     * rows in the "more" grid. Values 8 to 12 have no grid row, so setCleanModeFlag with them only
     * clears the flags.
     */
    private static final int CLEAN_MODE_MANUAL = 0;
    private static final int CLEAN_MODE_SCRUBBING = 1;
    private static final int CLEAN_MODE_EDGE = 2;
    private static final int CLEAN_MODE_SPIRAL = 3;
    private static final int CLEAN_MODE_QUIET = 4;
    private static final int CLEAN_MODE_TWICE = 5;
    private static final int CLEAN_MODE_LOCATION = 6;
    private static final int CLEAN_MODE_UPDATE = 7;
    private static final int CLEAN_MODE_AUTO = 8;
    private static final int CLEAN_MODE_AREA = 9;
    private static final int CLEAN_MODE_WALL = 10;
    private static final int CLEAN_MODE_SPOT = 11;
    private static final int CLEAN_MODE_POINT = 12;
    /**
     * Indexes into mPowerModeList. The device reports and receives these values plus one, so the
     * device's 1, 2 and 3 become eco, normal and turbo here.
     */
    private static final int POWER_MODE_ECO = 0;
    private static final int POWER_MODE_NORMAL = 1;
    private static final int POWER_MODE_TURBO = 2;
    /**
     * Screen states that only setStatusView reads. Charging and charged disable the charge button,
     * and every other state enables it.
     */
    private final int STATUS_CONNECT = 0;
    private final int STATUS_ONLINE = 1;
    private final int STATUS_WORKING = 2;
    private final int STATUS_CHARGING = 3;
    private final int STATUS_CHARGED = 4;
    private final int STATUS_RECHARGE = 5;

    /**
     * Current meaning of the main clean button, stored by setPlayButton. clickCleanButton falls
     * back on it when the work status matches none of its explicit cases.
     */
    private final int PLAY_STATUS_START = 0;
    private final int PLAY_STATUS_STOP = 1;
    private final int PLAY_STATUS_PAUSE = 2;

    /**
     * Last work mode taken from a status report. refreshStatus compares each new report with it to
     * decide whether the widgets must be rebuilt.
     */
    private int mCurrentWorkStatus = WORK_MODE_DEFAULT;
    /**
     * Charge state from the last status. When it is 1, clickWallCleanButton refuses to edit walls,
     * setWallVisibility hides the wall button and updateBatteryView shows charging animations.
     */
    private int mChargeStatus = -1;//charge status for return data, 1 is charge,0 is not
    /**
     * mCurrentMode selects which device command startClean, pauseClean and stopClean send.
     * mPreviousMode holds the mode that was active before wall editing began, and
     * onBackPressedWall and setAreaInfoResult restore it afterwards.
     */
    private int mCurrentMode = CLEAN_MODE_AUTO;
    private int mPreviousMode = CLEAN_MODE_AUTO;
    /**
     * Set from the history-map field of each status. Area and spot cleaning need it to equal 1,
     * which the code's own comment reads as "a map exists".
     */
    private int mAreaCleanFlag = -1;//record area clean status
    /**
     * Last fault code seen by handleWarn. Code 502 blocks the area and spot buttons in onClick,
     * and codes 2101, 2103, 2105 and 2106 make showBackChargeDialog return at once.
     */
    private int mPreFaultCode = -1;
    private int mTimeCount = 0;
    /**
     * Set by clickAreaCleanButton so the next AREA_PAUSE or AREA_IDLE status opens the edit row
     * instead of the plain area widgets. refreshWorkMode clears it once it has been used.
     */
    private boolean mAreaEditMode;//area edit mode
    private int mPowerPreference = POWER_MODE_NORMAL;//电源增压设置

    /**
     * Set by status tip 2105 and cleared by 2103. At battery level 4 while charging it picks the
     * static full icon over the charging animation.
     */
    private boolean mIsChargeFinished;
    /**
     * Relocalization, twice-clean and self-check flags are set by status tips 2108, 2109 and 2110.
     * handleWarn clears them when any other code arrives, and the first and last also hide the
     * wall button while they are set.
     */
    private boolean mReLocalitionMode;
    private boolean mTwiceCleanMode;
    private boolean mSelfCheckMode;
    /**
     * True when editing began by pausing a running clean. After the edit is saved or abandoned,
     * startClean is called to resume.
     */
    private boolean mIsAutoStart;
    private int mCleanPreference;
    /**
     * Device id at the last onCreate or onResume. A different AppCache.did on resume means the
     * user picked another robot, so the map is reset and the device is selected again.
     */
    private int mDeviceDid = -1;
    private int mPreviousType;
    private int mPlayTextStatus = PLAY_STATUS_START;
    private MyDialog myDialog;
    private Dialog mLoadingDialog;

    private Dialog mPowerModeDialog;
    private Dialog mCleanModeDialog;
    private NetChangeBroadcast mNetChangeBroadcast;
    private DrawMapApi mDrawMapApi;
    private Timer mGetMapTimer;
    private TimerTask mTask;
    private Timer mStopCleanTimer;
    private TimerTask mStopCleanTask;

    private List<ModeInfo> mPowerModeList;
    private ModeAdapter mPowerModeAdapter;
    private List<ModeInfo> mCleanModeList;
    private ModeAdapter mCleanModeAdapter;
    private List<ModeInfo> mSettingModeList;
    private ModeAdapter mSettingModeAdapter;

    private ImageView mMenuImage;
    private ImageView mBackImage;
    private ImageView mMapLocationImage;
    private TextView mVoiceText;
    private TextView mStatusText;
    private GifImageView mBatteryGif;
    private ImageView mBatteryImage;
    private TextView mCleanTimeText;
    private TextView mCleanAreaText;
    private LinearLayout mHomePowerMode;
    private FrameLayout mHomeMapLayout;
    private LinearLayout mRechargeLayout;
    private LinearLayout mCleanLayout;
    private LinearLayout mPowerModeLayout;
    private LinearLayout mMoreLayout;
    private ImageView mRechargeImage;
    private ImageView mCleanImage;
    private ImageView mPowerModeImage;
    private ImageView mMoreImage;
    private ImageView mVoiceImage;
    private TextView mRechargeText;
    private TextView mCleanText;
    private TextView mPowerModeText;
    private TextView mMoreText;
    private TextView mAreaText;
    private TextView mSpotText;
    private TextView mWallText;
    private TextView mEditText;
    private TextView mSaveText;
    private TextView mAddText;
    private TextView mCleanedAreaText;
    private TextView mCleanedTimeText;
    private RelativeLayout mHomeWarnLayout;
    private ImageView mHomeWarnImage;
    private TextView mHomeWarnText;
    private Button mHomeWarnButton;
    private RelativeLayout mRightControlLayout;
    private RelativeLayout mAreaLayout;
    private RelativeLayout mSpotLayout;
    private RelativeLayout mAreaEditLayout;
    private RelativeLayout mWallLayout;
    private ImageView mAreaImage;
    private ImageView mSpotImage;
    private ImageView mWallImage;
    private ImageView mAreaEditImage;
    private LinearLayout mControlLayout;
    private LinearLayout mEditLayout;
    private LinearLayout mSaveLayout;
    private LinearLayout mAddLayout;
    private ImageView mAddImage;
    private ImageView mSaveImage;
    /**
     * Maps a CLEAN_MODE_* key (0 to 7) to its row in mCleanModeList. It is filled by
     * initDeviceType and must exist before initData indexes the quiet row through it.
     */
    private Map<Integer, Integer> mModeIndexMap;
    /**
     * Voice prompt state, 1 for on. It is loaded from the "voiceMode" preference and flipped only
     * after a successful 3027 reply.
     */
    private int mVoiceEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views used below must already be bound: initPowerMode writes mPowerModeImage, and
        // setButtonDisable and handleWarn touch the layouts set in initViews.
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: AppCache.ctrlVersion : " + AppCache.ctrlVersion);
        // Finishes every other activity listed in the application so this home screen is left as
        // the only one in the list.
        for (Activity activity : RobotApplication.getInstance().activitys) {
            if (!(activity instanceof ActivityHomeNew2)) {
                activity.finish();
            }
        }
        // Shows the app-update dialog when compareVersion reports AppCache.ctrlVersion as greater
        // than "2.0".
        if (VersionManagementUtil.compareVersion(AppCache.ctrlVersion, "2.0") > 0) {
            showDialogUpdateApp();
        }
        // Order matters. The three lists and mModeIndexMap must exist before initData reads the
        // quiet row, and initMap must run before anything calls mDrawMapApi.
        initCleanMode();
        initSettingMode();
        initPowerMode();
        initDeviceType();
        initData();
        initMap();
        // Starts with the controls dimmed and a "connecting" banner (type 9, code 1). They stay
        // disabled until a status report changes mCurrentWorkStatus and refreshStatus calls
        // setButtonStatus(false), or until onNetChange finds the banner text changed.
        setButtonDisable();
        handleWarn(9, 1);
        LogUtils.i(TAG, "SelectedDeviceId AppCache.did : " + AppCache.did);
        // Remembers the device and asks the native layer to select it. The 3015 reply in
        // NetJsonMessage then requests the map and the work status.
        mDeviceDid = AppCache.did;
        BridgeService.setMessageCallbackInterface(this);
        NativeCaller.SelectedDeviceId(AppCache.did);
        registerNetworkReceiver();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the quiet and voice preferences, since another screen may have changed them.
        initData();
        BridgeService.setMessageCallbackInterface(this);
        // Clears the last work mode and fault so the first status after returning rebuilds every
        // widget and banner.
        mCurrentWorkStatus = WORK_MODE_DEFAULT;
        mPreFaultCode = -1;
        mDrawMapApi.onResume();
        // A device switched while this screen was hidden gets a fresh map, the auto flag and a new
        // selection. The same device only needs its work status refreshed.
        if (mDeviceDid != AppCache.did) {
            mDeviceDid = AppCache.did;
            LogUtils.i(TAG, "reselected DeviceId : " + mDeviceDid);
            mDrawMapApi.resetMap();
            setCleanModeFlag(CLEAN_MODE_AUTO);
            NativeCaller.SelectedDeviceId(AppCache.did);
        } else {
            NativeCaller.GetDeviceWorkStatus();
        }
        // Every resume reloads these labels from resources.
        mMoreText.setText(getString(R.string.more));
        mAreaText.setText(getString(R.string.area_clean));
        mSpotText.setText(getString(R.string.clean_navigation));
        mWallText.setText(getString(R.string.wall));
        mEditText.setText(getString(R.string.area_clean_edit));
        mSaveText.setText(getString(R.string.save));
        mAddText.setText(getString(R.string.plan_add));
        mCleanedAreaText.setText(getString(R.string.cleaned_ara));
        mCleanedTimeText.setText(getString(R.string.cleaned_time));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle to the map view so it can stop drawing while hidden.
        mDrawMapApi.onPause();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_home_new2);
        mMenuImage = findViewById(R.id.title_menu);
        mBackImage = findViewById(R.id.title_back);
        mStatusText = findViewById(R.id.home_status_text);
        mBatteryImage = findViewById(R.id.home_img_battery);
        mBatteryGif = findViewById(R.id.home_gif_battery);
        mMapLocationImage = findViewById(R.id.home_map_location_image);
        mHomeMapLayout = findViewById(R.id.home_map);
        mCleanTimeText = findViewById(R.id.home_tv_time);
        mCleanAreaText = findViewById(R.id.home_area_num_text);
        mHomePowerMode = findViewById(R.id.home_power_mode);
        mRechargeLayout = findViewById(R.id.home_charge_layout);
        mCleanLayout = findViewById(R.id.home_clean_layout);
        mPowerModeLayout = findViewById(R.id.home_power_mode_layout);
        mMoreLayout = findViewById(R.id.home_more_layout);
        mRechargeImage = findViewById(R.id.home_charge_image);
        mCleanImage = findViewById(R.id.home_clean_image);
        mPowerModeImage = findViewById(R.id.home_power_mode_image);
        mMoreImage = findViewById(R.id.home_more_image);
        mRechargeText = findViewById(R.id.home_charge_text);
        mCleanText = findViewById(R.id.home_clean_text);
        mPowerModeText = findViewById(R.id.home_power_mode_text);
        mMoreText = findViewById(R.id.home_more_text);
        mAreaText = findViewById(R.id.home_area_text);
        mSpotText = findViewById(R.id.home_spot_text);
        mWallText = findViewById(R.id.home_wall_text);
        mEditText = findViewById(R.id.home_area_edit_text);
        mSaveText = findViewById(R.id.home_save_text);
        mAddText = findViewById(R.id.home_add_text);
        mCleanedAreaText = findViewById(R.id.home_cleaned_area_text);
        mCleanedTimeText = findViewById(R.id.home_cleaned_time_text);
        mHomeWarnLayout = findViewById(R.id.home_rl_warn);
        mHomeWarnImage = findViewById(R.id.home_img_warn);
        mHomeWarnText = findViewById(R.id.home_tv_warn_tip);
        mHomeWarnButton = findViewById(R.id.home_warn_button);
        mRightControlLayout = findViewById(R.id.home_right_control_layout);
        mAreaLayout = findViewById(R.id.home_area_layout);
        mSpotLayout = findViewById(R.id.home_spot_layout);
        mWallLayout = findViewById(R.id.home_wall_layout);
        mAreaLayout = findViewById(R.id.home_area_layout);
        mAreaEditLayout = findViewById(R.id.home_area_edit_layout);
        mAreaImage = findViewById(R.id.home_area_image);
        mSpotImage = findViewById(R.id.home_spot_image);
        mWallImage = findViewById(R.id.home_wall_image);
        mAreaEditImage = findViewById(R.id.home_area_edit_image);
        mControlLayout = findViewById(R.id.home_control_layout);
        mEditLayout = findViewById(R.id.home_edit_layout);
        mSaveLayout = findViewById(R.id.home_save_layout);
        mAddLayout = findViewById(R.id.home_add_layout);
        mAddImage = findViewById(R.id.home_add_image);
        mSaveImage = findViewById(R.id.home_save_image);
        // The clean time and area numbers use a font loaded from the app's assets.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/accidwf.ttf");
        mCleanTimeText.setTypeface(typeface);
        mCleanAreaText.setTypeface(typeface);
        // Makes the banner text and its button scroll as a marquee when they are too long for one
        // line.
        setScrollText(mHomeWarnText);
        setScrollText(mHomeWarnButton);

    }

    @Override
    public void onNetChange(int netType) {
        LogUtils.i(TAG, "onNetChange netType : " + netType);
        // No connection: show the warning with a help button and disable the controls.
        if (netType == NetworkUtil.NETWORK_NONE) {
            mHomeWarnLayout.setVisibility(View.VISIBLE);
            mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.robot_warn));
            mHomeWarnImage.setImageResource(R.drawable.icon_warn);
            mHomeWarnImage.setVisibility(View.VISIBLE);
            mHomeWarnText.setText(getString(R.string.check_net_is_disconnected));
            mHomeWarnButton.setVisibility(View.VISIBLE);
            mHomeWarnButton.setText(getString(R.string.how_to_connect));
            setButtonDisable();
        } else {
            // The banner is hidden only if it still shows the disconnect message, so a device
            // fault shown in it stays visible.
            if (mHomeWarnLayout.getVisibility() == View.VISIBLE &&
                    TextUtils.equals(getString(R.string.check_net_is_disconnected), mHomeWarnText.getText().toString())) {
                mHomeWarnLayout.setVisibility(View.GONE);
                mHomeWarnButton.setVisibility(View.GONE);
            }
            // While the banner still reads "connecting", the device has not answered yet, so the
            // controls stay disabled. Otherwise state is reset and the device is selected again,
            // and its 3015 reply reloads the map and status.
            if (TextUtils.equals(getString(R.string.connectting), mHomeWarnText.getText().toString())) {
                setButtonDisable();
            } else {
                mCurrentWorkStatus = WORK_MODE_DEFAULT;
                mPreFaultCode = -1;
                setButtonEnable();
                NativeCaller.SelectedDeviceId(AppCache.did);
            }
        }
    }

    @Override
    public void onStatusListener(StatusInfo statusInfo) {
        mAreaCleanFlag = statusInfo.getHasHistoryMap();
        int cleanTime = statusInfo.getCleanTime();
        int batteryPercent = statusInfo.getBatteryPercent();
        double cleanArea = statusInfo.getCleanSize();
        int chargeState = statusInfo.getChargeState();
        int workMode = statusInfo.getWorkingMode();
        // Device preference 1 to 3 as the inline comment lists. refreshPowerMode subtracts one to
        // get a POWER_MODE_* index.
        int cleanPreference = statusInfo.getCleanPreference();//1 Eco 2 标准 3 强劲
        int repeatClean = statusInfo.getRepeatClean();

        handleWarn(statusInfo.getFaultType(), statusInfo.getFaultCode());
        refreshStatus(cleanTime, batteryPercent, cleanArea, chargeState, workMode, cleanPreference, repeatClean);
    }


    @Override
    public void onMapListener(int mapType) {
        getGlobalMapData(mapType);
    }

    private void setScrollText(TextView textView) {
        // A marquee runs only on a single-line view that is focusable and selected. A repeat limit
        // of -1 makes it scroll without end.
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setFocusable(true);
        textView.setMarqueeRepeatLimit(-1);
        textView.setFocusableInTouchMode(true);
        textView.setSelected(true);
    }

    @Override
    protected void setListeners() {
        // The voice switch inside the "more" dialog is wired separately in showCleanModeDialog,
        // because its view exists only after that dialog is inflated.
        mMenuImage.setOnClickListener(this);
        mBackImage.setOnClickListener(this);
        mMapLocationImage.setOnClickListener(this);
        mRechargeLayout.setOnClickListener(this);
        mPowerModeLayout.setOnClickListener(this);
        mCleanLayout.setOnClickListener(this);
        mMoreLayout.setOnClickListener(this);
        mSaveLayout.setOnClickListener(this);
        mAddLayout.setOnClickListener(this);
        mAreaImage.setOnClickListener(this);
        mSpotImage.setOnClickListener(this);
        mWallImage.setOnClickListener(this);
        mAreaEditImage.setOnClickListener(this);
        mHomeWarnButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler for every clickable view. Its cases are matched by view id.
        switch (v.getId()) {
            case R.id.title_menu:
                startActivity(new Intent(this, ActivityHomeNewMenu.class));
                break;
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.home_map_location_image:
                // Re-centres the map on the robot.
                mDrawMapApi.resetLocation();
                break;
            case R.id.home_charge_layout:
                showBackChargeDialog();
                break;
            case R.id.home_clean_layout:
                clickCleanButton();
                break;
            case R.id.home_power_mode_layout:
                showPowerModeDialog();
                break;
            case R.id.home_more_layout:
                showCleanModeDialog();
                break;
            case R.id.home_save_layout:
                Log.e(TAG, "onClick: 保存");
                saveAreaMap();
                break;
            case R.id.home_add_layout:
                Log.e(TAG, "onClick: 添加");
                clickAddAreaButton();
                break;
            case R.id.home_area_image:
            case R.id.home_area_edit_image:
                // While fault 502 is the last fault code, area and spot taps are ignored without
                // any message.
                if (mPreFaultCode != 502) {
                    clickAreaCleanButton();
                }
                break;
            case R.id.home_spot_image:
                if (mPreFaultCode != 502) {
                    clickSpotCleanButton();
                }
                break;
            case R.id.home_wall_image:
                clickWallCleanButton();
                break;
            // This id belongs to the switch inflated in the "more" dialog, which also points its
            // click listener here.
            case R.id.home_voice_switch_layout:
                setVoiceStatus();
                break;
            case R.id.home_warn_button:
                clickWarnButton();
                break;
            default:
                break;
        }
    }

    private void initData() {
        // The quiet ("wurao") flag defaults to enabled (1) when nothing is stored, and so does
        // voice.
        int wuraoEnabled = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "wuraoEnable", 1);
        int enabled = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "voiceMode", 1);
        SharedPreferenceUtil.getFromCache(this, "cleanRobot", "ecoMode", 2);
        mCleanModeList.get(mModeIndexMap.get(CLEAN_MODE_QUIET)).setEnable(wuraoEnabled == 1);
        mVoiceEnabled = enabled;
        // Finds the selected robot in the bridge's device list. If its default id is 0, it asks
        // the native layer to make it the default device, then stops at the first match.
        for (Device device : BridgeService.devices) {
            if (AppCache.did == device.getDevid()) {
                //设置为默认类型设备
                if (device.getDefaultID() == 0) {
                    NativeCaller.UserSetDefaultOptdevice(AppCache.did);
                }
                break;
            }
        }
    }

    private void initMap() {
        // Builds the map view inside mHomeMapLayout and registers this activity for status and
        // map-type callbacks.
        mDrawMapApi = new DrawMapApi();
        mDrawMapApi.initMapView(this, mHomeMapLayout);
        mDrawMapApi.setStatusListener(this);
        mDrawMapApi.setMapListener(this);
        mDrawMapApi.setMapDataParseListener(new MapDataParseListener() {
            @Override
            public void callGetLidarMap() {
                cancelGetMapTimer();
            }

            @Override
            public void callRefreshMap() {

            }

            @Override
            public void isGetGlobalData(boolean b) {

            }


        });
        // On an io thread, loads the cached map for this device or clears stale caches, then waits
        // 2 s. Back on the main thread it removes the map view's background.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                updateCacheMapView();
                sleepCurrentThread(2000);
                e.onNext("");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String string) throws Exception {
                mDrawMapApi.setBackground(null);
            }
        });
    }

    private void initCleanMode() {
        // Builds the eight rows of the "more" grid. The three arrays are parallel and must keep
        // the row order of mModeIndexMap: manual, mopping, corners, spot, quiet, twice, locate and
        // upgrade, so row i matches key i.
        mCleanModeList = new ArrayList<>();

        int[] disableIcons = {
                R.drawable.icon_more_manual,//手动控制
                R.drawable.icon_more_puntual,//地面清扫
                R.drawable.icon_more_corners,//角落清扫
                R.drawable.icon_more_spot,//定点清扫
                R.mipmap.quiet_disable,//勿扰模式
                R.drawable.icon_more_twice,//双次清扫
                R.mipmap.device_loc,//查找机器
                R.mipmap.device_update};//系统升级
        int[] enableIcons = {
                R.drawable.icon_more_manual,//手动控制
                R.drawable.icon_more_puntual,//地面清扫
                R.drawable.icon_more_corners,//角落清扫
                R.drawable.icon_more_spot,//定点清扫
                R.mipmap.quiet_enable,//勿扰模式
                R.drawable.icon_more_twice_enable,//双次清扫
                R.mipmap.device_loc,//查找机器
                R.mipmap.device_update};//系统升级
        int[] textResIds = {
                R.string.manual,//手动控制
                R.string.mopping,//地面清扫
                R.string.corners,//角落清扫
                R.string.puntual,//定点清扫
                R.string.device_wurao,//勿扰模式
                R.string.twice_clean,//双次清扫
                R.string.device_loc,//查找机器
                R.string.device_update};//系统升级

        // Every row starts disabled. Modes are highlighted later by setCleanModeFlag, and the
        // quiet and twice rows by preferences and status.
        for (int i = 0; i < disableIcons.length; i++) {
            ModeInfo modeInfo = new ModeInfo();
            modeInfo.setDisableImageResId(disableIcons[i]);
            modeInfo.setEnableImageResId(enableIcons[i]);
            modeInfo.setTextResId(textResIds[i]);
            modeInfo.setEnable(false);
            mCleanModeList.add(modeInfo);
        }
        mCleanModeAdapter = new ModeAdapter(this, mCleanModeList);
    }

    private void initSettingMode() {

        // Settings grid with a single reset-map row, which is position 0 and SETTING_RESET_MAP.
        mSettingModeList = new ArrayList<>();

        int[] disableIcons = {
                R.drawable.home_reset_map,//重置地图
        };
        int[] enableIcons = {
                R.drawable.home_reset_map,//重置地图
        };
        int[] textResIds = {
                R.string.home_mode_map//重置地图
        };

        for (int i = 0; i < disableIcons.length; i++) {
            ModeInfo modeInfo = new ModeInfo();
            modeInfo.setDisableImageResId(disableIcons[i]);
            modeInfo.setEnableImageResId(enableIcons[i]);
            modeInfo.setTextResId(textResIds[i]);
            modeInfo.setEnable(false);
            mSettingModeList.add(modeInfo);
        }
        mSettingModeAdapter = new ModeAdapter(this, mSettingModeList);
    }

    private void initPowerMode() {
        // Power grid rows in eco, normal and turbo order, matching POWER_MODE_0 to 2. Enabled and
        // disabled icons are the same, so only the enable flag, read by ModeAdapter, marks the
        // selection.
        mPowerModeList = new ArrayList<>();

        int[] disableIcons = {
                R.mipmap.eco_enable,
                R.mipmap.normal_enable,
                R.mipmap.powerful
        };
        int[] enableIcons = {
                R.mipmap.eco_enable,
                R.mipmap.normal_enable,
                R.mipmap.powerful
        };
        int[] textResIds = {
                R.string.eco,//环保模式
                R.string.normal,//标准模式
                R.string.powerful//强劲模式
        };

        for (int i = 0; i < disableIcons.length; i++) {
            ModeInfo modeInfo = new ModeInfo();
            modeInfo.setDisableImageResId(disableIcons[i]);
            modeInfo.setEnableImageResId(enableIcons[i]);
            modeInfo.setTextResId(textResIds[i]);
            modeInfo.setEnable(false);
            mPowerModeList.add(modeInfo);
        }

        // Normal is preselected and shown on the power button until a status report says
        // otherwise.
        final ModeInfo modeInfo = mPowerModeList.get(POWER_MODE_NORMAL);
        modeInfo.setEnable(true);
        mPowerModeImage.setImageResource(modeInfo.getDisableImageResId());
        mPowerModeText.setText(modeInfo.getTextResId());

        mPowerModeAdapter = new ModeAdapter(this, mPowerModeList);
    }

    private void initDeviceType() {
        // The keys equal their positions, so the reverse lookup in clickCleanMode returns the same
        // number it receives. The map still decides which modes have a row.
        mModeIndexMap = new HashMap<>();
        mModeIndexMap.put(CLEAN_MODE_MANUAL, 0);//手动控制
        mModeIndexMap.put(CLEAN_MODE_SCRUBBING, 1);//地面清扫
        mModeIndexMap.put(CLEAN_MODE_EDGE, 2);//角落清扫
        mModeIndexMap.put(CLEAN_MODE_SPIRAL, 3);//定点清扫
        mModeIndexMap.put(CLEAN_MODE_QUIET, 4);//勿扰模式
        mModeIndexMap.put(CLEAN_MODE_TWICE, 5);//双次清扫
        mModeIndexMap.put(CLEAN_MODE_LOCATION, 6);//寻找机器
        mModeIndexMap.put(CLEAN_MODE_UPDATE, 7);//系统升级
    }


    @Override
    public void NetJsonMessage(int cmd, String data) {
        super.NetJsonMessage(cmd, data);
        if (rsp == null) {
            return;
        }
        switch (cmd) {
            // Commands 3013, 3010 and 3011 are the stop commands that stopClean sends. A success
            // reply cancels any repeating stop timer.
            case 3013:
                if (rsp.getResult() == 0) {
                    cancelStopCleanTimer();
                }
                break;
            case 3009:
                dismissLoadingDialog();
                break;
            case 3010:
            case 3011:
                if (rsp.getResult() == 0) {
                    cancelStopCleanTimer();
                }
                break;
            // Reply to device selection. On success it requests the global map and the work
            // status, shows the firmware prompt once per app run if the cached "newVersion" flag
            // is 1, and starts polling the map type that fits the current mode.
            case 3015:
                if (rsp.getResult() == 0) {
                    NativeCaller.GetdeviceGlobalInfo(AppCache.did);//获得地图
                    NativeCaller.GetDeviceWorkStatus();//获得设备状态
                    if (SharedPreferenceUtil.getFromCache(this, "cleanRobot", "newVersion", 0) == 1) {
                        if (RobotApplication.isFristRun) {
                            mHandler.sendEmptyMessage(MSG_DEVICE_UPGRADE);
                            RobotApplication.isFristRun = false;
                        }
                    }
                    // The polled map type follows the mode: 511 in area mode, 767 in navigation
                    // (spot) mode, and 255 otherwise, as the inline comments label them.
                    if (mCurrentMode == CLEAN_MODE_AREA) {
                        getGlobalMapData(511);//分区
                    } else if (mCurrentMode == CLEAN_MODE_SPOT) {
                        getGlobalMapData(767);//清扫导航
                    } else {
                        getGlobalMapData(255);
                    }
                    // Clearing the last mode and fault makes the next status report redraw
                    // everything for the newly selected device.
                    mCurrentWorkStatus = WORK_MODE_DEFAULT;
                    mPreFaultCode = -1;
                } else {
                    // A failed selection is retried at once by selecting the same device again.
                    // This repeats until a success reply arrives.
                    LogUtils.i(TAG, "SelectedDeviceId AppCache.did : " + AppCache.did);
                    NativeCaller.SelectedDeviceId(AppCache.did);
                }
                break;
            case 3016:
                LogUtils.i(TAG, "DEVICE_CONTROL_UNLOCK");
                // On 3016 the shared connection flag is cleared.
                AppCache.isConnected = false;
                break;
            case 3027:
                setVoiceResponse();
                break;
            case 3035:
                // On success the local quiet flag is inverted rather than set. This relies on the
                // request having asked for the opposite of the current row state, which
                // setQuietHours ensures.
                if (rsp.getResult() == 0) {
                    ModeInfo quietInfo = mCleanModeList.get(mModeIndexMap.get(CLEAN_MODE_QUIET));
                    boolean isEnable = !quietInfo.isEnable();
                    quietInfo.setEnable(isEnable);
                    SharedPreferenceUtil.saveToCache(this, "cleanRobot", "wuraoEnable", isEnable ? 1 : 0);
                }
                break;
            case 3022:
                // Reply code 3022 re-reads preferences and the default device on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
                break;
            case 3041:
                // Reply code 3041 is also the edge-clean command that startClean and stopClean
                // send. Success cancels the stop timer and forces a full redraw, and failure shows
                // a toast on the UI thread.
                if (rsp.getResult() == 0) {
                    cancelStopCleanTimer();
                    mCurrentWorkStatus = WORK_MODE_DEFAULT;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RobotToast.getInsance().show(getString(R.string.set_failed));
                        }
                    });
                }
                break;
            case 3500:
                // Reply 3500 carries a JSON status snapshot, which syncDeviceStatus applies the
                // same way as a pushed status.
                syncDeviceStatus();
                break;
            // Replies to saving areas (3501) or walls (3502). Both close the spinner and rebuild
            // the view from the work status. The area list is then parsed, with the isPost flag
            // telling DrawMapApi which reply it came from, and parse errors are only logged.
            case 3501:
                dismissLoadingDialog();
                setAreaInfoResult();
                try {
                    doParseAreaInfo(true);
                } catch (Exception e) {
                    LogUtils.e(TAG, "doParseWallData", e);
                }
                break;
            case 3502:
                dismissLoadingDialog();
                setAreaInfoResult();
                try {
                    doParseAreaInfo(false);
                } catch (Exception e) {
                    LogUtils.e(TAG, "doParseAreaInfo", e);
                }
                break;
            case 3504:
                // Reply 3504 answers the reset-map request sent from showClearHistoryMap, and its
                // result is shown as a toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rsp.getResult() == 0) {
                            RobotToast.getInsance().show(getString(R.string.reset_map_ok));
                        } else {
                            RobotToast.getInsance().show(getString(R.string.reset_map_failed));
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void NetBinaryMessage(int cmd, byte[] data, int len) {
        super.NetBinaryMessage(cmd, data, len);

        LogUtils.w(TAG, "NetBinaryMessage -> cmd : " + cmd + ", length : " + len);
        mDrawMapApi.parseMapData(cmd, data);
        if (cmd == 4015) {
            cancelGetMapTimer();
            dismissLoadingDialog();
            mHandler.removeMessages(MSG_GET_MAP);
        }
    }


    /**
     * Runs on an io thread from initMap. If the cached device id differs from the selected one, it
     * wipes the "cleanRobot" preferences and the plan, history, global and charge-position cache
     * files, then stores the new id. Otherwise it replays the saved global map through
     * parseMapData as if it were a 4015 payload, so a map shows before the device answers.
     */
    private void updateCacheMapView() {
        final int cacheDid = SharedPreferenceUtil.getFromCache(this, "appConfigue", "cacheDevId", -1);
        LogUtils.i(TAG, "AppCache.did : " + AppCache.did + ", cacheDid : " + cacheDid);
        if (AppCache.did != cacheDid) {
            //选择设备与缓存设备不一样时，清除缓存数据
            SharedPreferenceUtil.clearShareCache(this, "cleanRobot");
            SerializUtil.deleteCacheFile(this, "planTimeFile");
            SerializUtil.deleteCacheFile(this, "historyMap");
            SerializUtil.deleteCacheFile(this, "globalMap");
            SerializUtil.deleteCacheFile(this, "chargePositionMap");
            SharedPreferenceUtil.saveToCache(this, "appConfigue", "cacheDevId", AppCache.did);//删除后覆盖设备did
        } else {
            byte[] cacheGlobal = (byte[]) SerializUtil.derializObject(this, "globalMap");
            if (cacheGlobal != null && cacheGlobal.length > 0) {
                LogUtils.i(TAG, "updateGlobalMap cacheGlobal : " + cacheGlobal.length);
                mDrawMapApi.parseMapData(4015, cacheGlobal);
            }
        }
    }

    private void setVoiceResponse() {
        // Voice is flipped locally only when the device confirms the 3027 reply, and the new value
        // is persisted so initData restores it.
        if (rsp.getResult() == 0) {
            if (mVoiceEnabled == 1) {
                mVoiceEnabled = 0;
            } else {
                mVoiceEnabled = 1;
            }
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "voiceMode", mVoiceEnabled);
            // The switch image belongs to the "more" dialog, and the new icon is set on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVoiceEnabled == 1) {
                        mVoiceImage.setImageResource(R.drawable.icon_switch_enable);
                    } else {
                        mVoiceImage.setImageResource(R.drawable.icon_switch_disable);
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RobotToast.getInsance().show(getString(R.string.set_failed));
                }
            });
        }
    }

    private void syncDeviceStatus() {
        // Applies the 3500 status JSON. A missing key makes JsonObject.get return null and
        // getAsInt throw. The catch only logs it and skips both refreshes, though mAreaCleanFlag
        // may already have been updated.
        if (rsp.getResult() != 0) {
            return;
        }
        try {
            mAreaCleanFlag = rsp.getInfo().get("areaCleanFlag").getAsInt();
            int cleanTime = rsp.getInfo().get("cleanTime").getAsInt();
            int batteryPercent = rsp.getInfo().get("battary").getAsInt();
            // Clean size is read as an int and widened to double for the same area formatting used
            // with StatusInfo.
            double cleanArea = rsp.getInfo().get("cleanSize").getAsInt();
            int chargeState = rsp.getInfo().get("chargeStatus").getAsInt();
            int workMode = rsp.getInfo().get("workMode").getAsInt();
            int cleanPreference = rsp.getInfo().get("cleanPerference").getAsInt();
            int repeatClean = rsp.getInfo().get("repeatClean").getAsInt();
            int mapHeadId = rsp.getInfo().get("map_head_id").getAsInt();
            int type = rsp.getInfo().get("type").getAsInt();
            int faultCode = rsp.getInfo().get("faultCode").getAsInt();

            // Here the status is refreshed before the fault banner, the reverse of
            // onStatusListener.
            refreshStatus(cleanTime, batteryPercent, cleanArea, chargeState, workMode, cleanPreference, repeatClean);
            handleWarn(type, faultCode);
        } catch (Exception e) {
            LogUtils.e(TAG, "syncDeviceStatus", e);
        }
    }

    /**
     * Applies one status report on the UI thread. The final parameters let the Runnable capture
     * them.
     */
    private void refreshStatus(final int time, final int percent, final double area, final int chargeStatus, final int workMode, final int cleanPreference, final int repeatClean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChargeStatus = chargeStatus;
                LogUtils.i(TAG, "refreshStatus -> mCurrentWorkStatus : " + mCurrentWorkStatus + ", workMode : " + workMode + ", mCurrentMode : " + mCurrentMode);

                // The widgets are rebuilt only when the work mode actually changes.
                // setButtonStatus(false) first re-enables every control, and refreshWorkMode may
                // then disable them again for return-to-base modes.
                if (mCurrentWorkStatus != workMode) {
                    mCurrentWorkStatus = workMode;
                    setButtonStatus(false);//设置按钮状态
                    refreshWorkMode(workMode);//刷新工作模式
                }
                updateBatteryView(chargeStatus, percent, workMode);

                refreshPowerMode(cleanPreference);

                // The twice-clean row follows the device: any repeatClean above zero marks it
                // enabled.
                mCleanModeList.get(mModeIndexMap.get(CLEAN_MODE_TWICE)).setEnable(repeatClean > 0);

                // Time is shown with at least two digits, so 5 becomes "05".
                mCleanTimeText.setText(String.format("%02d", time));
                // The device area is divided by 100 and shown with one decimal. "#.0" drops the
                // leading zero below 1, which the branch below puts back. For example, 50 gives
                // ".5" and is shown as "0.5", while 250 gives "2.5".
                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                String s = decimalFormat.format(area * 0.01);
                if (area < 95) {
                    mCleanAreaText.setText("0" + s);
                } else {
                    mCleanAreaText.setText(s);
                }
            }
        });
    }

    private void updateBatteryView(int chargeStatus, int percent, int workMode) {
        // Values under 100 are used directly as the level, so only 1 to 4 pick an icon. Values
        // from 100 up hold a percentage offset by 100, which is turned into a level. For example,
        // 150 becomes 50, then 0.5, which is under 0.7 and gives level 3, while 110 gives 0.1 and
        // level 1.
        int level = percent;
        //大于等于100时按百分比换算成电量等级
        if (percent >= 100) {
            percent -= 100;
            double value = percent / 100.0f;
            if (value < 0.15) {
                level = 1;
            } else if (value < 0.4) {
                level = 2;
            } else if (value < 0.7) {
                level = 3;
            } else {
                level = 4;
            }
        }
        Log.e(TAG, "updateBatteryView: battery : " + level);
        // While charging, levels 1 to 3 play a charging animation. Level 4 shows the static full
        // icon only after tip 2105 has set mIsChargeFinished, and any other level shows the plain
        // charging icon.
        if (chargeStatus == 1) {
            //充电中
            mBatteryImage.setVisibility(View.GONE);
            mBatteryGif.setVisibility(View.VISIBLE);
            switch (level) {
                case 1:
                    startGifAnimation("power_low.gif");
                    break;
                case 2:
                    startGifAnimation("power_mid.gif");
                    break;
                case 3:
                    startGifAnimation("power_almost.gif");
                    break;
                case 4:
                    if (mIsChargeFinished) {
                        mBatteryGif.setVisibility(View.GONE);
                        mBatteryImage.setVisibility(View.VISIBLE);
                        mBatteryImage.setImageResource(R.drawable.power_full);
                    } else {
                        startGifAnimation("power_almost.gif");
                    }

                    break;
                default:
                    mBatteryGif.setVisibility(View.GONE);
                    mBatteryImage.setVisibility(View.VISIBLE);
                    mBatteryImage.setImageResource(R.drawable.icon_home_title_back_filling);
                    break;
            }
        } else {
            // Not charging but in any of these return-to-base or interrupted modes, levels 1 to 4
            // play a returning animation. Any other level keeps whatever is already shown.
            if (workMode == WORK_MODE_GO_HOME || workMode == WORK_MODE_GLOBAL_GO_HOME || workMode == WORK_MODE_GLOBAL_BROKEN || workMode == WORK_MODE_NAVIGATION_GO_HOME || workMode == WORK_MODE_FIX_POINT_GO_HOME || workMode == WORK_MODE_SCREW_GO_HOME || workMode == WORK_MODE_CORNERS_GO_HOME || workMode == WORK_MODE_MOPPING_GO_HOME || workMode == WORK_MODE_AREA_GO_HOME || workMode == WORK_MODE_AREA_BROKEN) {
                mBatteryGif.setVisibility(View.VISIBLE);
                mBatteryImage.setVisibility(View.GONE);
                switch (level) {
                    case 1:
                        startGifAnimation("filler_back_low.gif");
                        break;
                    case 2:
                        startGifAnimation("fill_back_mid.gif");
                        break;
                    case 3:
                    case 4:
                        startGifAnimation("fill_back_almost.gif");
                        break;
                }

            } else {
                // Idle or cleaning: a static icon per level. A level outside 1 to 4 leaves the
                // previous image in place.
                mBatteryGif.setVisibility(View.GONE);
                mBatteryImage.setVisibility(View.VISIBLE);
                switch (level) {
                    case 1:
                        mBatteryImage.setImageResource(R.drawable.power_low);
                        break;
                    case 2:
                        mBatteryImage.setImageResource(R.drawable.power_mid);
                        break;
                    case 3:
                        mBatteryImage.setImageResource(R.drawable.power_almost);
                        break;
                    case 4:
                        mBatteryImage.setImageResource(R.drawable.power_full);
                        break;
                }
            }
        }
    }

    /**
     * Name of the last animation started, and the drawable currently playing. The drawable is
     * recycled before the next one is loaded, to free its native bitmap.
     */
    String preGifName = "";
    private GifDrawable gifFromAssets = null;

    /**
     * Replaces the battery animation with the named GIF from assets and plays it 10 times. It is
     * called on each status report that lands in an animated branch, so the animation restarts
     * each time.
     */
    private void startGifAnimation(String gifName) {
        if (gifFromAssets != null) {
            gifFromAssets.recycle();
            gifFromAssets = null;
        }
        try {
            gifFromAssets = new GifDrawable(getAssets(), gifName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        preGifName = gifName;
        mBatteryGif.setImageDrawable(gifFromAssets);
        gifFromAssets.setLoopCount(10);
        gifFromAssets.start();

    }

    /**
     * Posts a map re-request after GET_MAP_TIME_OUT unless mapId is one of the listed values.
     */
    private void getMapDelay(int mapId) {
        if (mapId != 0 &&
                mapId != 2 &&
                mapId != 4 &&
                mapId != 9 &&
                mapId != 31 &&
                mapId != 37) {
            mHandler.sendEmptyMessageDelayed(MSG_GET_MAP, GET_MAP_TIME_OUT);
        }
    }

    private void refreshPowerMode(int cleanPreference) {
        // Device values 1 to 3 become indexes 0 to 2. For example, 3 gives TURBO and the
        // "powerful" row and icon. A value outside that range is still stored, so the UI is
        // skipped, but the same value will not be handled again.
        if (mPowerPreference != (cleanPreference - 1)) {
            mPowerPreference = cleanPreference - 1;
            if (mPowerPreference >= POWER_MODE_ECO && mPowerPreference <= POWER_MODE_TURBO) {
                for (ModeInfo modeInfo : mPowerModeList) {
                    modeInfo.setEnable(false);
                }
                final ModeInfo modeInfo = mPowerModeList.get(mPowerPreference);
                modeInfo.setEnable(true);
                mPowerModeImage.setImageResource(modeInfo.getDisableImageResId());
                mPowerModeText.setText(modeInfo.getTextResId());

            }
        }
    }

    private void refreshWorkMode(int workMode) {
        // Maps a device work mode onto mCurrentMode, the title, the clean button label, the charge
        // button, the header icon (menu or back) and the visible widget group. handleWarn also
        // calls it to redraw after self-check or relocalization starts or ends.
        switch (workMode) {
            // Idle returns the screen to auto mode with a start button and removes any area
            // drawing from the map.
            case WORK_MODE_IDLE:
                //待机
                setBackImage(false);
                mCurrentMode = CLEAN_MODE_AUTO;
                setTitleModeText(mCurrentMode);
                setPlayButton(PLAY_STATUS_START);
                setCleanModeFlag(mCurrentMode);
                showAllWidget();
                mDrawMapApi.clearAreaMap();
                break;
            case WORK_MODE_AUTO:
                //自动清扫
                setBackImage(false);
                mCurrentMode = CLEAN_MODE_AUTO;
                setTitleModeText(mCurrentMode);
                setStatusText(getString(R.string.clean_auto));
                setStatusView(STATUS_WORKING);
                setPlayButton(PLAY_STATUS_PAUSE);
                setCleanModeFlag(mCurrentMode);
                showAllWidget();
                break;
            // Manual driving shows auto mode in the title, keeps the widgets and clears area
            // drawings.
            case WORK_MODE_MANUAL:
                //手动控制
                mCurrentMode = CLEAN_MODE_AUTO;
                setTitleModeText(mCurrentMode);
                setPlayButton(PLAY_STATUS_START);
                setStatusView(STATUS_ONLINE);
                setCleanModeFlag(mCurrentMode);
                mDrawMapApi.clearAreaMap();
                break;
            case WORK_MODE_AUTO_PAUSE:
                //自动清扫暂停
                if (mCurrentMode == CLEAN_MODE_WALL) {
                    setBackImage(true);
                } else {
                    setBackImage(false);
                }
                setTitleModeText(CLEAN_MODE_AUTO);
                setPlayButton(PLAY_STATUS_START);
                setStatusView(STATUS_ONLINE);
                setStatusText(getString(R.string.clean_auto));
                if (mCurrentMode == CLEAN_MODE_WALL) {
                    setCleanModeFlag(mCurrentMode);
                    showEditLayout();
                } else {
                    mCurrentMode = CLEAN_MODE_AUTO;
                    setCleanModeFlag(mCurrentMode);
                    showAllWidget();
                }
                break;
            // Returning to base disables most controls but keeps the charge button enabled and
            // relabelled "cancel", so the return can be cancelled.
            case WORK_MODE_GO_HOME:
                //回充
                setBackImage(false);
                setButtonStatus(true);
                setTitleModeText(CLEAN_MODE_AUTO);
                setStatusView(STATUS_RECHARGE);
                setPlayButton(PLAY_STATUS_START);
                break;
            case WORK_MODE_GLOBAL_GO_HOME:
            case WORK_MODE_GLOBAL_BROKEN:
                setBackImage(false);
                setButtonStatus(true);
                setStatusView(STATUS_RECHARGE);
                setPlayButton(PLAY_STATUS_START);
                break;
            case WORK_MODE_NAVIGATION_GO_HOME:
                //导航回充
                setBackImage(true);
                setButtonStatus(true);
                setStatusView(STATUS_RECHARGE);
                setPlayButton(PLAY_STATUS_START);
                break;
            // Point cleaning can only be stopped, not paused, so the button reads "stop" and every
            // side widget is hidden.
            case WORK_MODE_FIX_POINT:
                //点动清扫
                setBackImage(false);
                mCurrentMode = CLEAN_MODE_POINT;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_STOP);
                setStatusView(STATUS_WORKING);
                setStatusText(getString(R.string.clean_point));
                showNoneWidget();
                break;
            // Navigation in progress: the map is shown in spot mode without editing (false).
            case WORK_MODE_NAVIGATION:
                //清扫导航
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_SPOT;
                setTitleModeText(mCurrentMode);
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_PAUSE);
                setStatusView(STATUS_WORKING);
                setStatusText(getString(R.string.clean_navigation));
                showSpotWidget();
                mDrawMapApi.setCurrentCleanMode(mCurrentMode, false);
                break;
            // A navigation pause during wall editing keeps the edit row. Otherwise the map becomes
            // editable (true) so a new target point can be placed, and the listener warns when a
            // wall covers it.
            case WORK_MODE_NAVIGATION_PAUSE:
                //清扫导航暂停
                setBackImage(true);
                if (mCurrentMode == CLEAN_MODE_WALL) {
                    showEditLayout();
                } else {
                    setSpotDetectListener();//设置点动监听
                    mCurrentMode = CLEAN_MODE_SPOT;
                    setTitleModeText(mCurrentMode);
                    setCleanModeFlag(mCurrentMode);
                    setPlayButton(PLAY_STATUS_START);
                    setStatusView(STATUS_ONLINE);
                    showSpotWidget();
                    mDrawMapApi.setCurrentCleanMode(mCurrentMode, true);
                }
                break;
            case WORK_MODE_NAVIGATION_IDLE:
                //清扫导航待机
                setBackImage(true);
                setSpotDetectListener();//设置点动监听
                mCurrentMode = CLEAN_MODE_SPOT;
                setTitleModeText(mCurrentMode);
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_START);
                setStatusView(STATUS_ONLINE);
                showSpotWidget();
                mDrawMapApi.setCurrentCleanMode(mCurrentMode, true);
                break;
            // Spiral (spot) cleaning and its return use the stop label and hide every side widget.
            case WORK_MODE_SCREW_CLEAN:
                //定点清扫
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_SPIRAL;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_STOP);
                setStatusView(STATUS_WORKING);
                setStatusText(getString(R.string.puntual));
                showNoneWidget();
                break;
            case WORK_MODE_SCREW_GO_HOME:
                //定点清扫回充
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_SPIRAL;
                setCleanModeFlag(mCurrentMode);
                setButtonStatus(true);
                setStatusView(STATUS_RECHARGE);
                setPlayButton(PLAY_STATUS_START);
                setStatusText(getString(R.string.puntual));
                showNoneWidget();
                break;
            // Corner cleaning shows only the wall button, with a pause label.
            case WORK_MODE_CORNERS_CLEAN:
                //角落清扫
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_EDGE;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_PAUSE);
                setStatusView(STATUS_WORKING);
                setStatusText(getString(R.string.corners));
                showWallWidget();
                break;
            // Unlike the other pauses, a corner pause keeps the "working" status view, which still
            // leaves the charge button enabled.
            case WORK_MODE_CORNERS_PAUSE:
                //角落清扫暂停
                setBackImage(true);
                if (mCurrentMode == CLEAN_MODE_WALL) {
                    showEditLayout();
                } else {
                    mCurrentMode = CLEAN_MODE_EDGE;
                    setCleanModeFlag(mCurrentMode);
                    setPlayButton(PLAY_STATUS_START);
                    setStatusView(STATUS_WORKING);
                    setStatusText(getString(R.string.corners));
                    showWallWidget();
                }
                break;
            case WORK_MODE_CORNERS_GO_HOME:
                //角落清扫回充
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_EDGE;
                setCleanModeFlag(mCurrentMode);
                setButtonStatus(true);
                setStatusView(STATUS_RECHARGE);
                setPlayButton(PLAY_STATUS_START);
                setStatusText(getString(R.string.corners));
                showNoneWidget();
                break;
            // If the user pressed the area button (mAreaEditMode), this pause opens the edit row
            // and clears the flag. Otherwise the area widgets are shown with a start label.
            case WORK_MODE_AREA_PAUSE:
                //分区清扫暂停
                setBackImage(true);
                LogUtils.i(TAG, "mAreaEditMode : " + mAreaEditMode);
                if (mCurrentMode == CLEAN_MODE_WALL) {
                    showEditLayout();
                } else {
                    if (mAreaEditMode) {
                        mAreaEditMode = false;
                        mCurrentMode = CLEAN_MODE_AREA;
                        showEditLayout();
                        setPlayButton(PLAY_STATUS_START);
                        setStatusView(STATUS_ONLINE);
                    } else {
                        mCurrentMode = CLEAN_MODE_AREA;
                        setCleanModeFlag(CLEAN_MODE_AREA);
                        setPlayButton(PLAY_STATUS_START);
                        setStatusView(STATUS_ONLINE);
                        setStatusText(getString(R.string.area_clean));
                        showAreaWidget();
                    }
                }
                break;
            case WORK_MODE_AREA_CLEAN:
                //分区清扫
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_AREA;
                setTitleModeText(mCurrentMode);
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_PAUSE);
                setStatusView(STATUS_WORKING);
                showAreaWidget();
                mDrawMapApi.setCurrentCleanMode(mCurrentMode, false);
                break;
            // An interrupted area clean can only be stopped, and the warn button then leads to
            // showResetDialog.
            case WORK_MODE_AREA_BROKEN:
                //分区清扫中断
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_AREA;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_STOP);
                setStatusView(STATUS_WORKING);
                setStatusText(getString(R.string.area_clean));
                showAreaWidget();
                break;
            case WORK_MODE_AREA_GO_HOME:
                //分区清扫回充
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_AREA;
                setButtonStatus(true);
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_START);
                setStatusText(getString(R.string.area_clean));
                showNoneWidget();

                break;
            // In area idle the edit row opens when the area button requested it. Otherwise the
            // area widgets are shown, and the clean button keeps its previous label.
            case WORK_MODE_AREA_IDLE:
                //分区待机
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_AREA;
                setTitleModeText(mCurrentMode);
                Log.e(TAG, "refreshWorkMode: *****************************  mAreaEditMode =" + mAreaEditMode);
                if (mAreaEditMode) {
                    mAreaEditMode = false;
                    showEditLayout();
                } else {
                    showAreaWidget();
                }
                break;
            // Mopping and its pause and return all show the wall-only widget set.
            case WORK_MODE_MOPPING_CLEAN:
                //地面清扫
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_SCRUBBING;
                setCleanModeFlag(mCurrentMode);
                setPlayButton(PLAY_STATUS_PAUSE);
                setStatusView(STATUS_WORKING);
                setStatusText(getString(R.string.mopping));
                showWallWidget();
                break;
            case WORK_MODE_MOPPING_PAUSE:
                //地面清扫暂停
                setBackImage(true);
                if (mCurrentMode == CLEAN_MODE_WALL) {
                    showEditLayout();
                } else {
                    mCurrentMode = CLEAN_MODE_SCRUBBING;
                    setCleanModeFlag(mCurrentMode);
                    setPlayButton(PLAY_STATUS_START);
                    setStatusView(STATUS_ONLINE);
                    setStatusText(getString(R.string.mopping));
                    showWallWidget();
                }
                break;
            case WORK_MODE_MOPPING_GO_HOME:
                //地面清扫回充
                setBackImage(true);
                mCurrentMode = CLEAN_MODE_SCRUBBING;
                setCleanModeFlag(mCurrentMode);
                setButtonStatus(true);
                setStatusView(STATUS_RECHARGE);
                setPlayButton(PLAY_STATUS_START);
                setStatusText(getString(R.string.mopping));
                showWallWidget();
                break;
            default:
                break;
        }
    }

    private void handleWarn(final int type, final int code) {
        // Updates the banner for one fault or tip on the UI thread. Type selects the family (0
        // error, 1 exception, 2 warning, 3 status, 9 local tip) and code selects the message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "handleWarn -> type : " + type + ", faultCode : " + code + ", mPreviousType : " + mPreviousType + ", mCurrentMode : " + mCurrentMode);

                // While the edit row is visible, device faults are ignored so they do not replace
                // the edit tip. Local type-9 tips still pass.
                if (mEditLayout.getVisibility() == View.VISIBLE && type != 9) {
                    return;
                }
                mPreFaultCode = code;
                // Codes 1, 2101, 2103, 2105 and 2106 disable the charge button, and any other code
                // enables it. Local tips such as (9, 2) also pass here and enable it.
                if (mPreFaultCode == 1 ||
                        mPreFaultCode == 2103 ||
                        mPreFaultCode == 2105 ||
                        mPreFaultCode == 2101 ||
                        mPreFaultCode == 2106) {
                    setChargeButton(true);//设置充电按钮状态
                } else {
                    setChargeButton(false);
                }

                // Tip (9, 0) is sent whenever a widget group is shown. It removes only an area or
                // wall edit tip and leaves device warnings on screen.
                if (type == 9 && code == 0) {
                    if (TextUtils.equals(mHomeWarnText.getText(), getString(R.string.home_area_edit_tip)) ||
                            TextUtils.equals(mHomeWarnText.getText(), getString(R.string.home_wall_edit_tip))) {
                        mHomeWarnText.setText("");
                        mHomeWarnLayout.setVisibility(View.GONE);
                    }
                    return;
                }

                //重定位(2108)和自检(2110)时保持当前状态
                if (code != 2108 && code != 2110) {
                    mTwiceCleanMode = false;
                    if (mSelfCheckMode) {
                        mSelfCheckMode = false;
                        refreshWorkMode(mCurrentWorkStatus);
                    }
                    if (mReLocalitionMode) {
                        mReLocalitionMode = false;
                        refreshWorkMode(mCurrentWorkStatus);
                    }
                    if (code == 0) {
                        mHomeWarnText.setText("");
                        mHomeWarnLayout.setVisibility(View.GONE);
                        return;
                    }
                }


                // Each message is shown with the warn icon and without the action button.
                // showStatusTip 2101 and onNetChange are the places that show the button.
                mHomeWarnLayout.setVisibility(View.VISIBLE);
                mHomeWarnImage.setVisibility(View.VISIBLE);
                mHomeWarnButton.setVisibility(View.GONE);
                switch (type) {
                    case 0:
                        showErrorTip(code);
                        break;
                    case 1:
                        showExceptionTip(code);
                        break;
                    case 2:
                        showWarningTip(code);
                        break;
                    case 3:
                        showStatusTip(code);
                        break;
                    case 9:
                        showExtraTip(code);
                        break;
                }

            }
        });
    }

    /**
     * Red banner. Only codes 100 to 200 inclusive set a text, and any other code leaves the
     * previous text shown.
     */
    private void showErrorTip(int code) {
        mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.robot_warn));
        mHomeWarnImage.setImageResource(R.drawable.icon_warn);
        if (code >= 100 && code <= 200) {
            mHomeWarnText.setText(getString(R.string.fault_give_back));
        }
    }

    /**
     * Exception codes 500 to 523 and 2003 each map to one message, and 513 and 514 share the
     * escape-failed text. A code not listed keeps the old text.
     */
    private void showExceptionTip(int code) {
        mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.robot_warn));
        mHomeWarnImage.setImageResource(R.drawable.icon_warn);

        switch (code) {
            case 500:
                mHomeWarnText.setText(getString(R.string.fault_lidar_time_out));
                break;
            case 2003:
                mHomeWarnText.setText(getString(R.string.fault_low_power_plan_dis));
                break;
            case 501:
                mHomeWarnText.setText(getString(R.string.fault_wheel_up));
                break;
            case 502:
                mHomeWarnText.setText(getString(R.string.fault_low_start_battery));
                break;
            case 503:
                mHomeWarnText.setText(getString(R.string.fault_dustbox_not_exist));
                break;
            case 504:
                mHomeWarnText.setText(getString(R.string.fault_geomagetism_struct));
                break;
            case 505:
                mHomeWarnText.setText(getString(R.string.fault_start_dock_failed));
                break;
            case 506:
                mHomeWarnText.setText(getString(R.string.fault_followe_ir_exception));
                break;
            case 507:
                mHomeWarnText.setText(getString(R.string.fault_relocalization_failed));
                break;
            case 508:
                mHomeWarnText.setText(getString(R.string.fault_slope_start_failed));
                break;
            case 509:
                mHomeWarnText.setText(getString(R.string.fault_cliff_ir_struct));
                break;
            case 510:
                mHomeWarnText.setText(getString(R.string.fault_bumper_struct));
                break;
            case 511:
                mHomeWarnText.setText(getString(R.string.fault_go_dock_failed));
                break;
            case 512:
                mHomeWarnText.setText(getString(R.string.fault_put_machine_dock));
                break;
            case 513:
                mHomeWarnText.setText(getString(R.string.fault_escape_failed));
                break;
            case 514:
                mHomeWarnText.setText(getString(R.string.fault_escape_failed));
                break;
            case 515:
                mHomeWarnText.setText(getString(R.string.fault_dock_clip_exception));
                break;
            case 516:
                mHomeWarnText.setText(getString(R.string.fault_battery_tempature));
                break;
            case 517:
                mHomeWarnText.setText(getString(R.string.fault_system_upgrade));
                break;
            case 518:
                mHomeWarnText.setText(getString(R.string.fault_wait_charge_finish));
                break;
            case 519:
                mHomeWarnText.setText(getString(R.string.fault_roll_brush_stall));
                break;
            case 520:
                mHomeWarnText.setText(getString(R.string.fault_side_brush_stall));
                break;
            case 521:
                mHomeWarnText.setText(getString(R.string.fault_water_box_not_exist));
                break;
            case 522:
                mHomeWarnText.setText(getString(R.string.fault_mopping_not_exist));
                break;
            case 523:
                mHomeWarnText.setText(getString(R.string.fault_handppen_dust_box_full));
                break;
        }
    }

    /**
     * Warning codes 2003 and 2000 share messages with the exception family.
     */
    private void showWarningTip(int code) {
        mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.robot_warn));
        mHomeWarnImage.setImageResource(R.drawable.icon_warn);
        switch (code) {
            case 2003:
                mHomeWarnText.setText(getString(R.string.fault_low_power_plan_dis));
                break;
            case 2000:
                mHomeWarnText.setText(getString(R.string.fault_handppen_dust_box_full));
                break;
        }
    }

    /**
     * Status tips use the tip colour and a check icon instead of the warn style.
     */
    private void showStatusTip(int code) {
        mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.robot_tip));
        mHomeWarnImage.setImageResource(R.drawable.icon_gou1);
        switch (code) {
            case 2100:
                mHomeWarnText.setText(getString(R.string.fault_broken_go_home));
                break;
            // Break-point return shows a "cancel task" button. clickWarnButton then stops the
            // clean or cancels the return, depending on the work mode.
            case 2101:
                mHomeWarnText.setText(getString(R.string.duandian_back));
                mHomeWarnButton.setVisibility(View.VISIBLE);
                mHomeWarnButton.setText(getString(R.string.cancel_task));
                break;
            case 2102:
                mHomeWarnText.setText(getString(R.string.cleanok_go_home));
                break;
            case 2103:
                mHomeWarnText.setText(getResources().getString(R.string.fault_robot_chaging));
                mIsChargeFinished = false;
                break;
            case 2104:
                mHomeWarnText.setText(getResources().getString(R.string.user_go_home));
                break;
            case 2105:
                mHomeWarnText.setText(getResources().getString(R.string.fault_robot_chaging_finish));
                mIsChargeFinished = true;
                break;
            case 2106:
                mHomeWarnText.setText(getString(R.string.fault_broken_charging_wait));
                break;
            case 2107:
                mHomeWarnText.setText(getString(R.string.fault_global_appoint_clean));
                break;
            // Relocalization and self-check set their flag before redrawing, so setWallVisibility
            // hides the wall button during the redraw.
            case 2108:
                mReLocalitionMode = true;
                refreshWorkMode(mCurrentWorkStatus);
                mHomeWarnText.setText(getString(R.string.fault_robot_relocalition_ing));
                break;
            case 2109:
                mTwiceCleanMode = true;
                mHomeWarnText.setText(getString(R.string.fault_robot_repeat_clean_ing));
                break;
            case 2110:
                mSelfCheckMode = true;
                refreshWorkMode(mCurrentWorkStatus);
                mHomeWarnText.setText(getString(R.string.fault_robot_self_checking));
                break;
        }
    }

    /**
     * Local tips (type 9) hide the icon. Code 1 is the "connecting" text that onNetChange looks
     * for, and codes 2 and 3 are the edit tips that tip (9, 0) removes.
     */
    private void showExtraTip(int code) {
        mHomeWarnLayout.setBackgroundColor(getResources().getColor(R.color.robot_tip));
        mHomeWarnImage.setVisibility(View.GONE);
        switch (code) {
            case 1:
                mHomeWarnText.setText(getString(R.string.connectting));
                break;
            case 2:
                mHomeWarnText.setText(getString(R.string.home_area_edit_tip));
                break;
            case 3:
                mHomeWarnText.setText(getString(R.string.home_wall_edit_tip));
                break;
        }
    }


    /**
     * Requests a map of the given type at once and then every 5000 ms on the Timer thread, until
     * cancelGetMapTimer runs after a 4015 map, a lidar map callback, onStop or onDestroy.
     * Cancelling first keeps a single poll alive, and the newest mapType replaces the old one.
     */
    public void getGlobalMapData(final int mapType) {
        cancelGetMapTimer();
        if (mGetMapTimer == null) {
            mGetMapTimer = new Timer();
        }
        if (mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtils.i(TAG, "getGlobalMapData -> mapType : " + mapType);
                    NativeCaller.DeviceMapIDGetGlobalMapData(mapType);
                }
            };
            mGetMapTimer.schedule(mTask, 0, 5000);
        }
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so the reference is dropped and
     * getGlobalMapData builds a new one.
     */
    public void cancelGetMapTimer() {
        if (mGetMapTimer != null) {
            mGetMapTimer.cancel();
            mGetMapTimer = null;
            mTimeCount = 0;
        }
        if (mTask != null) {
            mTask = null;
        }
    }

    /**
     * While the robot is in one of these running or paused modes, stopClean is sent every second.
     * A successful stop reply (3010, 3011, 3013 or 3041) cancels the timer, and any other mode
     * cancels it at once.
     */
    private void stopCleanTimer() {
        if (mCurrentWorkStatus == WORK_MODE_AUTO ||
                mCurrentWorkStatus == WORK_MODE_AUTO_PAUSE ||
                mCurrentWorkStatus == WORK_MODE_FIX_POINT ||
                mCurrentWorkStatus == WORK_MODE_AREA_CLEAN ||
                mCurrentWorkStatus == WORK_MODE_AREA_PAUSE ||
                mCurrentWorkStatus == WORK_MODE_NAVIGATION ||
                mCurrentWorkStatus == WORK_MODE_NAVIGATION_PAUSE) {
            if (mStopCleanTimer == null) {
                mStopCleanTimer = new Timer();
            }
            if (mStopCleanTask == null) {
                mStopCleanTask = new TimerTask() {
                    @Override
                    public void run() {
                        stopClean(ActivityHomeNew2.this);
                    }
                };
                mStopCleanTimer.schedule(mStopCleanTask, 0, 1000);
            }
        } else {
            cancelStopCleanTimer();
        }
    }

    private void cancelStopCleanTimer() {
        if (mStopCleanTimer != null) {
            mStopCleanTimer.cancel();
            mStopCleanTimer = null;
        }
        if (mStopCleanTask != null) {
            mStopCleanTask = null;
        }
    }

    /**
     * Re-enables the main and edit controls at full opacity, shows the right-hand buttons, and
     * refreshes the power button from whichever power row is enabled.
     */
    private void setButtonEnable() {
        mRechargeLayout.setClickable(true);
        mCleanLayout.setClickable(true);
        mPowerModeLayout.setClickable(true);
        mMoreLayout.setClickable(true);
        mAddLayout.setClickable(true);
        mSaveLayout.setClickable(true);
        mAreaImage.setClickable(true);
        mSpotImage.setClickable(true);
        mWallImage.setClickable(true);
        mAreaEditImage.setClickable(true);
        mRightControlLayout.setVisibility(View.VISIBLE);
        for (ModeInfo modeInfo : mPowerModeList) {
            if (modeInfo.isEnable()) {
                mPowerModeImage.setImageResource(modeInfo.getDisableImageResId());
                mPowerModeText.setText(modeInfo.getTextResId());
                break;
            }
        }

        mRechargeText.setAlpha(1.0f);
        mCleanText.setAlpha(1.0f);
        mPowerModeText.setAlpha(1.0f);
        mMoreText.setAlpha(1.0f);
        mAddText.setAlpha(1.0f);
        mSaveText.setAlpha(1.0f);
        mRechargeImage.setAlpha(1.0f);
        mCleanImage.setAlpha(1.0f);
        mPowerModeImage.setAlpha(1.0f);
        mMoreImage.setAlpha(1.0f);
        mAddImage.setAlpha(1.0f);
        mSaveImage.setAlpha(1.0f);
    }

    /**
     * The mirror of setButtonEnable. Alpha 0.5 marks a disabled control, and setChargeButton
     * relies on that value.
     */
    private void setButtonDisable() {
        mRechargeLayout.setClickable(false);
        mCleanLayout.setClickable(false);
        mPowerModeLayout.setClickable(false);
        mMoreLayout.setClickable(false);
        mAddLayout.setClickable(false);
        mSaveLayout.setClickable(false);
        mAreaImage.setClickable(false);
        mSpotImage.setClickable(false);
        mWallImage.setClickable(false);
        mAreaEditImage.setClickable(false);
        mRightControlLayout.setVisibility(View.GONE);
        for (ModeInfo modeInfo : mPowerModeList) {
            if (modeInfo.isEnable()) {
                mPowerModeImage.setImageResource(modeInfo.getDisableImageResId());
                mPowerModeText.setText(modeInfo.getTextResId());
                break;
            }
        }

        mRechargeText.setAlpha(0.5f);
        mCleanText.setAlpha(0.5f);
        mPowerModeText.setAlpha(0.5f);
        mMoreText.setAlpha(0.5f);
        mAddText.setAlpha(0.5f);
        mSaveText.setAlpha(0.5f);
        mRechargeImage.setAlpha(0.5f);
        mCleanImage.setAlpha(0.5f);
        mPowerModeImage.setAlpha(0.5f);
        mMoreImage.setAlpha(0.5f);
        mAddImage.setAlpha(0.5f);
        mSaveImage.setAlpha(0.5f);

    }

    /**
     * Stop and pause share the pause icon and differ only in their label.
     */
    private void setPlayButton(int type) {
        mPlayTextStatus = type;
        switch (mPlayTextStatus) {
            case PLAY_STATUS_START:
                mCleanImage.setImageResource(R.mipmap.start_enable);
                mCleanText.setText(getString(R.string.start));
                break;
            case PLAY_STATUS_STOP:
                mCleanImage.setImageResource(R.mipmap.pause);
                mCleanText.setText(getString(R.string.stop));
                break;
            case PLAY_STATUS_PAUSE:
                mCleanImage.setImageResource(R.mipmap.pause);
                mCleanText.setText(getString(R.string.pause));
                break;
            default:
                break;
        }
    }

    /**
     * The image alpha doubles as the enabled state, so repeated calls with the same value do
     * nothing. Because setButtonDisable also sets 0.5, setChargeButton(false) is what re-enables
     * the charge button after it.
     */
    private void setChargeButton(boolean disable) {
        if (disable) {
            if (mRechargeImage.getAlpha() != 0.5f) {
                mRechargeLayout.setClickable(false);
                mRechargeImage.setAlpha(0.5f);
                mRechargeText.setAlpha(0.5f);
            }
        } else {
            if (mRechargeImage.getAlpha() != 1.0f) {
                mRechargeLayout.setClickable(true);
                mRechargeImage.setAlpha(1.0f);
                mRechargeText.setAlpha(1.0f);
            }
        }
    }

    private void setStatusView(int state) {
        switch (state) {
            case STATUS_CONNECT:
                //正在连接
                setChargeButton(false);
                break;
            case STATUS_ONLINE:
                //在线
                setChargeButton(false);
                break;
            case STATUS_WORKING:
                //工作中
                setChargeButton(false);
                break;
            case STATUS_CHARGING:
                //充电中
                setChargeButton(true);
                break;
            case STATUS_CHARGED:
                //充电完成
                setChargeButton(true);
                break;
            case STATUS_RECHARGE:
                //回充
                setChargeButton(false);
                break;
            default:
                break;
        }
    }

    /**
     * For a return to base, every control is disabled except the charge button, which becomes
     * "cancel charge". showBackChargeDialog reads that label to pick the cancel direction.
     */
    private void setButtonStatus(boolean isReCharging) {
        LogUtils.i(TAG, "setButtonStatus -> isReCharging : " + isReCharging);
        if (isReCharging) {
            setButtonDisable();
            setChargeButton(false);
            mRechargeText.setText(getString(R.string.pl_charge_cancel));
        } else {
            setButtonEnable();
            setChargeButton(false);
            mRechargeText.setText(getString(R.string.charge));
        }
    }

    private void setCleanPreference(int preference) {
        LogUtils.i(TAG, "setCleanPreference -> type : " + preference);
        // Command 3044 with ["1", preference] sets the power level, where preference is 1 to 3.
        // For example, tapping the turbo row, position 2, sends "3".
        mCleanPreference = CLEAN_PREFERENCE_POWER;
        ArrayList<String> listParams = NativeCallerImpl.getInstance().getListParams();
        listParams.add("" + mCleanPreference);
        listParams.add("" + preference);

        NativeCallerImpl.getInstance().invokeNative(this, 3044, listParams);

    }

    private void seekLocation() {
        // Command 3040 with the device id, triggered by the "find robot" row.
        ArrayList<String> listParams = NativeCallerImpl.getInstance().getListParams();
        listParams.add("" + AppCache.did);
        NativeCallerImpl.getInstance().invokeNative(this, 3040, listParams);
    }

    private void setQuietHours() {
        // Turning quiet mode on needs confirmation, while turning it off is sent at once. The 3035
        // reply then flips the row.
        ModeInfo quietInfo = mCleanModeList.get(mModeIndexMap.get(CLEAN_MODE_QUIET));
        if (!quietInfo.isEnable()) {
            showSetQuietDialog();
        } else {
            setQuietEnable(false);
        }
    }

    private void setQuietEnable(boolean enable) {
        // Command 3035 carries the on/off flag followed by the fixed values 1320 and 420.
        List<String> listParams = NativeCallerImpl.getInstance().getListParams();
        if (enable) {
            listParams.add("1");
        } else {
            listParams.add("0");
        }
        listParams.add("1320");
        listParams.add("420");
        NativeCallerImpl.getInstance().invokeNative(this, 3035, listParams);
    }

    private void showSetQuietDialog() {
        // All confirmation dialogs share myDialog. Each button dismisses it and clears the field,
        // so the next dialog builds a fresh MyDialog.
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.warn_device_wurao), true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
            }
        });
        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
                hideCleanModeDialog();
                setQuietEnable(true);
            }
        });
        myDialog.show();
    }

    private void setVoiceStatus() {
        // Asks the device for the opposite of the current voice state. mVoiceEnabled changes only
        // in setVoiceResponse, after the 3027 reply.
        if (mVoiceEnabled == 1) {
            NativeCaller.DeviceParamsSetting(3, 0);
        } else {
            NativeCaller.DeviceParamsSetting(3, 1);
        }
    }

    private void update() {
        // A cached "newVersion" of 1 opens the upgrade prompt through the handler. Otherwise a
        // toast shows the cached firmware version, and nothing is shown when no version is cached.
        if (SharedPreferenceUtil.getFromCache(this, "cleanRobot", "newVersion", 0) == 1) {
            mHandler.sendEmptyMessage(MSG_DEVICE_UPGRADE);
        } else {
            String ctrlVersion = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "systemVersion");
            if (!TextUtils.isEmpty(ctrlVersion)) {
                RobotToast.getInsance().show(getString(R.string.setting_firmware_is_latest_version, ctrlVersion));
            }
        }
    }

    private void showDeviceUpgradeDialog() {
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }
        // A "forceupgrade" value of 1 hides the cancel button. The value is also passed to the
        // settings screen together with the "update" flag.
        final int forceupgrade = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "forceupgrade", 0);

        myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.has_new_dev_version), true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
            }
        });
        if (forceupgrade == 1) {
            myDialog.setCancleGone();
        }
        myDialog.setDialogCancle();
        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
                hideCleanModeDialog();
                Intent intent = new Intent(ActivityHomeNew2.this, ActivityDeviceSetting.class);
                intent.putExtra("update", true);
                intent.putExtra("forceUpgrade", forceupgrade);
                startActivity(intent);
            }
        });
        myDialog.show();
    }

    /**
     * The app-update prompt has no cancel button. Ok opens this package's store page in a browser.
     */
    private void showDialogUpdateApp() {
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.has_new_version), false);
        myDialog.setCancleGone();
        myDialog.setDialogCancle();
        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + getPackageName()));
                startActivity(intent);
            }
        });
        myDialog.show();
    }


    /**
     * Stretches the dialog window to the full display size and anchors it to the bottom.
     */
    private void setMatchParent(final Dialog dialog) {
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.width = display.getWidth();
        params.height = display.getHeight();

        window.setAttributes(params);
    }

    private void showPowerModeDialog() {
        // The power dialog is built once and reused. Each show refreshes the grid so the enabled
        // row matches the last status.
        if (mPowerModeDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_power_mode, null);
            GridView gridView = view.findViewById(R.id.dialog_power_mode_grid_view);
            gridView.setAdapter(mPowerModeAdapter);
            gridView.setSelector(getResources().getDrawable(R.drawable.selector_background_gridview_item));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mPowerModeDialog != null && !isFinishing()) {
                        mPowerModeDialog.dismiss();
                    }
                    // Position 0 to 2 becomes device value 1 to 3. The highlighted row changes
                    // only when a later status reaches refreshPowerMode.
                    setCleanPreference(position + 1);
                }
            });

            // A touch that reaches the dialog itself, outside the grid, closes it.
            mPowerModeDialog = new Dialog(this, R.style.AlertDialogStyle) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    dismiss();
                    return false;
                }
            };
            mPowerModeDialog.setContentView(view);
            mPowerModeDialog.setCanceledOnTouchOutside(true);
            mPowerModeDialog.setCancelable(true);
            setMatchParent(mPowerModeDialog);
        }

        mPowerModeAdapter.notifyDataSetChanged();
        mPowerModeDialog.show();
    }

    protected void hideCleanModeDialog() {
        if (mCleanModeDialog != null && !isFinishing()) {
            mCleanModeDialog.dismiss();
        }
    }

    private void showCleanModeDialog() {
        // The "more" dialog is also built once. Its voice switch is bound here, so mVoiceImage and
        // mVoiceText exist only after the first show.
        if (mCleanModeDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_more, null);
            mVoiceImage = view.findViewById(R.id.home_voice_switch_layout);
            mVoiceText = view.findViewById(R.id.home_dialog_more_voice_text);
            mVoiceImage.setOnClickListener(this);
            if (mVoiceEnabled == 1) {
                mVoiceImage.setImageResource(R.drawable.icon_switch_enable);
            } else {
                mVoiceImage.setImageResource(R.drawable.icon_switch_disable);
            }


            GridView gridView = view.findViewById(R.id.dialog_clean_mode_grid_view);
            gridView.setAdapter(mCleanModeAdapter);
            gridView.setSelector(getResources().getDrawable(R.drawable.selector_background_gridview_item));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    clickCleanMode(position);
                }
            });

            GridView settingGv = view.findViewById(R.id.dialog_setting_grid_view);
            settingGv.setAdapter(mSettingModeAdapter);
            settingGv.setSelector(getResources().getDrawable(R.drawable.selector_background_gridview_item));
            settingGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    clickSettingMode(position);
                }
            });

            mCleanModeDialog = new Dialog(this, R.style.AlertDialogStyle) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    dismiss();
                    return false;
                }
            };
            mCleanModeDialog.setContentView(view);
            mCleanModeDialog.setCanceledOnTouchOutside(true);
            mCleanModeDialog.setCancelable(true);

            setMatchParent(mCleanModeDialog);
        }
        mVoiceText.setText(getString(R.string.home_voice_prompt));

        // The quiet row is re-read from preferences on every show, because the 3035 reply may have
        // changed it.
        int wuraoEnabled = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "wuraoEnable", 1);
        mCleanModeList.get(mModeIndexMap.get(CLEAN_MODE_QUIET)).setEnable(wuraoEnabled == 1);

        mCleanModeAdapter.notifyDataSetChanged();
        mCleanModeDialog.show();
    }

    /**
     * Clears the highlight of every mode row except twice and quiet, which are switches rather
     * than modes.
     */
    private void clearCleanModeFlag() {
        for (int i = 0; i < mCleanModeList.size(); i++) {
            if (i != mModeIndexMap.get(CLEAN_MODE_TWICE) &&
                    i != mModeIndexMap.get(CLEAN_MODE_QUIET)) {
                mCleanModeList.get(i).setEnable(false);
            }
        }
    }

    /**
     * Highlights the grid row for a mode. Modes without a row, such as AUTO (8) or AREA (9), get a
     * null index, so the call only clears the rows. For example, EDGE (2) lights row 2.
     */
    private void setCleanModeFlag(int mode) {
        clearCleanModeFlag();
        Integer index = mModeIndexMap.get(mode);
        if (index != null && index < mCleanModeList.size()) {
            mCleanModeList.get(index).setEnable(true);
        }
    }

    private void clickCleanMode(int tag) {
        // Every grid action needs a live connection. Without one a toast is shown and the dialog
        // stays open.
        if (!NativeCaller.NetConnctStatus()) {
            RobotToast.getInsance().show(getString(R.string.check_net_is_disconnected));
            return;
        }
        // Converts the tapped position back into its mode key. For example, position 3 finds
        // SPIRAL (3).
        for (int key : mModeIndexMap.keySet()) {
            if (mModeIndexMap.get(key) == tag) {
                tag = key;
                break;
            }
        }
        switch (tag) {
            // Manual control stops the current clean, resets the highlight to auto and opens the
            // manual screen.
            case CLEAN_MODE_MANUAL:
                stopClean(this);
                setCleanModeFlag(CLEAN_MODE_AUTO);
                startActivity(new Intent(ActivityHomeNew2.this, ActivityDeviceManualControl.class));
                break;
            // Mopping, corners and spiral set the mode first, because startClean picks its command
            // from mCurrentMode.
            case CLEAN_MODE_SCRUBBING:
                mCurrentMode = CLEAN_MODE_SCRUBBING;
                startClean(this);
                break;
            case CLEAN_MODE_EDGE:
                mCurrentMode = CLEAN_MODE_EDGE;
                startClean(this);
                break;
            case CLEAN_MODE_SPIRAL:
                mCurrentMode = CLEAN_MODE_SPIRAL;
                startClean(this);
                break;
            case CLEAN_MODE_QUIET:
                setQuietHours();
                break;
            case CLEAN_MODE_TWICE:
                clickTwiceButton();
                break;
            // Find robot returns before the dialog closes, so the dialog stays open after the
            // request.
            case CLEAN_MODE_LOCATION:
                seekLocation();
                return;
            case CLEAN_MODE_UPDATE:
                update();
                break;
        }
        hideCleanModeDialog();
    }

    private void clickSettingMode(int tag) {
        hideCleanModeDialog();
        if (tag == SETTING_RESET_MAP) {
            showClearHistoryMap();
        }
    }


    private void setStatusText(String text) {
        mStatusText.setText(text);
    }

    /**
     * Sets the title for the modes that have one. POINT, MANUAL and other modes leave the title
     * unchanged.
     */
    private void setTitleModeText(int mode) {
        switch (mode) {
            case CLEAN_MODE_AUTO:
                mStatusText.setText(getString(R.string.clean_auto));
                break;
            case CLEAN_MODE_SCRUBBING:
                mStatusText.setText(getString(R.string.mopping));
                break;
            case CLEAN_MODE_EDGE:
                mStatusText.setText(getString(R.string.corners));
                break;
            case CLEAN_MODE_SPIRAL:
                mStatusText.setText(getString(R.string.puntual));
                break;
            case CLEAN_MODE_AREA:
                mStatusText.setText(getString(R.string.area_clean));
                break;
            case CLEAN_MODE_WALL:
                mStatusText.setText(getString(R.string.wall));
                break;
            case CLEAN_MODE_SPOT:
                mStatusText.setText(getString(R.string.clean_navigation));
                break;
            default:
                break;
        }
    }


    private void showBackChargeDialog() {
        // While charging or waiting on a break-point or charging tip, the charge button does
        // nothing.
        if (mPreFaultCode == 2103 ||
                mPreFaultCode == 2105 ||
                mPreFaultCode == 2101 ||
                mPreFaultCode == 2106) {
            return;
        }
        String text;
        boolean isCharge;
        // During any return-to-base mode, or while the button reads "cancel charge", the dialog
        // offers to cancel. Otherwise it offers to send the robot home. isCharge carries that
        // choice into the Ok handler.
        if (mCurrentWorkStatus == WORK_MODE_GO_HOME ||
                mCurrentWorkStatus == WORK_MODE_GLOBAL_GO_HOME ||
                mCurrentWorkStatus == WORK_MODE_GLOBAL_BROKEN ||
                mCurrentWorkStatus == WORK_MODE_FIX_POINT_GO_HOME ||
                mCurrentWorkStatus == WORK_MODE_NAVIGATION_GO_HOME ||
                mCurrentWorkStatus == WORK_MODE_SCREW_GO_HOME ||
                mCurrentWorkStatus == WORK_MODE_CORNERS_GO_HOME ||
                mCurrentWorkStatus == WORK_MODE_MOPPING_GO_HOME ||
                mCurrentWorkStatus == WORK_MODE_AREA_GO_HOME) {
            isCharge = false;
            text = getString(R.string.dialog_charge_canlce);
        } else {
            if (TextUtils.equals(mRechargeText.getText().toString(), getString(R.string.pl_charge_cancel))) {
                isCharge = false;
                text = getString(R.string.dialog_charge_canlce);
            } else {
                isCharge = true;
                text = getString(R.string.dialog_charge);
            }
        }
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice), text, true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
            }
        });
        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
                clickBackCharge(isCharge);
            }
        });
        myDialog.show();
    }

    /**
     * Command 3008 with "true" to go home or "false" to cancel the return.
     */
    private void clickBackCharge(boolean charging) {
        List<String> listParams = NativeCallerImpl.getInstance().getListParams();
        listParams.add("" + charging);
        NativeCallerImpl.getInstance().invokeNative(this, 3008, listParams);
    }

    private void clickTwiceButton() {
        // Twice already on and currently running a second pass (tip 2109): a confirmation turns it
        // off and stops the clean. On but not running: it is turned off directly. Off: a
        // confirmation turns it on.
        ModeInfo twiceInfo = mCleanModeList.get(mModeIndexMap.get(CLEAN_MODE_TWICE));
        if (twiceInfo.isEnable()) {
            if (mTwiceCleanMode) {
                showTwiceTipDialog(false);
            } else {
                setTwiceEnable(false);
            }
        } else {
            showTwiceTipDialog(true);
        }
    }

    /**
     * Command 3044 with ["2", "1" or "0"] switches twice-clean. The twice row then follows
     * repeatClean in the next status.
     */
    private void setTwiceEnable(boolean isEnable) {
        mCleanPreference = CLEAN_PREFERENCE_TWICE;
        List<String> listParams = NativeCallerImpl.getInstance().getListParams();
        listParams.add("2");
        if (isEnable) {
            listParams.add("1");
        } else {
            listParams.add("0");
        }
        NativeCallerImpl.getInstance().invokeNative(this, 3044, listParams);
    }

    private void showTwiceTipDialog(final boolean enable) {
        String text;
        if (enable) {
            text = getString(R.string.dialog_clean_twice);
        } else {
            text = getString(R.string.dialog_disable_clean_twice);
        }
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice), text, true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
            }
        });
        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
                hideCleanModeDialog();
                // Turning twice-clean off through the dialog also stops the clean in progress.
                if (enable) {
                    setTwiceEnable(true);
                } else {
                    setTwiceEnable(false);
                    stopClean(ActivityHomeNew2.this);
                }
            }
        });
        myDialog.show();
    }

    private void clickCleanButton() {
        // In these modes the current work status decides the action: idle or paused starts, point
        // cleaning stops, running pauses, and any other status falls back to the button label.
        if (mCurrentMode == CLEAN_MODE_AUTO ||
                mCurrentMode == CLEAN_MODE_WALL ||
                mCurrentMode == CLEAN_MODE_SPOT ||
                mCurrentMode == CLEAN_MODE_SCRUBBING ||
                mCurrentMode == CLEAN_MODE_EDGE ||
                mCurrentMode == CLEAN_MODE_AREA) {
            //设备处于待机或暂停状态下开始运行
            if (mCurrentWorkStatus == WORK_MODE_IDLE ||
                    mCurrentWorkStatus == WORK_MODE_NAVIGATION_IDLE ||
                    mCurrentWorkStatus == WORK_MODE_AREA_IDLE ||
                    mCurrentWorkStatus == WORK_MODE_AUTO_PAUSE ||
                    mCurrentWorkStatus == WORK_MODE_NAVIGATION_PAUSE ||
                    mCurrentWorkStatus == WORK_MODE_CORNERS_PAUSE ||
                    mCurrentWorkStatus == WORK_MODE_AREA_PAUSE) {
                startClean(ActivityHomeNew2.this);
                //点动清扫中则停止
            } else if (mCurrentWorkStatus == WORK_MODE_FIX_POINT) {
                stopClean(ActivityHomeNew2.this);
                //清扫中则暂停
            } else if (mCurrentWorkStatus == WORK_MODE_AUTO ||
                    mCurrentWorkStatus == WORK_MODE_NAVIGATION ||
                    mCurrentWorkStatus == WORK_MODE_MOPPING_CLEAN ||
                    mCurrentWorkStatus == WORK_MODE_AREA_CLEAN ||
                    mCurrentWorkStatus == WORK_MODE_CORNERS_CLEAN) {
                pauseClean(ActivityHomeNew2.this);
            } else {
                if (mPlayTextStatus == PLAY_STATUS_START) {
                    startClean(ActivityHomeNew2.this);
                } else {
                    stopClean(ActivityHomeNew2.this);
                }
            }
        } else {
            // Spiral, point and modes without a match use only the label. For example, spiral
            // running shows "stop", so a tap calls stopClean.
            if (mPlayTextStatus == PLAY_STATUS_START) {
                startClean(ActivityHomeNew2.this);
            } else {
                stopClean(ActivityHomeNew2.this);
            }
        }
    }

    private void clickAreaCleanButton() {
        LogUtils.i(TAG, "clickAreaCleanButton");
        // Area cleaning needs the memory-map preference (default on) and a stored map (flag 1),
        // and each missing condition is reported with a toast.
        int historyMapEnabled = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "historyMapEnable", 1);
        if (historyMapEnabled != 1) {
            RobotToast.getInsance().show(getString(R.string.home_enable_memory_map_tip));
            return;
        }
        //0 没有地图 1 有地图
        if (mAreaCleanFlag != 1) {
            RobotToast.getInsance().show(getString(R.string.clean_complete_area));
            return;
        }
        mAreaEditMode = true;
        mCurrentMode = CLEAN_MODE_AREA;
        // A running area clean is paused with the fake pause and restarted after saving
        // (mIsAutoStart). A paused or idle area clean opens the editor at once and returns.
        if (mCurrentWorkStatus == WORK_MODE_AREA_CLEAN) {
            mIsAutoStart = true;
            pauseFakeClean(ActivityHomeNew2.this);
        } else if (mCurrentWorkStatus == WORK_MODE_AREA_PAUSE ||
                mCurrentWorkStatus == WORK_MODE_AREA_IDLE) {
            //直接进入编辑状态
            showEditLayout();
            mIsAutoStart = false;
            return;
        } else {
            mIsAutoStart = false;
        }
        // For other states the area mode and map are set, and the work status is reset so the
        // coming status redraws. Then the map of type 511 is requested behind a spinner that
        // MSG_TIME_OUT closes after 10 s.
        setCleanModeFlag(CLEAN_MODE_AREA);//设置全局模式为局部地图
        mDrawMapApi.setCurrentCleanMode(mCurrentMode, false);//设置地图模式为局部地图
        mCurrentWorkStatus = WORK_MODE_DEFAULT;
        showLoadingDialog();
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);//设置超时
        getGlobalMapData(511);
    }

    private void clickWallCleanButton() {
        LogUtils.i(TAG, "clickWallCleanButton -> mCurrentMode : " + mCurrentMode + ", mCurrentWorkStatus : " + mCurrentWorkStatus);
        //充电过程中不允许编辑虚拟墙
        if (mChargeStatus == 1) {
            RobotToast.getInsance().show(getString(R.string.wall_not_other_mode));
            return;
        }
        if (!mDrawMapApi.isMapInitialized()) {
            RobotToast.getInsance().show(getString(R.string.home_no_map));
            return;
        }
        if (mCurrentWorkStatus == WORK_MODE_IDLE) {
            RobotToast.getInsance().show(getString(R.string.tip_auto_clean_firt_vwall));
        } else if (mCurrentWorkStatus == WORK_MODE_AUTO ||
                mCurrentWorkStatus == WORK_MODE_CORNERS_CLEAN ||
                mCurrentWorkStatus == WORK_MODE_MOPPING_CLEAN ||
                mCurrentWorkStatus == WORK_MODE_AREA_CLEAN ||
                mCurrentWorkStatus == WORK_MODE_NAVIGATION) {
            //清扫中：先伪暂停，保存后自动继续
            mIsAutoStart = true;
            pauseFakeClean(ActivityHomeNew2.this);//伪暂停
            mPreviousMode = mCurrentMode;
            mCurrentMode = CLEAN_MODE_WALL;
            mDrawMapApi.setCurrentCleanMode(mCurrentMode, false);
            setRobotPoseDetectListener();
            setChargeBaseDetectListener();
            setSpotDetectListener();

        } else if (mCurrentWorkStatus == WORK_MODE_AUTO_PAUSE ||
                mCurrentWorkStatus == WORK_MODE_CORNERS_PAUSE ||
                mCurrentWorkStatus == WORK_MODE_MOPPING_PAUSE ||
                mCurrentWorkStatus == WORK_MODE_AREA_PAUSE ||
                mCurrentWorkStatus == WORK_MODE_NAVIGATION_PAUSE) {
            //暂停中：直接进入编辑
            mIsAutoStart = false;
            mPreviousMode = mCurrentMode;
            mCurrentMode = CLEAN_MODE_WALL;
            setCleanModeFlag(mCurrentMode);
            showEditLayout();
            setRobotPoseDetectListener();
            setChargeBaseDetectListener();
            setSpotDetectListener();
        } else {
            RobotToast.getInsance().show(getString(R.string.wall_not_other_mode));
        }
    }

    /**
     * The listeners may fire off the UI thread, so each posts its toast there. Each warns that a
     * wall covers the robot, the navigation spot or the charging base.
     */
    private void setRobotPoseDetectListener() {
        mDrawMapApi.setRobotPoseDetectListener(new GlobalView.RobotPoseDetectListener() {
            @Override
            public void robotPoseDetect() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RobotToast.getInsance().show(getString(R.string.wall_cover_point));
                    }
                });
            }
        });
    }

    private void setSpotDetectListener() {
        mDrawMapApi.setSpotDetectListener(new GlobalView.SpotDetectListener() {
            @Override
            public void spotDetect() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RobotToast.getInsance().show(getString(R.string.wall_cover_spot));

                    }
                });
            }
        });
    }

    private void setChargeBaseDetectListener() {
        mDrawMapApi.setChargeBaseDetectListener(new GlobalView.ChargeBaseDetectListener() {
            @Override
            public void chargeBaseDetect() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RobotToast.getInsance().show(getString(R.string.home_wall_cover_charge_base));
                    }
                });
            }
        });
    }

    private void clickSpotCleanButton() {
        LogUtils.i(TAG, "clickSpotCleanButton");
        int historyMapEnabled = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "historyMapEnable", 1);
        if (historyMapEnabled != 1) {
            RobotToast.getInsance().show(getString(R.string.home_enable_memory_map_tip));
            return;
        }
        //0 没有地图 1 有地图
        if (mAreaCleanFlag != 1) {
            RobotToast.getInsance().show(getString(R.string.clean_complete));
            return;
        }
        // Any activity other than idle is stopped before spot navigation. The stop command is
        // chosen from the mode active before the switch to SPOT below.
        if (mCurrentWorkStatus != WORK_MODE_IDLE) {
            stopClean(this);
        }
        mCurrentMode = CLEAN_MODE_SPOT;
        mCurrentWorkStatus = WORK_MODE_DEFAULT;
        showLoadingDialog();
        // The spinner is closed by a 4015 map or by MSG_TIME_OUT after 10 s, and the map of type
        // 767 is polled meanwhile.
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
        getGlobalMapData(767);
        setSpotDetectListener();
    }


    private void clickAddAreaButton() {
        //点击添加区域
        LogUtils.i(TAG, "clickAddAreaButton mCurrentMode : " + mCurrentMode);
        // Event mode 1 means a shape is still being edited, so a new one cannot be added yet.
        if (mDrawMapApi.getEventMode() == 1) {
            return;
        }
        mDrawMapApi.setCurrentCleanMode(mCurrentMode, true);
        int areaCount;
        // Area mode adds a clean area, and every other mode adds a wall. Both calls return the
        // shape count, and from 10 up a limit toast appears.
        if (mCurrentMode == CLEAN_MODE_AREA) {
            areaCount = mDrawMapApi.addCleanArea(false);
        } else {
            areaCount = mDrawMapApi.addWallArea(true, 1);
        }
        if (areaCount >= 10) {
            if (mCurrentMode == CLEAN_MODE_AREA) {
                RobotToast.getInsance().show(getString(R.string.area_mage_save_limited));
            } else {
                RobotToast.getInsance().show(getString(R.string.vwall_mage_save_limited));
            }
        }
    }


    /**
     * 显示区域编辑UI
     */
    private void showEditLayout() {
        // Hides the control rows, shows the add and save row and makes the map editable. The
        // banner tip (9, 2) or (9, 3) then sets which edit hint is shown.
        mControlLayout.setVisibility(View.GONE);
        mEditLayout.setVisibility(View.VISIBLE);
        mRightControlLayout.setVisibility(View.GONE);
        mDrawMapApi.setCurrentCleanMode(mCurrentMode, true);
        setBackImage(true);
        if (mCurrentMode == CLEAN_MODE_AREA) {
            mAddImage.setImageResource(R.mipmap.img_area);
            mStatusText.setText(getString(R.string.area_set));
            handleWarn(9, 2);
        } else if (mCurrentMode == CLEAN_MODE_WALL) {
            mAddImage.setImageResource(R.mipmap.img_wall);
            mStatusText.setText(getString(R.string.wall_set));
            handleWarn(9, 3);
        }

    }

    /**
     * 显示虚拟墙模式UI
     */
    private void showWallWidget() {
        // Wall-only layout used for corners, mopping and navigation runs. It turns the map's edit
        // flag off and clears edit tips with (9, 0).
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.VISIBLE);
        mAreaLayout.setVisibility(View.GONE);
        mSpotLayout.setVisibility(View.GONE);
        mAreaEditLayout.setVisibility(View.GONE);
        mDrawMapApi.setCurrentCleanMode(mCurrentMode, false);
        setWallVisibility();
        setTitleModeText(mCurrentMode);
        handleWarn(9, 0);
    }

    /**
     * 显示清扫导航模式UI
     */
    private void showSpotWidget() {
        // Navigation layout: same as the wall-only one but with the map editable, so the target
        // can be moved. The wall row is made visible and then re-checked by setWallVisibility.
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.VISIBLE);
        mAreaLayout.setVisibility(View.GONE);
        mSpotLayout.setVisibility(View.GONE);
        mWallLayout.setVisibility(View.VISIBLE);
        mAreaEditLayout.setVisibility(View.GONE);
        mDrawMapApi.setCurrentCleanMode(mCurrentMode, true);
        setWallVisibility();
        setTitleModeText(mCurrentMode);
        handleWarn(9, 0);
        setSpotDetectListener();//设置点动监听
    }

    /**
     * 显示全部模式UI
     */
    private void showAllWidget() {
        // Full layout for auto mode, with the area and spot buttons shown.
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.VISIBLE);
        mAreaLayout.setVisibility(View.VISIBLE);
        mSpotLayout.setVisibility(View.VISIBLE);
        mAreaEditLayout.setVisibility(View.GONE);
        mDrawMapApi.setCurrentCleanMode(mCurrentMode, false);
        setWallVisibility();
        setTitleModeText(mCurrentMode);
        handleWarn(9, 0);
    }

    /**
     * Editing and special modes show a back arrow in the header, and auto or idle shows the menu
     * icon.
     */
    private void setBackImage(boolean isBack) {
        LogUtils.i(TAG, "setBackImage : " + isBack);
        if (isBack) {
            mMenuImage.setVisibility(View.GONE);
            mBackImage.setVisibility(View.VISIBLE);
        } else {
            mMenuImage.setVisibility(View.VISIBLE);
            mBackImage.setVisibility(View.GONE);
        }
    }

    /**
     * The wall button is hidden while charging, while idle, during self-check or relocalization,
     * and shown in all other cases.
     */
    private void setWallVisibility() {
        mWallLayout.setVisibility(View.GONE);
        Log.e(TAG, "setWallVisibility: ++++++  mCurrentWorkStatus : " + mCurrentWorkStatus + "mSelfCheckMode: " + mSelfCheckMode + " , mReLocalitionMode : " + mReLocalitionMode);
        if (mChargeStatus == 1) {
            return;
        }
        if (mCurrentWorkStatus == WORK_MODE_IDLE ||
                mCurrentWorkStatus == WORK_MODE_AREA_IDLE ||
                mCurrentWorkStatus == WORK_MODE_NAVIGATION_IDLE) {
            return;
        }
        if (mSelfCheckMode || mReLocalitionMode) {
            return;
        }
        mWallLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Parameter "1" starts the command for the current mode. Auto and wall share 3010, so a wall
     * edit finished with auto-start resumes the auto clean.
     */
    private void startClean(Context context) {
        LogUtils.i(TAG, "startClean -> mCurrentMode = " + mCurrentMode + ", mCurrentWorkStatus = " + mCurrentWorkStatus);
        List<String> listParams = NativeCallerImpl.getInstance().getListParams();
        listParams.add("1");//启动
        switch (mCurrentMode) {
            case CLEAN_MODE_SCRUBBING:
                NativeCallerImpl.getInstance().invokeNative(context, 3042, listParams);
                break;
            case CLEAN_MODE_EDGE:
                NativeCallerImpl.getInstance().invokeNative(context, 3041, listParams);
                break;
            case CLEAN_MODE_SPIRAL:
                NativeCallerImpl.getInstance().invokeNative(context, 3043, listParams);
                break;
            case CLEAN_MODE_AUTO:
            case CLEAN_MODE_WALL:
                NativeCallerImpl.getInstance().invokeNative(context, 3010, listParams);
                break;
            // Area cleaning needs at least one drawn area, otherwise a toast is shown and nothing
            // is sent.
            case CLEAN_MODE_AREA:
                if (mDrawMapApi.getAreaNumber(false) == 0) {
                    RobotToast.getInsance().show(getString(R.string.area_at_least));
                    return;
                }
                NativeCallerImpl.getInstance().invokeNative(context, 3009, listParams);
                break;
            case CLEAN_MODE_SPOT:
                // A missing pose, or the pair (1100, 1100), is treated as "no target set" and only
                // shows a toast. Otherwise a navigate-move with action 1 goes to the chosen point.
                float[] points = mDrawMapApi.userGetSettingNavigationPose();
                if (points == null || (points[0] == 1100 && points[1] == 1100)) {
                    RobotToast.getInsance().show(getString(R.string.toast_set_point));
                    return;
                }
                NativeCaller.DeviceMapIDNavigateMove(mDrawMapApi.getMapHeadId(), 1, points[0], points[1], 0);
                break;
        }
    }

    /**
     * Parameter "3" is the pause used before editing. Spiral has no case here, so it falls to the
     * default and goes out as 3010.
     */
    private void pauseFakeClean(Context context) {
        LogUtils.i(TAG, "pauseFakeClean -> mCurrentMode : " + mCurrentMode + ", mCurrentWorkStatus : " + mCurrentWorkStatus);
        List<String> listParams = NativeCallerImpl.getInstance().getListParams();
        listParams.add("3");
        switch (mCurrentMode) {
            case CLEAN_MODE_SCRUBBING:
                NativeCallerImpl.getInstance().invokeNative(context, 3042, listParams);
                break;
            case CLEAN_MODE_EDGE:
                NativeCallerImpl.getInstance().invokeNative(context, 3041, listParams);
                break;
            case CLEAN_MODE_AUTO:
                NativeCallerImpl.getInstance().invokeNative(context, 3010, listParams);
                break;
            case CLEAN_MODE_AREA:
                NativeCallerImpl.getInstance().invokeNative(context, 3009, listParams);
                break;
            case CLEAN_MODE_SPOT:
                float[] points = mDrawMapApi.userGetSettingNavigationPose();
                if (points == null || (points[0] == 1100 && points[1] == 1100)) {
                    RobotToast.getInsance().show(getString(R.string.toast_set_point));
                    return;
                }
                NativeCaller.DeviceMapIDNavigateMove(mDrawMapApi.getMapHeadId(), 2, points[0], points[1], 0);
                break;
            default:
                NativeCallerImpl.getInstance().invokeNative(context, 3010, listParams);
                break;
        }
    }

    /**
     * Parameter "2" is an ordinary pause, with the same per-mode command choice as pauseFakeClean.
     */
    private void pauseClean(Context context) {
        LogUtils.i(TAG, "pauseClean -> mCurrentMode : " + mCurrentMode + ", mCurrentWorkStatus : " + mCurrentWorkStatus);
        List<String> listParams = NativeCallerImpl.getInstance().getListParams();
        listParams.add("2");
        switch (mCurrentMode) {
            case CLEAN_MODE_SCRUBBING:
                NativeCallerImpl.getInstance().invokeNative(context, 3042, listParams);
                break;
            case CLEAN_MODE_EDGE:
                NativeCallerImpl.getInstance().invokeNative(context, 3041, listParams);
                break;
            case CLEAN_MODE_AUTO:
                NativeCallerImpl.getInstance().invokeNative(context, 3010, listParams);
                break;
            case CLEAN_MODE_AREA:
                NativeCallerImpl.getInstance().invokeNative(context, 3009, listParams);
                break;
            case CLEAN_MODE_SPOT:
                float[] points = mDrawMapApi.userGetSettingNavigationPose();
                if (points == null || (points[0] == 1100 && points[1] == 1100)) {
                    RobotToast.getInsance().show(getString(R.string.toast_set_point));
                    return;
                }
                NativeCaller.DeviceMapIDNavigateMove(mDrawMapApi.getMapHeadId(), 2, points[0], points[1], 0);
                break;
            default:
                NativeCallerImpl.getInstance().invokeNative(context, 3010, listParams);
                break;
        }
    }

    /**
     * Parameter "0" stops the clean. The success reply for 3010, 3011 or 3013 cancels the
     * repeating stop timer.
     */
    public void stopClean(Context context) {
        LogUtils.i(TAG, "stopClean -> mCurrentMode : " + mCurrentMode + ", mCurrentWorkStatus : " + mCurrentWorkStatus);
        List<String> listParams = NativeCallerImpl.getInstance().getListParams();
        listParams.add("0");

        switch (mCurrentMode) {
            case CLEAN_MODE_SCRUBBING:
                NativeCallerImpl.getInstance().invokeNative(context, 3042, listParams);
                break;
            case CLEAN_MODE_EDGE:
                NativeCallerImpl.getInstance().invokeNative(context, 3041, listParams);
                break;
            case CLEAN_MODE_SPIRAL:
                NativeCallerImpl.getInstance().invokeNative(context, 3043, listParams);
                break;
            case CLEAN_MODE_AUTO:
                NativeCallerImpl.getInstance().invokeNative(context, 3010, listParams);
                break;
            case CLEAN_MODE_AREA:
                NativeCallerImpl.getInstance().invokeNative(context, 3009, listParams);
                break;
            // Navigation stop uses its own command 3011, with the (1100, 1100) pair after the "0".
            case CLEAN_MODE_SPOT:
                listParams.add("1100");
                listParams.add("1100");
                NativeCallerImpl.getInstance().invokeNative(context, 3011, listParams);
                break;
            case CLEAN_MODE_POINT:
                NativeCallerImpl.getInstance().invokeNative(context, 3013, listParams);
                break;
            default:
                NativeCallerImpl.getInstance().invokeNative(context, 3010, listParams);
                break;
        }
    }

    private void clickWarnButton() {
        LogUtils.i(TAG, "clickWarnButton -> mCurrentWorkStatus : " + mCurrentWorkStatus);
        // The button label decides the action: "how to connect" opens the help screen, and any
        // other label acts on the task.
        if (TextUtils.equals(mHomeWarnButton.getText().toString(), getString(R.string.how_to_connect))) {
            Intent intent = new Intent(ActivityHomeNew2.this, ActivityConnectHelp.class);
            startActivity(intent);
        } else {
            // During a plain return the return is cancelled, an interrupted task asks for
            // confirmation before stopping, and anything else stops at once.
            if (mCurrentWorkStatus == WORK_MODE_GO_HOME) {//回充
                NativeCaller.DeviceBackCharge(AppCache.did, false);
            } else if (mCurrentWorkStatus == WORK_MODE_GLOBAL_BROKEN
                    || mCurrentWorkStatus == WORK_MODE_AREA_BROKEN) {//清扫中断
                showResetDialog();
            } else {
                stopClean(ActivityHomeNew2.this);
            }
        }
    }

    private void showResetDialog() {
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.sure_stop_task), true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
            }
        });
        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
                stopClean(ActivityHomeNew2.this);
            }
        });
        myDialog.show();
    }

    private void showClearHistoryMap() {
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }

        myDialog.createDialog(getResources().getString(R.string.notice), getResources().getString(R.string.home_reset_map), true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
            }
        });
        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
                // Command 3504 is sent without parameters, and the reply shows a success or
                // failure toast.
                NativeCallerImpl.getInstance().invokeNative(ActivityHomeNew2.this, 3504, null);
            }
        });
        myDialog.show();
    }

    /**
     * Loads the device's area list into the map, only in area mode and only after a successful
     * reply. A count of 0 or an empty list clears the areas by passing nulls.
     */
    private void doParseAreaInfo(boolean isPost) {
        LogUtils.i(TAG, "doParseAreaInfo -> mCurrentMode : " + mCurrentMode);
        if (mCurrentMode != CLEAN_MODE_AREA) {
            return;
        }
        if (rsp.getResult() != 0) {
            return;
        }
        int mapId = rsp.getInfo().get("map_head_id").getAsInt();
        int listMapId = rsp.getInfo().get("clean_plan_id").getAsInt();
        int areaCount = rsp.getInfo().get("areacount").getAsInt();
        if (areaCount == 0) {
            mDrawMapApi.updateAreaData(isPost, areaCount, null, null, null);
            return;
        }
        JsonArray array = rsp.getInfo().get("AreaList").getAsJsonArray();
        if (array.size() == 0) {
            mDrawMapApi.updateAreaData(isPost, areaCount, null, null, null);
            return;
        }
        Vector<Integer> idArray = new Vector<>();
        Vector<Integer> typeArray = new Vector<>();
        Vector<float[]> dataArray = new Vector<>();
        // Each area becomes an id, a type and a flat x,y array of length Count*2. For example,
        // Count 2 with points (1,2) and (3,4) gives [1,2,3,4]. Areas with Count 0 are skipped, but
        // areaCount is passed on unchanged.
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            int id = object.get("ID").getAsInt();
            int type = object.get("Type").getAsInt();
            int count = object.get("Count").getAsInt();
            if (count == 0) {
                continue;
            }
            JsonArray pointArray = object.get("PointList").getAsJsonArray();
            float[] points = new float[count * 2];
            int i = 0;
            for (JsonElement pointElement : pointArray) {
                JsonObject pointObject = pointElement.getAsJsonObject();
                float x = pointObject.get("PointX").getAsFloat();
                float y = pointObject.get("PointY").getAsFloat();
                points[i++] = x;
                points[i++] = y;
            }
            idArray.add(id);
            typeArray.add(type);
            dataArray.add(points);
        }
        mDrawMapApi.updateAreaData(isPost, areaCount, idArray, typeArray, dataArray);
    }

    private void saveAreaMap() {
        // Nothing is saved without a map view, or while a shape is still being edited (event mode
        // 1).
        if (mDrawMapApi.getGlobalView() == null) {
            return;
        }

        //编辑模式下不允许点击保存
        if (mDrawMapApi.getEventMode() == 1) {
            return;
        }
        if (mCurrentMode == CLEAN_MODE_AREA && mDrawMapApi.getAreaNumber(false) == 0) {
            RobotToast.getInsance().show(getString(R.string.area_at_least));
            return;
        }
        // Each entry is laid out as [id, type, count, x0, y0, x1, y1, ...]. The counts are summed
        // first to size the flat point array. For example, entries with counts 2 and 4 give 12
        // floats.
        Vector<float[]> wallArray = mDrawMapApi.getAreaData();
        if (wallArray == null) {
            return;
        }

        LogUtils.w(TAG, "wallArray.size() : " + wallArray.size());
        if (wallArray.size() > 0) {
            int[] idArray = new int[wallArray.size()];
            int[] typeArray = new int[wallArray.size()];
            int[] countArray = new int[wallArray.size()];
            int dataCount = 0;
            for (int i = 0; i < wallArray.size(); i++) {
                dataCount += (int) wallArray.get(i)[2];
            }
            float[] dataArray = new float[dataCount * 2];
            int dataIndex = 0;
            for (int i = 0; i < wallArray.size(); i++) {
                idArray[i] = (int) wallArray.get(i)[0];
                typeArray[i] = (int) wallArray.get(i)[1];
                countArray[i] = (int) wallArray.get(i)[2];
                for (int j = 0; j < countArray[i] * 2; j++) {
                    dataArray[dataIndex] = wallArray.get(i)[j + 3];
                    dataIndex++;
                }
            }
            LogUtils.i(TAG, "saveAreaMap -> Area type  =" + Arrays.toString(typeArray));
            LogUtils.i(TAG, "saveAreaMap -> Area data  =" + Arrays.toString(dataArray));

            // The spinner stays until the 3501 or 3502 reply, or until MSG_TIME_OUT after 10 s.
            showLoadingDialog();
            mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
            if (mCurrentMode == CLEAN_MODE_AREA) {
                // Areas are sent with the map head id and flag 1, and walls with flag 0. The reply
                // then runs setAreaInfoResult.
                NativeCaller.DeviceSetMapIDAreaCleanInfo(mDrawMapApi.getMapHeadId(), 1, typeArray, idArray, countArray, dataArray, wallArray.size());
            } else {
                NativeCaller.DeviceSetMapIDVirwallListInfo(mDrawMapApi.getMapHeadId(), 0, typeArray, idArray, countArray, dataArray, wallArray.size());
            }
        } else {
            if (mCurrentMode == CLEAN_MODE_AREA) {
                RobotToast.getInsance().show(getString(R.string.area_at_least));
            } else {
                RobotToast.getInsance().show(getString(R.string.wall_at_least));
            }
        }
    }

    private void setAreaInfoResult() {
        // After a successful save, the mode and widgets are rebuilt from the work status.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rsp.getResult() == 0) {
                    LogUtils.e(TAG, "setAreaInfoResult -> mCurrentMode : " + mCurrentMode + "  , mCurrentWorkStatus = " + mCurrentWorkStatus);
                    mDrawMapApi.setCurrentCleanMode(mCurrentMode, false);
                    // A wall save in another mode restores the mode that was active before wall
                    // editing. The branches below may still override it.
                    if (mCurrentMode != CLEAN_MODE_AREA) {
                        mCurrentMode = mPreviousMode;
                    }
                    // Corner runs and navigation runs get the wall-only layout. Area states get
                    // the area layout, mopping states the wall layout, and everything else returns
                    // to auto with all widgets.
                    if (mCurrentWorkStatus == WORK_MODE_CORNERS_PAUSE || mCurrentWorkStatus == WORK_MODE_CORNERS_CLEAN) {
                        mCurrentMode = CLEAN_MODE_EDGE;
                        showWallWidget();
                        setStatusText(getString(R.string.corners));
                    } else if (mCurrentWorkStatus != WORK_MODE_NAVIGATION_IDLE &&
                            mCurrentWorkStatus != WORK_MODE_NAVIGATION &&
                            mCurrentWorkStatus != WORK_MODE_NAVIGATION_PAUSE) {
                        if (mCurrentWorkStatus == WORK_MODE_AREA_IDLE ||
                                mCurrentWorkStatus == WORK_MODE_AREA_CLEAN ||
                                mCurrentWorkStatus == WORK_MODE_AREA_PAUSE) {
                            mCurrentMode = CLEAN_MODE_AREA;
                            mAreaEditMode = false;
                            showAreaWidget();
                            setStatusText(getString(R.string.area_clean));
                        } else if (mCurrentWorkStatus == WORK_MODE_MOPPING_PAUSE || mCurrentWorkStatus == WORK_MODE_MOPPING_CLEAN) {
                            mCurrentMode = CLEAN_MODE_SCRUBBING;
                            showWallWidget();
                            setStatusText(getString(R.string.mopping));
                        } else {
                            mCurrentMode = CLEAN_MODE_AUTO;
                            showAllWidget();
                            mStatusText.setText(getString(R.string.clean_auto));
                        }
                    } else {
                        mCurrentMode = CLEAN_MODE_SPOT;
                        showWallWidget();
                        setStatusText(getString(R.string.clean_navigation));
                    }
                    mDrawMapApi.setCurrentCleanMode(mCurrentMode, false);
                    // If editing began by pausing a running clean, it is resumed here with the
                    // restored mode.
                    if (mIsAutoStart) {
                        startClean(ActivityHomeNew2.this);
                    }
                } else {
                    RobotToast.getInsance().show(getString(R.string.set_failed));
                }
            }
        });
    }

    private void showSaveTipDialog() {
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }

        String text;
        if (mCurrentMode == CLEAN_MODE_AREA) {
            text = getString(R.string.area_change_is_save);
        } else {
            text = getString(R.string.wall_change_is_save);
        }
        myDialog.createDialog(getResources().getString(R.string.notice), text, true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        // Cancel discards unsaved shapes with restoreWall and reloads the map. Area mode goes back
        // to the area widgets, and wall mode returns to the previous mode with the menu icon
        // before mCurrentMode is set to AUTO.
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }

                mDrawMapApi.restoreWall();
                if (mCurrentMode == CLEAN_MODE_AREA) {
                    getGlobalMapData(511);
                    showAreaWidget();
                } else {
                    getGlobalMapData(255);
                    onBackPressedWall();
                    setBackImage(false);
                    mCurrentMode = CLEAN_MODE_AUTO;
                }
            }
        });
        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
                saveAreaMap();
            }
        });
        myDialog.show();
    }

    private void showExitModeTipDialog() {
        String text;
        // Only these modes ask before leaving, and any other mode returns without a dialog.
        switch (mCurrentMode) {
            case CLEAN_MODE_SCRUBBING:
                text = getString(R.string.dialog_exit_mode_mopping);
                break;
            case CLEAN_MODE_EDGE:
                text = getString(R.string.dialog_exit_mode_corners);
                break;
            case CLEAN_MODE_SPIRAL:
                text = getString(R.string.dialog_exit_mode_puntual);
                break;
            case CLEAN_MODE_AREA:
                text = getString(R.string.dialog_exit_mode_area);
                break;
            case CLEAN_MODE_SPOT:
                text = getString(R.string.dialog_exit_mode_nav);
                break;
            default:
                return;
        }
        if (myDialog == null) {
            myDialog = new MyDialog(this);
        }
        myDialog.createDialog(getResources().getString(R.string.notice), text, true);
        myDialog.setMsgColor(getResources().getColor(R.color.color_plan_text_black));
        myDialog.setCancle(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
            }
        });
        myDialog.setOk(getResources().getString(R.string.ensure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
                // Spiral is switched to AUTO before stopping, so the stop goes out as 3010 rather
                // than 3043.
                if (mCurrentMode == CLEAN_MODE_SPIRAL) {
                    mCurrentMode = CLEAN_MODE_AUTO;
                }
                stopClean(ActivityHomeNew2.this);
            }
        });
        myDialog.show();
    }

    /**
     * Used only on the io thread in initMap, to delay removing the map background.
     */
    private void sleepCurrentThread(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Area layout: the area-edit button replaces the area and spot buttons, and the wall button
     * follows setWallVisibility.
     */
    private void showAreaWidget() {
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.VISIBLE);
        mAreaLayout.setVisibility(View.GONE);
        mSpotLayout.setVisibility(View.GONE);
        mAreaEditLayout.setVisibility(View.VISIBLE);
        mDrawMapApi.setCurrentCleanMode(mCurrentMode, false);
        setWallVisibility();
        setTitleModeText(mCurrentMode);
        handleWarn(9, 0);
    }

    /**
     * Layout for spiral and point cleaning and for returns: every side button is hidden.
     */
    private void showNoneWidget() {
        mControlLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mRightControlLayout.setVisibility(View.GONE);
        mAreaLayout.setVisibility(View.GONE);
        mSpotLayout.setVisibility(View.GONE);
        mWallLayout.setVisibility(View.GONE);
        mAreaEditLayout.setVisibility(View.GONE);
        mDrawMapApi.setCurrentCleanMode(mCurrentMode, false);
        setTitleModeText(mCurrentMode);
        handleWarn(9, 0);
    }

    /**
     * Appends the navigation target as two strings. It appends "0","0" when there is no map view,
     * and returns false with a toast when the map has no pose yet.
     */
    private boolean addNavigationPose(List<String> listParams) {
        if (listParams == null) {
            return false;
        }
        if (mDrawMapApi.getGlobalView() == null) {
            listParams.add("0");
            listParams.add("0");
        } else {
            float[] points = mDrawMapApi.userGetSettingNavigationPose();
            if (points == null) {
                RobotToast.getInsance().show(getString(R.string.toast_set_point));
                return false;
            }
            LogUtils.i(TAG, "addNavigationPose -> x : " + points[0] + ", y : " + points[1]);
            listParams.add("" + points[0]);
            listParams.add("" + points[1]);
        }
        return true;
    }

    @Override
    public void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
                mLoadingDialog = new Dialog(ActivityHomeNew2.this, R.style.CustomProgressDialog);
                View view = LayoutInflater.from(ActivityHomeNew2.this).inflate(R.layout.loading, null);
                ImageView loadingImage = view.findViewById(R.id.img);
                final Animation animation = AnimationUtils.loadAnimation(ActivityHomeNew2.this, R.anim.loading_anim);
                loadingImage.startAnimation(animation);
                mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.show();
            }
        });
    }

    @Override
    public void dismissLoadingDialog() {
        LogUtils.i(TAG, "dismissLoadingDialog");
        // The pending timeout is removed first, so an old MSG_TIME_OUT cannot close a spinner
        // shown later.
        mHandler.removeMessages(MSG_TIME_OUT);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
            }
        });
    }

    @Override
    public void onStop() {
        // Resets state so the next start redraws fully, stops map polling, and writes the current
        // global map to the "globalMap" cache on an io thread. updateCacheMapView replays that
        // cache on the next start.
        super.onStop();
        mCurrentWorkStatus = WORK_MODE_DEFAULT;
        mPreFaultCode = -1;
        cancelGetMapTimer();
        Observable.create(new ObservableOnSubscribe<ArrayList>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList> e) throws Exception {
                byte[] data = mDrawMapApi.getCacheGlobal();
                if (data != null && data.length > 0) {
                    SerializUtil.serializ(data, ActivityHomeNew2.this, "globalMap");
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public void onBackPressed() {
        LogUtils.i(TAG, "onBackPressed -> mCurrentMode : " + mCurrentMode + ", mCurrentWorkStatus : " + mCurrentWorkStatus);
        // In auto mode, Back sends the user to the launcher home screen instead of finishing.
        switch (mCurrentMode) {
            case CLEAN_MODE_AUTO:
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                break;
            case CLEAN_MODE_SCRUBBING:
            case CLEAN_MODE_EDGE:
            case CLEAN_MODE_SPIRAL:
                showExitModeTipDialog();
                break;
            case CLEAN_MODE_AREA:
                // In area idle or pause with changed shapes, the user is asked to save. With no
                // changes, the normal area view asks before leaving auto, and the edit view
                // returns to the area widgets and resumes if the clean had been paused for
                // editing.
                if (mCurrentWorkStatus == WORK_MODE_AREA_IDLE || mCurrentWorkStatus == WORK_MODE_AREA_PAUSE) {
                    //如果机器人正处于局部暂停或待机状态下
                    if (mDrawMapApi.isChangeArea()) { //再次判断用户是否对区域进行更改
                        showSaveTipDialog();
                    } else {
                        if (mRightControlLayout.getVisibility() == View.VISIBLE &&
                                mAreaEditLayout.getVisibility() == View.VISIBLE) {//非编辑状态
                            showExitModeTipDialog();
                        } else {
                            showAreaWidget();
                            if (mIsAutoStart) {
                                startClean(this);
                            }
                        }
                    }
                } else {
                    showExitModeTipDialog();
                }
                break;
            case CLEAN_MODE_SPOT:
                showExitModeTipDialog();
                break;
            // Leaving wall editing asks to save if shapes changed, and otherwise restores the
            // previous mode.
            case CLEAN_MODE_WALL:
                if (mDrawMapApi.isChangeArea()) {
                    showSaveTipDialog();
                } else {
                    onBackPressedWall();
                }
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Restores the mode saved when wall editing began and shows its layout. Navigation shows the
     * spot layout only when paused or idle. The clean resumes if it had been paused for the edit.
     */
    private void onBackPressedWall() {
        mCurrentMode = mPreviousMode;
        setTitleModeText(mCurrentMode);
        if (mCurrentMode == CLEAN_MODE_AREA) {
            showAreaWidget();
        } else if (mCurrentMode == CLEAN_MODE_SPOT) {
            if (mCurrentWorkStatus == WORK_MODE_NAVIGATION_PAUSE || mCurrentWorkStatus == WORK_MODE_NAVIGATION_IDLE) {
                showSpotWidget();
            } else {
                showWallWidget();
            }
        } else if (mCurrentMode == CLEAN_MODE_EDGE || mCurrentMode == CLEAN_MODE_SCRUBBING) {
            showWallWidget();
        } else {
            showAllWidget();
            setBackImage(false);
        }

        if (mIsAutoStart) {
            startClean(this);
        }
    }

    private void registerNetworkReceiver() {
        if (mNetChangeBroadcast == null) {
            mNetChangeBroadcast = new NetChangeBroadcast();
        }
        mNetChangeBroadcast.setNetEventListener(this);
        IntentFilter filter = new IntentFilter();
        // The receiver is registered for connectivity changes, which reach onNetChange.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetChangeBroadcast, filter);
    }

    private void unregisterNetworkReceiver() {
        if (mNetChangeBroadcast != null) {
            // The listener is cleared first. unregisterReceiver throws IllegalArgumentException if
            // the receiver is not registered, and that exception is only logged.
            mNetChangeBroadcast.setNetEventListener(null);
            try {
                unregisterReceiver(mNetChangeBroadcast);
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "unregisterReceiver Exception", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the network callbacks, map polling, the spinner and pending handler messages, then
        // detaches the listeners before the map view is destroyed.
        unregisterNetworkReceiver();
        cancelGetMapTimer();
        dismissLoadingDialog();
        mHandler.removeCallbacksAndMessages(null);
        mCurrentWorkStatus = WORK_MODE_DEFAULT;
        mPreFaultCode = -1;

        mHomeMapLayout.removeAllViews();
        mDrawMapApi.setStatusListener(null);
        mDrawMapApi.setMapListener(null);
        mDrawMapApi.onDestroy();
        super.onDestroy();
    }

    /**
     * Created on the main thread, so its messages run there. MSG_GET_MAP re-polls map type 0xFF,
     * which is the 255 used in the other calls.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIME_OUT:
                    LogUtils.i(TAG, "handleMessage : MSG_TIME_OUT");
                    dismissLoadingDialog();
                    break;
                case MSG_GET_MAP:
                    getGlobalMapData(0xFF);
                    break;
                case MSG_DEVICE_UPGRADE:
                    showDeviceUpgradeDialog();
                    break;
            }
        }
    };

}
