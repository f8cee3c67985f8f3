/*
 * Settings screen for one robot. It shows cached preferences as switches, a volume seek bar,
 * quiet-hour times and a time-zone label, and sends changes to the robot through NativeCallerImpl
 * or NativeCaller. For most toggles, a tap only sends the request and records in mSettingType
 * which change is pending; the switch and its cached value flip when the matching reply reaches
 * NetJsonMessage with result 0. Values persist in the "cleanRobot" preference cache, which
 * updateView re-reads on every resume. A firmware upgrade is a longer chain: confirmation, the
 * upgrade request, reselecting the device after a delay, then fetching the device list, guarded by
 * mIsUpdating and a two-minute timeout on mHandler.
 */
package com.welnorex.cleanrobot.ui.home2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivevo.utils.LogUtils;
import com.mivevo.utils.Utils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.Device;
import com.welnorex.cleanrobot.bean.Response;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.ui.home2.consumables.ActivityConsumables;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;
import com.welnorex.cleanrobot.utils.VersionUtil;
import com.welnorex.cleanrobot.utils.RobotDialog2;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 设置
 */
public class ActivityDeviceSetting extends BaseActivity {
    /**
     * Each request is answered asynchronously through NetJsonMessage, keyed by the numeric command
     * code. Most handlers below post their work with runOnUiThread, so views change on the main
     * thread whichever thread delivers the reply; they take the reply's result before posting, as
     * the next reply replaces rsp.
     */
    private static final String TAG = "Robot/" + ActivityDeviceSetting.class.getSimpleName();

    /**
     * Values of mSettingType; each names the change whose reply is awaited, so a shared reply
     * handler knows which switch or value to update. TYPE_DEFAULT means none is pending.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_VOICE = 2;
    private static final int TYPE_VOICE_VALUE = 3;
    private static final int TYPE_MEMORY_MAP = 4;
    private static final int TYPE_CARPET = 5;
    private static final int TYPE_QUIET = 6;
    private static final int TYPE_HOUR = 7;
    private static final int TYPE_CLEAN_CONTINE = 8;

    /**
     * The only message mHandler handles; updateSystem posts it delayed to end an upgrade that has
     * stalled.
     */
    private static final int MSG_TIME_OUT = 1;

    /**
     * Set by the tap handlers just before a request is sent, and reset to TYPE_DEFAULT by
     * modifyPreferenceInfo, modifyCtrlInfo, setQuietHours and the time dialog's cancel. Only one
     * change can be pending: a second tap before the reply overwrites the type, and the first
     * reply is then applied as if it answered the second change.
     */
    private int mSettingType = TYPE_DEFAULT;

    /**
     * 120 000 ms, counted from a successful reply to the upgrade request.
     */
    private static final int TIME_OUT = 2 * 60 * 1000;

    /**
     * Created in onCreate, which runs on the main thread, so the timeout message is handled there.
     */
    private Handler mHandler;

    private RelativeLayout mNickNameLayout;
    private TextView mNickNameText;
    private TextView mDeviceIdText;

    private RelativeLayout mTimeZoneLayout;
    private TextView mTimeZoneText;

    private RelativeLayout mQuietSwitchLayout;
    private LinearLayout mQuietTimeLayout;

    private RelativeLayout mTimeStartLayout;
    private RelativeLayout mTimeEndLayout;
    private TextView mTimeStartText;
    private TextView mTimeEndText;

    private RelativeLayout mCarpetTurboSwitchLayout;
    private RelativeLayout mMemoryMapSwitchLayout;
    private RelativeLayout mCleanContinueSwitchLayout;
    private RelativeLayout mVoiceSwitchLayout;

    private Switch mQuietSwitch;
    private Switch mCarpetTurboSwitch;
    private Switch mMemoryMapSwitch;
    private Switch mCleanContinueSwitch;
    private Switch mVoiceSwitch;

    private RelativeLayout mVoiceCtrlLayout;
    private SeekBar mVoiceSeekBar;

    private RelativeLayout mResetMapLayout;
    private RelativeLayout mZeroLayout;
    private RelativeLayout mGuideLayout;
    private RelativeLayout mUpgradeLayout;

    private TextView mVersionText;
    private ImageView mNewVersionImage;

    private RelativeLayout mResetLayout;
    private RelativeLayout mConsumablesLayout;
    private RelativeLayout mAutoUpgradeLayout;

    private RelativeLayout mAutoUpgradeSwitchLayout;
    private Switch mAutoUpgradeSwitch;
    private View mAutoUpgradeLine;

    /**
     * Kept so modifyDeviceName can close it once the rename succeeds.
     */
    private RobotDialog2 mNickNameDialog;

    /**
     * Built on first use and reused; the picker inside edits the start or the end time according
     * to mIsSetStart.
     */
    private Dialog mSetTimeDialog;
    private TimePicker mTimePicker;

    /**
     * Non-cancelable progress dialog shown during an upgrade; it is nulled on dismissal so
     * showDialogReboot builds a fresh one next time.
     */
    private Dialog mUpgradingDialog;

    /**
     * Volume from 1 upward; the seek bar shows it as progress mVolume - 1. It is also the value a
     * failed volume change rolls back to.
     */
    private int mVolume;
    /**
     * True from upgrade confirmation until success or timeout; getCtrlLock and syncDeviceList
     * ignore their replies while it is false.
     */
    private boolean mIsUpdating = false;
    /**
     * Name typed in the rename dialog, held until the 2023 reply confirms it.
     */
    private String mNickName = "";

    /**
     * Quiet hours as hour and minute, starting at 22:00 to 07:00. The cache stores them as minutes
     * since midnight, hour * 60 + minute, so 22:00 is 1320 and 07:00 is 420.
     */
    private int mStartHour = 22;
    private int mStartMinute = 0;
    private int mEndHour = 7;
    private int mEndMinute = 0;

    /**
     * Chooses which pair of fields the shared time dialog reads and writes: true for start, false
     * for end.
     */
    private boolean mIsSetStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // On timeout the upgrade is abandoned: clearing the flag makes later 3015 and 2012
                // replies be ignored, and the dialog closes with a failure toast.
                if (msg.what == MSG_TIME_OUT) {
                    mIsUpdating = false;
                    dismissUpgradingDialog();
                    RobotToast.getInsance().show(getString(R.string.setting_upgrade_failed));
                }
            }
        };
        // Starts the first requests; their replies fill in what the cache read in onResume cannot,
        // such as the time zone.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads every cached value each time the screen returns, so values saved elsewhere, or
        // written by a reset, are shown.
        updateView();
    }

    /**
     * Finds every view once; every other method and reply handler uses these fields, so they must
     * be set before any listener fires.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_device_setting2);
        setTitleName(R.string.device_man);
        mNickNameLayout = findViewById(R.id.setting_nick_name_layout);
        mNickNameText = findViewById(R.id.setting_nick_name_text);
        mDeviceIdText = findViewById(R.id.setting_did_text);

        mTimeZoneLayout = findViewById(R.id.setting_time_zone_layout);
        mTimeZoneText = findViewById(R.id.setting_time_zone_text);

        mQuietSwitchLayout = findViewById(R.id.setting_quiet_switch_layout);
        mQuietTimeLayout = findViewById(R.id.setting_quiet_time_layout);

        mTimeStartLayout = findViewById(R.id.setting_quiet_time_start_layout);
        mTimeEndLayout = findViewById(R.id.setting_quiet_time_end_layout);
        mTimeStartText = findViewById(R.id.setting_quiet_time_start_text);
        mTimeEndText = findViewById(R.id.setting_quiet_time_end_text);

        mCarpetTurboSwitchLayout = findViewById(R.id.setting_carpet_turbo_switch_layout);
        mMemoryMapSwitchLayout = findViewById(R.id.setting_memory_map_switch_layout);
        mCleanContinueSwitchLayout = findViewById(R.id.setting_clean_continue_layout);

        mVoiceSwitchLayout = findViewById(R.id.setting_voice_switch_layout);

        mQuietSwitch = findViewById(R.id.setting_quiet_switch);
        mCarpetTurboSwitch = findViewById(R.id.setting_carpet_turbo_switch);
        mMemoryMapSwitch = findViewById(R.id.setting_memory_map_switch);
        mCleanContinueSwitch = findViewById(R.id.setting_clean_continue_switch);

        mVoiceSwitch = findViewById(R.id.setting_voice_switch);
        mVoiceCtrlLayout = findViewById(R.id.setting_voice_ctrl_layout);
        mVoiceSeekBar = findViewById(R.id.setting_voice_seek_bar);

        mResetMapLayout = findViewById(R.id.setting_reset_map_layout);
        mZeroLayout = findViewById(R.id.setting_zero_layout);
        mGuideLayout = findViewById(R.id.setting_guide_layout);
        mUpgradeLayout = findViewById(R.id.setting_upgrade_layout);
        mVersionText = findViewById(R.id.setting_version_name);
        mNewVersionImage = findViewById(R.id.setting_new_version_image);

        mResetLayout = findViewById(R.id.setting_reset_layout);
        mConsumablesLayout = findViewById(R.id.setting_consumables_layout);
        mAutoUpgradeLayout = findViewById(R.id.setting_auto_upgrade_layout);
        mAutoUpgradeSwitchLayout = findViewById(R.id.setting_auto_upgrade_switch_layout);
        mAutoUpgradeSwitch = findViewById(R.id.setting_auto_upgrade_switch);
        mAutoUpgradeLine = findViewById(R.id.setting_auto_upgrade_line);

        // Name and serial come from the app-wide cache; the name label is replaced later only
        // after a successful rename.
        mNickNameText.setText(AppCache.alia);
        mDeviceIdText.setText(AppCache.devsn);

    }

    @Override
    protected void setListeners() {

        // Clicks are taken by the whole rows rather than the switches, and each row is routed
        // through onClick by view id.
        mNickNameLayout.setOnClickListener(this);
        mTimeZoneLayout.setOnClickListener(this);
        mQuietSwitchLayout.setOnClickListener(this);
        mTimeStartLayout.setOnClickListener(this);
        mTimeEndLayout.setOnClickListener(this);
        mCarpetTurboSwitchLayout.setOnClickListener(this);
        mMemoryMapSwitchLayout.setOnClickListener(this);
        mVoiceSwitchLayout.setOnClickListener(this);
        mResetMapLayout.setOnClickListener(this);
        mZeroLayout.setOnClickListener(this);
        mUpgradeLayout.setOnClickListener(this);
        mResetLayout.setOnClickListener(this);
        mConsumablesLayout.setOnClickListener(this);
        mAutoUpgradeSwitchLayout.setOnClickListener(this);
        mCleanContinueSwitchLayout.setOnClickListener(this);
        mGuideLayout.setOnClickListener(this);

        // Shifts the thumb by a quarter of its drawable width; a 40 px thumb gives a 10 px offset.
        mVoiceSeekBar.setThumbOffset(mVoiceSeekBar.getThumb().getIntrinsicWidth() / 4);

        mVoiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is sent only when the drag ends, so one drag makes one request;
                // progress is zero-based, so progress 0 sends volume 1 and progress 9 sends 10.
                setVoiceValue(seekBar.getProgress() + 1);

            }
        });

    }

    private void initData() {
        // Asks the robot for its settings with the device id as the only parameter; the 3022 reply
        // makes NetJsonMessage run updateView on the main thread.
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add(AppCache.did + "");
        NativeCallerImpl.getInstance().invokeNative(ActivityDeviceSetting.this, 3022, params);
        // Asks for the device's time as well; getTimeZone, the 3030 handler, makes this same call
        // again whenever the result is not 0, so the request repeats until the robot answers with
        // success.
        NativeCaller.UserGetDeviceTime();
        // A caller can open the screen with the boolean extra "update" set to true to show the
        // upgrade confirmation at once.
        boolean isUpdate = getIntent().getBooleanExtra("update", false);
        if (isUpdate) {
            showUpgradeSystemDialog();
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches by the id of the clicked row; the start and end rows share one time dialog
        // and differ only in mIsSetStart.
        int id = v.getId();
        if (id == R.id.setting_nick_name_layout) {
            showNickNameDialog();
        } else if (id == R.id.setting_time_zone_layout) {
            showSyncTimeDialog();
        } else if (id == R.id.setting_quiet_switch_layout) {
            setQuietMode();
        } else if (id == R.id.setting_quiet_time_start_layout) {
            mIsSetStart = true;
            showSetTimeDialog();
        } else if (id == R.id.setting_quiet_time_end_layout) {
            mIsSetStart = false;
            showSetTimeDialog();
        } else if (id == R.id.setting_carpet_turbo_switch_layout) {
            setCarpetTurbo();
        } else if (id == R.id.setting_memory_map_switch_layout) {
            setMemoryMap();
        } else if (id == R.id.setting_clean_continue_layout) {
            setCleanContineStatus();
        } else if (id == R.id.setting_voice_switch_layout) {
            setVoiceStatus();
        } else if (id == R.id.setting_reset_map_layout) {
            showClearHistoryMap();
        } else if (id == R.id.setting_zero_layout) {
            showZeroCalibrationDialog();
        } else if (id == R.id.setting_guide_layout) {
            // The guide entry has no action.
        } else if (id == R.id.setting_upgrade_layout) {
            upgradeSystem();
        } else if (id == R.id.setting_reset_layout) {
            showResetDialog();
        } else if (id == R.id.setting_consumables_layout) {
            // Consumables open in their own screen; nothing here waits for a result from it.
            startActivity(new Intent(this, ActivityConsumables.class));
        } else if (id == R.id.setting_auto_upgrade_switch_layout) {
            setAutoUpgrade();
        }
    }

    @Override
    public void NetJsonMessage(int cmd, String msg) {
        // Base handling runs first for every command.
        super.NetJsonMessage(cmd, msg);
        LogUtils.d("setting_NetJsonMessage", "cmd: " + cmd + "  data: " + msg);
        if (rsp == null) {
            return;
        }
        // The reply is parsed into Response; handlers read its result and info object from this
        // shared field.
        rsp = new Gson().fromJson(msg, Response.class);
        // Each listed code hands the reply to its handler; any other code is only logged.
        switch (cmd) {
            case 3022:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                    }
                });
                break;
            case 3025:
                modifyPreferenceInfo();
                break;
            case 3027:
                modifyCtrlInfo();
                break;
            case 3023:
                updateSystem();
                break;
            case 2023:
                modifyDeviceName();
                break;
            case 2012:
                syncDeviceList();
                break;
            case 3015:
                getCtrlLock();
                break;
            case 3014:
                resetConfig();
                break;
            case 3504:
                clearHistoryMapResponse();
                break;
            case 3034:
                getZeroCalibration();
                break;
            case 3035:
                setQuietHours();
                break;
            case 3030:
                getTimeZone();
                break;
            case 3029:
                setTimeZone();
                break;
            case 3509:
                getAutoUpgradeSwitch();
                break;
            case 3510:
                updateAutoUpgradeSwitch();
                break;
            default:
                break;
        }
    }

    private void updateView() {
        // All reads use the "cleanRobot" cache, and the last argument is the value used when a key
        // is absent. A robot that was never configured therefore shows voice on, quiet hours on,
        // turbo off, memory map on and continue-cleaning on.
        mVolume = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "volume", 1);
        int voice = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "voiceMode", 1);
        int quietEnable = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "quietEnable", 1);
        // Quiet times fall back to the current fields, so before anything is cached they stay at
        // 22:00 and 07:00.
        int quietStart = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "quietStart", mStartHour * 60 + mStartMinute);
        int quietEnd = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "quietEnd", mEndHour * 60 + mEndMinute);
        int turbo = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "carpetTurboEnable", 0);
        int history = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "historyMapEnable", 1);
        int isNewVersion = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "newVersion", 0);
        String version = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "systemVersion");
        int cleanContine = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "brokenEnable", 1);
        mQuietSwitch.setChecked(quietEnable == 1);

        mCarpetTurboSwitch.setChecked(turbo == 1);
        mMemoryMapSwitch.setChecked(history == 1);
        mCleanContinueSwitch.setChecked(cleanContine == 1);
        // Progress is the volume minus one: a cached volume of 10 puts the bar at 9.
        mVoiceSeekBar.setProgress(mVolume - 1);

        if (quietEnable == 1) {
            mQuietTimeLayout.setVisibility(View.VISIBLE);
        } else {
            mQuietTimeLayout.setVisibility(View.GONE);
        }
        // An empty cached version leaves the label as the layout set it.
        if (!TextUtils.isEmpty(version)) {
            mVersionText.setText(version);
        }
        // The new-version badge follows the cached flag, which updateSystem sets back to 0 after a
        // successful upgrade request.
        if (isNewVersion == 1) {
            mNewVersionImage.setVisibility(View.VISIBLE);
        } else {
            mNewVersionImage.setVisibility(View.GONE);
        }
        // Voice off also disables the bar, so the volume cannot be changed while voice is off.
        if (voice == 1) {
            mVoiceSwitch.setChecked(true);
            mVoiceSeekBar.setEnabled(true);
        } else {
            mVoiceSwitch.setChecked(false);
            mVoiceSeekBar.setEnabled(false);
        }

        // Splits minutes since midnight back into hour and minute: 1350 becomes 22 and 30, which
        // Utils.getFormatTime shows as 22:30.
        mStartHour = quietStart / 60;
        mStartMinute = quietStart % 60;
        mEndHour = quietEnd / 60;
        mEndMinute = quietEnd % 60;

        mTimeStartText.setText(Utils.getFormatTime(this, mStartHour, mStartMinute));
        mTimeEndText.setText(Utils.getFormatTime(this, mEndHour, mEndMinute));

        // The auto-upgrade row appears only when the robot's version compares above 1.1.13. The
        // cached switch state shows first, and DeviceGetAutoInstallParams asks the robot for the
        // current state, which getAutoUpgradeSwitch applies.
        int res = VersionUtil.compare(AppCache.version, "1.1.13");
        if (res > 0) {
            int autoUpgrade = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "autoUpgrade", 1);
            mAutoUpgradeSwitch.setChecked(autoUpgrade > 0);
            mAutoUpgradeLayout.setVisibility(View.VISIBLE);
            mAutoUpgradeLine.setVisibility(View.VISIBLE);
            NativeCaller.DeviceGetAutoInstallParams();
        } else {
            mAutoUpgradeLayout.setVisibility(View.GONE);
            mAutoUpgradeLine.setVisibility(View.GONE);
        }
    }

    /**
     * On success the deviceTimezone offset, in seconds, is formatted by getTimeZone(int); a
     * missing or non-numeric field is caught and logged, and the label stays unchanged.
     */
    private void getTimeZone() {
        if (rsp.getResult() == 0) {
            try {
                final int timeZone = rsp.getInfo().get("deviceTimezone").getAsInt();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTimeZoneText.setText(getTimeZone(timeZone));
                    }
                });
            } catch (Exception e) {
                LogUtils.e(TAG, "getTimeZone", e);
            }
        } else {
            // A failed reply asks again.
            NativeCaller.UserGetDeviceTime();
        }
    }

    /**
     * Reply to the sync sent from showSyncTimeDialog; success re-reads the device time so the
     * label shows the zone the robot now uses.
     */
    private void setTimeZone() {
        final int result = rsp.getResult();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    NativeCaller.UserGetDeviceTime();
                    RobotToast.getInsance().show(getString(R.string.set_success));
                } else {
                    RobotToast.getInsance().show(getString(R.string.set_failed));
                }
            }
        });
    }

    /**
     * Only a successful reply commits mNickName to AppCache and to the label and closes the
     * dialog; a failure shows a toast.
     */
    private void modifyDeviceName() {
        final int result = rsp.getResult();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    RobotToast.getInsance().show(getString(R.string.setting_nick_name_success));
                    AppCache.alia = mNickName;
                    mNickNameText.setText(mNickName);
                    if (mNickNameDialog != null) {
                        mNickNameDialog.dismiss();
                    }
                } else {
                    RobotToast.getInsance().show(getString(R.string.setting_nick_name_failed));
                }
            }
        });
    }

    /**
     * Applies the confirmed carpet, memory-map or continue-cleaning change recorded in
     * mSettingType. The request sent the opposite of the switch's state at tap time, so on success
     * the switch is flipped and the new state is cached as 1 or 0. On failure only a toast
     * appears, and any other pending type is cleared without effect.
     */
    private void modifyPreferenceInfo() {
        final int result = rsp.getResult();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (result == 0) {
                    LogUtils.d(TAG, "CURRENT  TYPE  =" + mSettingType);
                    switch (mSettingType) {
                        case TYPE_CARPET:
                            int turbo = 1;
                            if (mCarpetTurboSwitch.isChecked()) {
                                turbo = 0;
                                mCarpetTurboSwitch.setChecked(false);
                            } else {
                                turbo = 1;
                                mCarpetTurboSwitch.setChecked(true);
                            }
                            SharedPreferenceUtil.saveToCache(ActivityDeviceSetting.this, "cleanRobot", "carpetTurboEnable", turbo);
                            break;
                        case TYPE_MEMORY_MAP:
                            int isOn = 1;
                            if (mMemoryMapSwitch.isChecked()) {
                                isOn = 0;
                                mMemoryMapSwitch.setChecked(false);
                            } else {
                                isOn = 1;
                                mMemoryMapSwitch.setChecked(true);
                            }
                            SharedPreferenceUtil.saveToCache(ActivityDeviceSetting.this, "cleanRobot", "historyMapEnable", isOn);
                            break;
                        case TYPE_CLEAN_CONTINE:
                            int isContine = 1;
                            if (mCleanContinueSwitch.isChecked()) {
                                isContine = 0;
                                mCleanContinueSwitch.setChecked(false);
                            } else {
                                isContine = 1;
                                mCleanContinueSwitch.setChecked(true);
                            }
                            SharedPreferenceUtil.saveToCache(ActivityDeviceSetting.this, "cleanRobot", "brokenEnable", isContine);
                            break;
                        default:
                            break;
                    }
                } else {
                    RobotToast.getInsance().show(getString(R.string.set_failed));
                }
                // Cleared on both outcomes so a later reply is not applied to this change.
                mSettingType = TYPE_DEFAULT;
            }
        });
    }

    /**
     * Handles 3027 replies; only the voice switch and the volume change act on them.
     */
    private void modifyCtrlInfo() {
        final int result = rsp.getResult();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On success only the voice on/off case changes the UI. A volume change has
                // already been cached in setVoiceValue; it becomes the volume a later failure
                // goes back to.
                if (result == 0) {
                    switch (mSettingType) {
                        case TYPE_VOICE:
                            // Flips the switch the way setVoiceStatus asked. Turning voice off
                            // dims the volume row to 35% opacity and disables the bar; turning it
                            // on restores both. The new mode is cached as 0 or 1.
                            int voiceMode = 1;
                            if (mVoiceSwitch.isChecked()) {
                                mVoiceCtrlLayout.setAlpha((float) 0.35);
                                mVoiceSeekBar.setEnabled(false);
                                mVoiceSwitch.setChecked(false);
                                voiceMode = 0;
                            } else {
                                mVoiceCtrlLayout.setAlpha((float) 1.0);
                                mVoiceSeekBar.setEnabled(true);
                                mVoiceSwitch.setChecked(true);
                                voiceMode = 1;
                            }
                            SharedPreferenceUtil.saveToCache(ActivityDeviceSetting.this, "cleanRobot", "voiceMode", voiceMode);
                            break;
                        case TYPE_VOICE_VALUE:
                            // Progress is the volume minus one
                            mVolume = mVoiceSeekBar.getProgress() + 1;
                            break;
                        default:
                            break;
                    }
                } else {
                    // A failed volume change rolls the seek bar and the cache back to mVolume,
                    // the volume last read in updateView or accepted by the robot.
                    if (mSettingType == TYPE_VOICE_VALUE) {
                        // Progress is the volume minus one
                        mVoiceSeekBar.setProgress(mVolume - 1);
                        SharedPreferenceUtil.saveToCache(ActivityDeviceSetting.this, "cleanRobot", "volume", mVolume);
                    }
                    RobotToast.getInsance().show(getString(R.string.set_failed));
                }
                mSettingType = TYPE_DEFAULT;
            }
        });
    }

    private void updateSystem() {
        // After a successful upgrade request, the device is selected again after 45 s. From then
        // on, getCtrlLock and syncDeviceList carry the flow to completion. The delayed
        // MSG_TIME_OUT ends the attempt as a failure after TIME_OUT (2 minutes) if it has not
        // finished.
        if (rsp.getResult() == 0) {
            NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NativeCaller.SelectedDeviceId(AppCache.did);
                }
            }, 45 * 1000);
            // Counted from here, so the whole reconnect has two minutes; syncDeviceList removes
            // the message on success and onDestroy removes it on exit.
            mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
            // Clears the cached new-version flag, so the badge hides on the next updateView and
            // upgradeSystem stops offering the confirmation.
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "newVersion", 0);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissUpgradingDialog();
                    RobotToast.getInsance().show(getString(R.string.setting_upgrade_failed));
                }
            });
        }
    }

    /**
     * Posts to the main thread, so the timeout handler and the reply handlers can call it from any
     * thread. A finishing activity is skipped, and onDestroy closes the dialog in that case.
     */
    private void dismissUpgradingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUpgradingDialog != null && !isFinishing()) {
                    mUpgradingDialog.dismiss();
                    mUpgradingDialog = null;
                }
            }
        });
    }

    /**
     * Handles 3015 only while an upgrade is running. Success marks the app connected and fetches
     * the device list, whose 2012 reply goes to syncDeviceList. Failure selects the device again,
     * so this step repeats until it succeeds or the timeout clears mIsUpdating.
     */
    private void getCtrlLock() {
        if (!mIsUpdating) {
            return;
        }
        if (rsp.getResult() == 0) {
            AppCache.isConnected = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NativeCaller.UserGetDeviceLists(UrlInfo.deviceType);
                }
            });
        } else {
            NativeCaller.SelectedDeviceId(AppCache.did);
        }
    }

    /**
     * On success the local plan and map caches are deleted, and every setting key is written back
     * to its reset value: voice on, volume 10, quiet hours on from 1320 to 420 (22:00 to 07:00),
     * turbo off, and memory map and continue-cleaning on.
     */
    private void resetConfig() {
        if (rsp.getResult() == 0) {
            SerializUtil.deleteCacheFile(ActivityDeviceSetting.this, "planTimeFile");
            SerializUtil.deleteCacheFile(ActivityDeviceSetting.this, "memoryMap");
            SharedPreferenceUtil.clearCache(this, "cleanRobot", "ecoMode", 1);
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "firstPlan", "");
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "voiceMode", 1);
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "ecoMode", 1);
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "volume", 10);
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "brokenEnable", 1);
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "quietEnable", 1);
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "carpetTurboEnable", 0);
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "historyMapEnable", 1);
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "quietStart", 1320);
            SharedPreferenceUtil.saveToCache(this, "cleanRobot", "quietEnd", 420);
            // After one second the screen starts a new copy of itself without animation and
            // finishes; the new copy reads the reset values in updateView.
            NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RobotToast.getInsance().show(getString(R.string.setting_reset_ok));
                    Intent intent = new Intent(ActivityDeviceSetting.this, ActivityDeviceSetting.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }, 1 * 1000);

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RobotToast.getInsance().show(getString(R.string.setting_reset_failed));
                }
            });
        }
    }

    /**
     * Reply to the clear-map request from showClearHistoryMap; on success the map cached on the
     * phone is deleted so it is not shown again.
     */
    private void clearHistoryMapResponse() {
        final int result = rsp.getResult();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    dismissLoadingDialog();
                    RobotToast.getInsance().show(getString(R.string.set_success));
                    SerializUtil.deleteCacheFile(ActivityDeviceSetting.this, "memoryMap");
                } else {
                    RobotToast.getInsance().show(getString(R.string.set_failed));
                }
            }
        });

    }

    /**
     * Reply to 3034 from showZeroCalibrationDialog; success asks the user to restart the device.
     */
    private void getZeroCalibration() {
        final int result = rsp.getResult();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    showZeroCalibrationSuccessDialog();
                    RobotToast.getInsance().show(getString(R.string.set_success));
                } else {
                    RobotToast.getInsance().show(getString(R.string.set_failed));
                }
            }
        });
    }

    /**
     * Reply to 3035, which both the quiet switch and the time dialog send. Only a TYPE_QUIET
     * change flips the switch and shows or hides the time rows. Every success caches the current
     * times in minutes, for example 23:15 as 1395, and refreshes both labels.
     */
    private void setQuietHours() {
        final int result = rsp.getResult();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    if (mSettingType == TYPE_QUIET) {
                        int enable = 1;
                        if (mQuietSwitch.isChecked()) {
                            mQuietSwitch.setChecked(false);
                            mQuietTimeLayout.setVisibility(View.GONE);
                            enable = 0;
                        } else {
                            mQuietSwitch.setChecked(true);
                            mQuietTimeLayout.setVisibility(View.VISIBLE);
                        }
                        SharedPreferenceUtil.saveToCache(ActivityDeviceSetting.this, "cleanRobot", "quietEnable", enable);
                    }
                    int startTime = mStartHour * 60 + mStartMinute;
                    int endTime = mEndHour * 60 + mEndMinute;
                    SharedPreferenceUtil.saveToCache(ActivityDeviceSetting.this, "cleanRobot", "quietStart", startTime);
                    SharedPreferenceUtil.saveToCache(ActivityDeviceSetting.this, "cleanRobot", "quietEnd", endTime);
                    mTimeStartText.setText(Utils.getFormatTime(ActivityDeviceSetting.this, mStartHour, mStartMinute));
                    mTimeEndText.setText(Utils.getFormatTime(ActivityDeviceSetting.this, mEndHour, mEndMinute));
                } else {
                    RobotToast.getInsance().show(getString(R.string.set_failed));
                }
                mSettingType = TYPE_DEFAULT;
            }
        });
    }

    /**
     * Requests the opposite of the switch's state with the current times; the switch changes only
     * in setQuietHours.
     */
    private void setQuietMode() {
        LogUtils.i(TAG, "setQuietMode");
        mSettingType = TYPE_QUIET;
        boolean isOn = !mQuietSwitch.isChecked();
        setQuietModeEnable(isOn);
    }

    private void setQuietModeEnable(boolean quietMode) {
        // The parameters are the enable flag, then start and end in minutes since midnight:
        // enabling 22:00 to 07:00 sends "1", "1320", "420".
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        if (quietMode) {
            params.add("1");
        } else {
            params.add("0");
        }
        params.add(mStartHour * 60 + mStartMinute + "");
        params.add(mEndHour * 60 + mEndMinute + "");
        NativeCallerImpl.getInstance().invokeNative(this, 3035, params);
    }

    private void showSetTimeDialog() {
        // Built once; the layout, 24-hour mode and divider color are set only when the dialog is
        // created.
        if (mSetTimeDialog == null) {
            mSetTimeDialog = new Dialog(this);
            mSetTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mSetTimeDialog.setContentView(R.layout.dialog_time_set);
            mSetTimeDialog.setCanceledOnTouchOutside(true);
            mTimePicker = mSetTimeDialog.findViewById(R.id.set_time_picker);
            mTimePicker.setIs24HourView(true);
            Utils.setTimePickerDividerColor(this, mTimePicker);
        }
        // Loads the picker from the fields being edited. setHour and setMinute exist from API 23;
        // older releases use setCurrentHour and setCurrentMinute.
        if (mIsSetStart) {
            if (Build.VERSION.SDK_INT >= 23) {
                mTimePicker.setHour(mStartHour);
                mTimePicker.setMinute(mStartMinute);
            } else {
                mTimePicker.setCurrentHour(mStartHour);
                mTimePicker.setCurrentMinute(mStartMinute);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                mTimePicker.setHour(mEndHour);
                mTimePicker.setMinute(mEndMinute);
            } else {
                mTimePicker.setCurrentHour(mEndHour);
                mTimePicker.setCurrentMinute(mEndMinute);
            }
        }
        // Each change writes straight into the start or end fields, so they hold the edited time
        // before the robot confirms it. The listener is attached on every show because OK and
        // cancel both detach it.
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (mIsSetStart) {
                    mStartHour = hourOfDay;
                    mStartMinute = minute;
                    LogUtils.i(TAG, "onTimeChanged start");
                } else {
                    mEndHour = hourOfDay;
                    mEndMinute = minute;
                    LogUtils.i(TAG, "onTimeChanged end");
                }

            }
        });
        // Dismissing does not call the cancel listener, so OK keeps the edited fields and sends
        // them with the enable flag set. TYPE_HOUR makes setQuietHours cache the times without
        // touching the switch.
        Button dialogOkBt = mSetTimeDialog.findViewById(R.id.dialog_ok_button);
        dialogOkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    mSetTimeDialog.dismiss();
                }
                mSettingType = TYPE_HOUR;
                mTimePicker.setOnTimeChangedListener(null);
                setQuietModeEnable(true);
            }
        });
        mSetTimeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling clears the pending type and detaches the listener so later picker
                // changes are not recorded; the edits made go back to the stored times.
                mSettingType = TYPE_DEFAULT;
                mTimePicker.setOnTimeChangedListener(null);
                int quietStart = SharedPreferenceUtil.getFromCache(ActivityDeviceSetting.this, "cleanRobot", "quietStart", 1320);
                int quietEnd = SharedPreferenceUtil.getFromCache(ActivityDeviceSetting.this, "cleanRobot", "quietEnd", 420);
                mStartHour = quietStart / 60;
                mStartMinute = quietStart % 60;
                mEndHour = quietEnd / 60;
                mEndMinute = quietEnd % 60;
            }
        });
        // Guards against a second show and against showing on a finishing activity.
        if (!mSetTimeDialog.isShowing() && !isFinishing()) {
            mSetTimeDialog.show();
        }
    }

    /**
     * Sends the opposite of the switch's state; the switch itself is flipped only by a reply
     * handler.
     */
    private void setCarpetTurbo() {
        mSettingType = TYPE_CARPET;
        if (mCarpetTurboSwitch.isChecked()) {
            setCarpetTurboEnable(false);
        } else {
            setCarpetTurboEnable(true);
        }
    }

    /**
     * Sent as 3027 with two strings: "6", which sets this request apart from the other 3027
     * requests on this screen, then "1" or "0".
     */
    private void setCarpetTurboEnable(boolean turboEnable) {
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("6");
        if (turboEnable) {
            params.add("1");
        } else {
            params.add("0");
        }
        NativeCallerImpl.getInstance().invokeNative(this, 3027, params);
    }

    private void setMemoryMap() {
        mSettingType = TYPE_MEMORY_MAP;
        if (mMemoryMapSwitch.isChecked()) {
            setHistoryMapEnable(false);
        } else {
            setHistoryMapEnable(true);
        }
    }

    /**
     * Same scheme as the other toggles with "5" as the first entry; the value sent is the opposite
     * of the switch, "0" when it is on.
     */
    private void setCleanContineStatus() {
        mSettingType = TYPE_CLEAN_CONTINE;
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("5");
        if (mCleanContinueSwitch.isChecked()) {
            params.add("0");
        } else {
            params.add("1");
        }
        NativeCallerImpl.getInstance().invokeNative(this, 3027, params);
    }


    /**
     * Uses "7" as the first entry and logs the list before sending.
     */
    private void setHistoryMapEnable(boolean enable) {
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("7");
        if (enable) {
            params.add("1");
        } else {
            params.add("0");
        }
        LogUtils.i(TAG, "setHistoryMapEnable : " + enable + ", params:" + params);
        NativeCallerImpl.getInstance().invokeNative(this, 3027, params);
    }

    /**
     * Asks for the opposite of the switch, with "3" as the first entry; modifyCtrlInfo flips the
     * switch and the bar's enabled state on success.
     */
    private void setVoiceStatus() {
        mSettingType = TYPE_VOICE;
        int enable = 0;
        if (mVoiceSwitch.isChecked()) {
            enable = 0;
        } else {
            enable = 1;
        }
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("3");
        params.add(enable + "");
        NativeCallerImpl.getInstance().invokeNative(this, 3027, params);
    }

    /**
     * The volume is cached and shown in a toast at once, before the reply; if the robot refuses,
     * modifyCtrlInfo rolls both the bar and the cache back to mVolume.
     */
    private void setVoiceValue(int value) {
        mSettingType = TYPE_VOICE_VALUE;
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        params.add("4");
        params.add(value + "");
        NativeCallerImpl.getInstance().invokeNative(this, 3027, params);
        RobotToast.getInsance().show(getString(R.string.setting_current_volume_value) + value);
        SharedPreferenceUtil.saveToCache(this, "cleanRobot", "volume", value);
    }

    /**
     * Builds a new dialog on each call, and the field keeps it for modifyDeviceName. Input is
     * limited to 32 characters and filled in with the current name.
     */
    public void showNickNameDialog() {
        mNickNameDialog = new RobotDialog2(this).builder();
        mNickNameDialog
                .setTitle(getString(R.string.setting_nick_name_title))
                .setLengthFilter(32)
                .setEditText(AppCache.alia)
                .setEditTextHint(getString(R.string.setting_nick_name_hint))
                .setPositiveButton(getString(R.string.ensure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNickName = mNickNameDialog.getEditText();
                        // Empty names are rejected, and so is any name that stringFilter would
                        // change, meaning one with a character outside the allowed set or with
                        // leading or trailing spaces. Only then is the flag cached and 2023 sent
                        // with the device id and the name.
                        if (!TextUtils.isEmpty(mNickName)) {
                            if (mNickName.equals(stringFilter(mNickName))) {
                                SharedPreferenceUtil.saveToCache(ActivityDeviceSetting.this, "robot_device_list", "robot_device_name", true);
                                List<String> params = NativeCallerImpl.getInstance().getListParams();
                                params.add("" + AppCache.did);
                                params.add(mNickName);
                                NativeCallerImpl.getInstance().invokeNative(ActivityDeviceSetting.this, 2023, params);
                            } else {
                                RobotToast.getInsance().show(getString(R.string.setting_nick_name_not_support));
                            }
                        } else {
                            RobotToast.getInsance().show(getString(R.string.setting_nick_name_not_null));
                        }
                    }
                }, false).setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Deletes each character not in the class (ASCII letters and digits, many ASCII and full-width
     * punctuation marks, CJK ideographs U+4E00 to U+9FA5, and space) and trims the result. "My
     * Robot" comes back unchanged; a name with an emoji or a trailing space does not, and the
     * rename check rejects it for that reason.
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9`~!@#$%^&*()+-=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）—-——+|{}【】‘；：”“’。，、？\u4E00-\u9FA5 ]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * Requests the opposite of the switch's state and shows a loading dialog; the switch flips
     * only in updateAutoUpgradeSwitch.
     */
    private void setAutoUpgrade() {
        boolean enable = mAutoUpgradeSwitch.isChecked();
        boolean open = !enable;
        showTimeOutLoadingDialog();
        NativeCaller.DeviceSetAutoInstallParams(open ? 1 : 0);
    }

    /**
     * Reply to the query sent by updateView; any check_upgrade above 0 counts as on. A failed
     * reply or a missing field leaves the switch as it was cached.
     */
    private void getAutoUpgradeSwitch() {
        if (rsp.getResult() != 0) {
            return;
        }
        try {
            final int checkUpgrade = rsp.getInfo().get("check_upgrade").getAsInt();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAutoUpgradeSwitch.setChecked(checkUpgrade > 0);
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "getAutoUpgradeSwitch", e);
        }
    }

    /**
     * Reply to DeviceSetAutoInstallParams. Success flips the switch and caches the new state, 0 if
     * the switch was on and 1 if it was off; failure shows a network toast.
     */
    private void updateAutoUpgradeSwitch() {
        dismissUpgradingDialog();
        final int result = rsp.getResult();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    dismissLoadingDialog();
                    boolean enable = mAutoUpgradeSwitch.isChecked();
                    mAutoUpgradeSwitch.setChecked(!enable);
                    SharedPreferenceUtil.saveToCache(ActivityDeviceSetting.this, "cleanRobot", "autoUpgrade", enable ? 0 : 1);
                } else {
                    RobotToast.getInsance().show(getString(R.string.please_check_net));
                }
            }
        });
    }


    /**
     * 检测是否有emoji表情
     */
    public static boolean containsEmoji(String source) {
        // Returns true as soon as one char falls outside the ranges that isEmojiCharacter accepts.
        // An emoji beyond the basic plane is stored as a surrogate pair whose chars lie between
        // 0xD800 and 0xDFFF, outside those ranges. An empty string returns false.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是非Emoji的普通字符
     *
     * @param codePoint 比较的单个字符
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // True for NUL, tab, line feed and carriage return, and for the ranges 0x20 to 0xD7FF and
        // 0xE000 to 0xFFFD.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    /**
     * Confirming shows the reboot dialog, raises mIsUpdating so the 3015 and 2012 replies drive
     * the flow, and sends 3023, whose reply goes to updateSystem.
     */
    private void showUpgradeSystemDialog() {
        new RobotDialog2(this).builder()
                .setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.setting_upgrade_tip))
                .setPositiveButton(getString(R.string.ensure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialogReboot();
                        mIsUpdating = true;
                        NativeCallerImpl.getInstance().invokeNative(ActivityDeviceSetting.this, 3023, null);
                    }
                }).setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * The loading animation starts once, when the dialog is built. The dialog cannot be cancelled,
     * so only success, failure, timeout or onDestroy close it.
     */
    private void showDialogReboot() {
        if (mUpgradingDialog == null) {
            mUpgradingDialog = new Dialog(this);
            mUpgradingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
            ImageView img = view.findViewById(R.id.img);
            Animation loadingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.loading_anim);
            img.startAnimation(loadingAnim);
            mUpgradingDialog.setContentView(view);
            mUpgradingDialog.setCancelable(false);
        }
        mUpgradingDialog.show();
    }

    /**
     * The confirmation appears only when the cached newVersion flag is 1. Otherwise a toast shows
     * the cached version as the latest, and nothing appears when no version is cached.
     */
    private void upgradeSystem() {
        int isNewVersion = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "newVersion", 0);
        if (isNewVersion == 1) {
            showUpgradeSystemDialog();
        } else {
            String version = SharedPreferenceUtil.getFromCache(this, "cleanRobot", "systemVersion");
            if (!TextUtils.isEmpty(version)) {
                RobotToast.getInsance().show(version + getString(R.string.setting_the_latest_version));
            }
        }
    }

    /**
     * Sends 3014; resetConfig applies the reply.
     */
    private void showResetDialog() {
        new RobotDialog2(this).builder()
                .setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.setting_reset_tip))
                .setPositiveButton(getString(R.string.ensure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NativeCallerImpl.getInstance().invokeNative(ActivityDeviceSetting.this, 3014, null);
                    }
                }).setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Confirming enables quiet hours with the current start and end times; mSettingType is not
     * changed here, so setQuietHours only caches the times.
     */
    private void showQuietDialog() {
        new RobotDialog2(this).builder()
                .setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.setting_quiet_tip))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ensure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setQuietModeEnable(true);
                    }
                }).setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Shows a loading dialog before asking the robot to clear its history map; the 3504 reply goes
     * to clearHistoryMapResponse.
     */
    private void showClearHistoryMap() {
        String str = getString(R.string.home_reset_map);
        new RobotDialog2(this).builder()
                .setTitle(getString(R.string.notice))
                .setMessage(str)
                .setPositiveButton(getString(R.string.ensure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTimeOutLoadingDialog();
                        NativeCaller.DeviceMapIDClearHisttoryMap();
                    }
                }).setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    private void showZeroCalibrationDialog() {
        new RobotDialog2(this).builder()
                .setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.setting_zero_calibration_tip))
                .setPositiveButton(getString(R.string.ensure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NativeCallerImpl.getInstance().invokeNative(ActivityDeviceSetting.this, 3034, null);
                    }
                }).setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Confirming returns to the device list, clearing the screens above it, and closes this one.
     */
    private void showZeroCalibrationSuccessDialog() {
        new RobotDialog2(this).builder()
                .setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.setting_restart_device))
                .setPositiveButton(getString(R.string.ensure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivityDeviceSetting.this, ActivityDeviceList.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    private void showSyncTimeDialog() {
        RobotDialog2 sysTimeDialog = new RobotDialog2(this).builder();
        // The phone's current offset from UTC in seconds, daylight saving included; Asia/Shanghai
        // gives 28800.
        final int timeZone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        String timeZoneTitle = getTimeZone(timeZone);
        sysTimeDialog.setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.setting_sync_time_current, timeZoneTitle))
                .setPositiveButton(getString(R.string.ensure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the current time in whole seconds since the epoch, the offset in
                        // seconds, and "true"; setTimeZone handles the 3029 reply.
                        List<String> params = NativeCallerImpl.getInstance().getListParams();
                        params.add(String.valueOf(System.currentTimeMillis() / 1000));
                        params.add(String.valueOf(timeZone));
                        params.add("true");
                        NativeCallerImpl.getInstance().invokeNative(ActivityDeviceSetting.this, 3029, params);
                    }
                }).setNegativeButton(getString(R.string.cancel), null)
                .show();
    }


    private String getTimeZone(int timeZone) {
        // timeZone is in seconds; dividing by 60 gives minutes, and the sign is applied separately
        // below. 28800 gives 480 minutes and "GMT+08:00", -12600 gives 210 and "GMT-03:30", and 0
        // stays "GMT".
        int offsetMinutes = Math.abs(timeZone / 60);
        //时
        String hour = String.format("%02d", offsetMinutes / 60);
        //分
        String minute = String.format("%02d", offsetMinutes % 60);
        String GMT = "GMT";
        if (timeZone > 0) {
            GMT = "GMT+" + hour + ":" + minute;
        } else if (timeZone < 0) {
            GMT = "GMT-" + hour + ":" + minute;
        }
        LogUtils.i(TAG, "getTimeZone GMT : " + GMT);
        return GMT;
    }

    /**
     * Final step of the upgrade, run on the 2012 reply while mIsUpdating is set. A failed reply
     * fetches the list again. A successful one is parsed into Device objects, with any parse error
     * only logged, and the upgrade is then treated as finished whatever the list held.
     */
    public void syncDeviceList() {
        LogUtils.i(TAG, "syncDeviceList :AppCache.did " + AppCache.did);
        LogUtils.i(TAG, "syncDeviceList : " + rsp);
        if (!mIsUpdating) {
            return;
        }
        if (rsp.getResult() != 0) {
            NativeCaller.UserGetDeviceLists(UrlInfo.deviceType);
            return;
        }
        ArrayList<Device> deviceList = new ArrayList<>();
        try {
            // A reply without "devlist" gives null here, and the list stays empty.
            JsonArray jsonArray = rsp.getInfo().getAsJsonArray("devlist");
            if (jsonArray != null) {
                for (JsonElement element : jsonArray) {
                    JsonObject obj = element.getAsJsonObject();
                    Device dev = new Gson().fromJson(obj, Device.class);
                    deviceList.add(dev);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "syncDeviceList Exception :", e);
        }
        AppCache.isConnected = true;
        // The upgrade is done, so its timeout no longer applies.
        mHandler.removeMessages(MSG_TIME_OUT);
        dismissUpgradingDialog();
        // Looks up this robot in the list only to log its new version; nothing is stored.
        for (Device device : deviceList) {
            if (AppCache.did == device.getDevid()) {
                String sysVersion = device.getVersion();
                LogUtils.i(TAG, "syncDeviceList: " + device);
                LogUtils.i(TAG, "syncDeviceList: sysVersion" + sysVersion);
                break;
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared on the main thread; after this, further 3015 and 2012 replies are
                // ignored.
                mIsUpdating = false;
                RobotToast.getInsance().show(getString(R.string.setting_upgrade_success));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes the upgrade dialog before teardown so it does not outlive the activity's window
        // (dismissUpgradingDialog skips it while finishing), and drops the upgrade's timeout.
        if (mUpgradingDialog != null) {
            mUpgradingDialog.dismiss();
            mUpgradingDialog = null;
        }
        mHandler.removeMessages(MSG_TIME_OUT);
        super.onDestroy();
    }
}
