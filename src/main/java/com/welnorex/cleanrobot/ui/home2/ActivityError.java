/*
 * Shows the details of one device fault, passed in the intent extra "faultCode", and lets the user
 * acknowledge it. initViews looks up the views and closes the screen when the extra is absent;
 * otherwise showError maps the code to an image and two strings. The OK button either closes the
 * screen or, for codes 525 and 526, sends a consumables reset to the device and waits.
 * NetJsonMessage closes the screen once a 3517 message arrives. mFaultCode is the state shared
 * between setup and the click handler.
 */
package com.welnorex.cleanrobot.ui.home2;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;

/**
 * desc  : 故障详情界面
 */
public class ActivityError extends BaseActivity{

    private static final String TAG = "ActivityError";
    /**
     * Argument to NativeCaller.DeviceResetConsumables when fault 525 is acknowledged; 0x0c below
     * is sent for fault 526.
     */
    private static final int RESET_WATER_TANK = 0x0b;
    private static final int RESET_DISHCLOTH_DIRTY = 0x0c;

    private ImageView mErrorImage;
    private TextView mTitleText;
    private TextView mDetailedText;
    private Button mOkButton;

    /**
     * Code read from the intent, where -1 means the extra was missing; onClick reads it again to
     * choose between resetting and closing.
     */
    private int mFaultCode;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_error);
        setTitleName(R.string.fault_title);
        // Views are looked up before the intent is checked, so the fields are assigned even when
        // the screen finishes early.
        mErrorImage = findViewById(R.id.error_image);
        mTitleText = findViewById(R.id.error_title_text);
        mDetailedText = findViewById(R.id.error_detailed_text);
        mOkButton = findViewById(R.id.error_ok_button);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // -1 is the default for a missing extra, so -1 cannot serve as a real fault code; a screen
        // started with it closes at once.
        mFaultCode = intent.getIntExtra("faultCode", -1);
        if (mFaultCode == -1) {
            finish();
            return;
        }
        showError(mFaultCode);
    }

    @Override
    protected void setListeners() {
        mOkButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.error_ok_button) {
            // Faults 525 and 526 are cleared through the device rather than by closing: a loading
            // dialog is shown and the screen stays open until NetJsonMessage sees message 3517.
            // For example, fault 526 sends 0x0c. Any other code just closes the screen.
            if (mFaultCode == 525) {
                showTimeOutLoadingDialog();
                NativeCaller.DeviceResetConsumables(RESET_WATER_TANK);
            } else if (mFaultCode == 526) {
                showTimeOutLoadingDialog();
                NativeCaller.DeviceResetConsumables(RESET_DISHCLOTH_DIRTY);
            } else {
                finish();
            }
        }
    }

    @Override
    public void NetJsonMessage(int msgType, String jsonData) {
        super.NetJsonMessage(msgType, jsonData);
        // Only 3517 is handled here, whatever the fault code. The finish is posted with
        // runOnUiThread, so it runs on the UI thread whichever thread delivered the message.
        if (msgType == 3517) {
            dismissLoadingDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * 根据故障码，展示故障信息
     * @param faultCode 故障码
     */
    private void showError(int faultCode) {
        // These starting values are replaced by every case that reaches the view updates, because
        // default returns early.
        int resId = R.drawable.error_513;
        String name = "";
        String faultDetail = "";
        // Several codes share resources. 502 and 518 show the same image and strings, 513 and 514
        // share one case, and 505, 506, 515 and 521 to 523 use the generic device icon. Codes not
        // listed, such as 507, 511 or 517, fall to default.
        switch (faultCode) {
            case 500:
                resId = R.drawable.error_500;
                name = getString(R.string.fault_title_500);
                faultDetail = getString(R.string.fault_detailed_500);
                break;
            case 501:
                resId = R.drawable.error_501;
                name = getString(R.string.fault_title_501);
                faultDetail = getString(R.string.fault_detailed_501);
                break;
            case 502:
                resId = R.drawable.error_502;
                name = getString(R.string.fault_title_502_518);
                faultDetail = getString(R.string.fault_detailed_502_518);
                break;
            case 503:
                resId = R.drawable.error_503;
                name = getString(R.string.fault_title_503);
                faultDetail = getString(R.string.fault_detailed_503);
                break;
            case 504:
                resId = R.drawable.error_504;
                name = getString(R.string.fault_title_504);
                faultDetail = getString(R.string.fault_detailed_504);
                break;
            case 505:
                resId = R.drawable.icon_device;
                name = getString(R.string.fault_title_505);
                faultDetail = getString(R.string.fault_detailed_505);
                break;
            case 506:
                resId = R.drawable.icon_device;
                name = getString(R.string.fault_title_506);
                faultDetail = getString(R.string.fault_detailed_506);
                break;
            case 508:
                resId = R.drawable.error_508;
                name = getString(R.string.fault_title_508);
                faultDetail = getString(R.string.fault_detailed_508);
                break;
            case 509:
                resId = R.drawable.error_509;
                name = getString(R.string.fault_title_509);
                faultDetail = getString(R.string.fault_detailed_509);
                break;
            case 510:
                resId = R.drawable.error_510;
                name = getString(R.string.fault_title_510);
                faultDetail = getString(R.string.fault_detailed_510);
                break;
            case 513:
            case 514:
                resId = R.drawable.error_513;
                name = getString(R.string.fault_title_513_514);
                faultDetail = getString(R.string.fault_detailed_513_514);
                break;
            case 515:
                resId = R.drawable.icon_device;
                name = getString(R.string.fault_title_515);
                faultDetail = getString(R.string.fault_detailed_515);
                break;
            case 516:
                // 不显示图片和文字
                resId = 0;
                name = "";
                faultDetail = "";
                break;
            case 518:
                resId = R.drawable.error_502;
                name = getString(R.string.fault_title_502_518);
                faultDetail = getString(R.string.fault_detailed_502_518);
                break;
            case 519:
                resId = R.drawable.error_519;
                name = getString(R.string.fault_title_519);
                faultDetail = getString(R.string.fault_detailed_519);
                break;
            case 520:
                resId = R.drawable.error_520;
                name = getString(R.string.fault_title_520);
                faultDetail = getString(R.string.fault_detailed_520);
                break;
            case 521:
                resId = R.drawable.icon_device;
                name = getString(R.string.fault_title_521);
                faultDetail = getString(R.string.fault_detailed_521);
                break;
            case 522:
                resId = R.drawable.icon_device;
                name = getString(R.string.fault_title_522);
                faultDetail = getString(R.string.fault_detailed_522);
                break;
            case 523:
                resId = R.drawable.icon_device;
                name = getString(R.string.fault_title_523);
                faultDetail = getString(R.string.fault_detailed_523);
                break;
            case 525:
                resId = R.drawable.error_525;
                name = getString(R.string.fault_title_525);
                faultDetail = getString(R.string.fault_detailed_525);
                break;
            case 526:
                resId = R.drawable.error_526;
                name = getString(R.string.fault_title_526);
                faultDetail = getString(R.string.fault_detailed_526);
                break;
            // Unknown codes return before touching the views, so the screen keeps whatever the
            // layout shows.
            default:
                return;
        }
        // For code 516 resId is 0, which ImageView treats as clearing the image, and both texts
        // are set empty.
        mErrorImage.setImageResource(resId);
        mTitleText.setText(name);
        mDetailedText.setText(faultDetail);
    }
}
