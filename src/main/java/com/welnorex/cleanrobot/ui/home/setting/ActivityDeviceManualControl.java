/*
 * Lets the user steer the robot by hand. ControlView reports a pressed key index, and the listener
 * maps it to a direction code and sends it with NativeCaller.DeviceManualCtrl for the device in
 * AppCache.did. The activity registers with BridgeService to receive NetMessage calls and tells
 * the control view to stop when it leaves the screen. As it is destroyed, it sends DeviceAutoClean
 * with 0 for the same device.
 */
package com.welnorex.cleanrobot.ui.home.setting;

import android.view.View;
import android.widget.ImageView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.views.ControlView;

public class ActivityDeviceManualControl extends BaseActivity {

    private ControlView control_view;
    private ImageView control_iv_back;

    /**
     * Direction codes passed to DeviceManualCtrl. The key indices from ControlView are different
     * numbers, so the listener below translates them.
     */
    private static final int manual_forward = 1;
    private static final int manual_left = 2;
    private static final int manual_right = 3;
    private static final int manual_back = 4;
    private static final int manual_stop = 5;
    private static final int manual_exit = 10;
    private static int manual_current;

    @Override
    protected void initViews() {
        BridgeService.setMessageCallbackInterface(this);
        setContentView(R.layout.activity_device_manual_control);
        control_iv_back = findViewById(R.id.control_iv_back);
        control_view = findViewById(R.id.control_view);
        control_view.setControlViewLanguage(AndroidUtil.getAppLanguage(this));
        control_view.setControlViewClickListener(new ControlView.ControlViewClickListener() {
            @Override
            public void OnClickListener(int key) {
                int direction;
                // The keys run clockwise (forward, right, back, left) but the codes do not: key 0
                // sends 1, key 1 sends 3, key 2 sends 4 and key 3 sends 2. Any other value sends
                // 5, manual_stop.
                switch (key){
                    case 0:
                        direction = manual_forward;
                        break;
                    case 1:
                        direction = manual_right;
                        break;
                    case 2:
                        direction = manual_back;
                        break;
                    case 3:
                        direction = manual_left;
                        break;
                    default:
                        direction  = manual_stop;
                }
                NativeCaller.DeviceManualCtrl(AppCache.did, direction);
            }
        });
    }

    @Override
    protected void setListeners() {
        control_iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control_iv_back:
                finish();
                break;
        }
    }

    @Override
    public void NetMessage(int type, int flags, String data, byte[] srcData, int length) {
        super.NetMessage(type, flags, data, srcData, length);
        if (rsp == null) return;
        if (flags == 0) {
            if (rsp != null){
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (control_view != null){
            control_view.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Sent on every destroy, whether the screen closes through the back icon or another way,
        // with 0 as the second argument.
        NativeCaller.DeviceAutoClean(AppCache.did,0);
        super.onDestroy();
    }
}
