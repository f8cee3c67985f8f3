/*
 * Lets the user drive the device by hand from a direction pad, and leaves manual mode on back.
 * Each ControlView key press is mapped to a direction code and sent with
 * NativeCaller.DeviceManualCtrl, and mManualCurrent remembers the last code sent. Back sends a
 * stop command (3010) only while no direction is held, and the screen closes when that command
 * succeeds. A 3500 status with a work mode other than manual also closes the screen.
 */
package com.welnorex.cleanrobot.ui.home2;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.views.ControlView;
import com.welnorex.cleanrobot.views.RemoteView;

import java.util.List;

/**
 * desc  : 手动控制界面
 */
public class ActivityManualControl extends BaseActivity {

    private static final String TAG = "ActivityManualControl";
    /**
     * Extra key that selects the pad layout; it evaluates to "ActivityManualControlControlView".
     */
    public static final String CONTROL_VIEW = ActivityManualControl.class.getSimpleName() + "ControlView";

    private final int WORK_MODE_MANUAL = 2;

    private static final int MODE_CLEAN_STOP = 0;

    /**
     * Direction codes sent to the device; the pad's click listener maps its keys onto them.
     */
    private static final int MANUAL_FORWARD = 1;
    private static final int MANUAL_LEFT = 2;
    private static final int MANUAL_RIGHT = 3;
    private static final int MANUAL_BACK = 4;
    static final int MANUAL_STOP = 5;
    private static final int MANUAL_EXIT = 10;

    public static final int CONTROL_VIEW_THREE = 3;
    public static final int CONTROL_VIEW_FOUR = 4;

    private LinearLayout mBack;

    private RemoteView remoteView;
    private ControlView mControlView;

    private int mManualCurrent;
    private int mWorkMode;

    @Override
    protected void initViews() {
        BridgeService.setMessageCallbackInterface(this);

        Bundle bundle = getIntent().getExtras();
        // Without extras, or without this key, the four-key pad is used.
        int type = CONTROL_VIEW_FOUR;
        if(bundle != null){
            type = bundle.getInt(CONTROL_VIEW, CONTROL_VIEW_FOUR);
        }

        if(type == CONTROL_VIEW_FOUR){
            setContentView(R.layout.activity_device_manual_control);
            mBack = findViewById(R.id.ll_back);
            mControlView = findViewById(R.id.control_view);
            mControlView.setControlViewLanguage(AndroidUtil.getAppLanguage(this));
            mControlView.setControlViewClickListener(new ControlView.ControlViewClickListener(){
                @Override
                public void OnClickListener(int key) {
                    // Pad keys run clockwise and are mapped in that order: key 0 to forward (1),
                    // key 1 to right (3), key 2 to back (4) and key 3 to left (2). Any other key
                    // sends stop (5).
                    int dir;
                    if(key == 0){
                        dir = MANUAL_FORWARD;
                    }else if(key ==1){
                        dir = MANUAL_RIGHT;
                    }else if(key == 2){
                        dir = MANUAL_BACK;
                    }else if(key == 3){
                        dir = MANUAL_LEFT;
                    }else{
                        dir = MANUAL_STOP;
                    }
                    mManualCurrent = dir;
                    NativeCaller.DeviceManualCtrl(AppCache.did, dir);
                }
            });
        }


        setTitleName(R.string.manual);
        // Starts in the stopped state, so back can leave manual mode before any key is pressed.
        mManualCurrent = MANUAL_STOP;
    }

    @Override
    protected void setListeners() {
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ll_back){
            onBackPressed();
        }
    }

    @Override
    public void NetMessage(int cmdType, int param1, String msg, byte[] data, int dataLength) {
        super.NetMessage(cmdType, param1, msg, data, dataLength);
        if (rsp == null) {
            return;
        }
        switch (cmdType) {
            case 3500:
                syncDeviceStatus();
                break;
            case 3010:
                // Only a successful stop closes the screen; a failed one leaves it open.
                if (rsp.getResult() != 0) {
                    return;
                }
                dismissLoadingDialog();
                finish();
                break;
            default:
                break;
        }
    }

    private void syncDeviceStatus() {
        // Only a successful status is read. A missing "workMode" field throws, and the exception
        // is only logged.
        if (rsp.getResult() != 0) {
            return;
        }
        try {
            JsonObject statusJson = rsp.getInfo();
            mWorkMode = statusJson.get("workMode").getAsInt();
            LogUtils.i(TAG, "syncDeviceStatus -> workMode : " + mWorkMode);
            if (mWorkMode != WORK_MODE_MANUAL) {
                finish();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "syncDeviceStatus", e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mWorkMode stays 0 until the first 3500 status arrives; a direction still held is stopped
        // before that too.
        if(mControlView != null && (mWorkMode == WORK_MODE_MANUAL || mManualCurrent != MANUAL_STOP)) {
            mControlView.onStop();
        }
    }

    /**
     * 发送停止打扫 给设备
     */
    public void stopManualClean() {
        List<String> params = NativeCallerImpl.getInstance().getListParams();
        // The single parameter is MODE_CLEAN_STOP, sent as the string "0".
        params.add(MODE_CLEAN_STOP + "");
        NativeCallerImpl.getInstance().invokeNative(this, 3010, params);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a direction is held, so the device must first be stopped from the
        // pad. super is not called, and the screen closes only on the 3010 reply.
        if (mManualCurrent != MANUAL_STOP) {
            return;
        }
        stopManualClean();
    }

}
