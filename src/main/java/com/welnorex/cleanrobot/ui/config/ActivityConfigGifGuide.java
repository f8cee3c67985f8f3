/*
 * Shows a help animation for the chosen model and holds the next step back behind a three-second
 * countdown. A worker thread posts one tick per second to a main-thread handler, which shows the
 * seconds left and, at zero, enables the confirm row. Tapping the row marks agreement and enables
 * the next button, which opens the Wi-Fi entry screen. onDestroy stops the thread and puts the
 * counter back to 3.
 */
package com.welnorex.cleanrobot.ui.config;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.UrlInfo;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class ActivityConfigGifGuide extends BaseActivity {
    private final static String TAG = "Robot/" + ActivityConfigGifGuide.class.getSimpleName();
    private ImageView guide_gif;
    private GifDrawable gifFromAssets = null;
    private Button guide_btn_next;
    private RelativeLayout guide_rl_guide;
    private TextView guide_time;
    private TextView guide_tv_next;
    private ImageView guide_img_gou;

    /**
     * Seconds left; only the posted runnables on the main thread decrement it, while the worker
     * thread reads it in its loop condition.
     */
    private int time = 3;
    private Thread threadCountDown;
    /**
     * Cleared on the main thread when the count reaches zero, or by onDestroy; the worker loop
     * ends at its next check.
     */
    private boolean countingDown = true;
    private LinearLayout ll_back;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_guide_gif);
        Log.e(TAG, "initViews:  ActivityConfigGifGuide ");
        RobotApplication.getInstance().addActivity(this);

        guide_gif = findViewById(R.id.guide_gif);
        // The suffix is set by the device-type screen; when it equals the G90 suffix, that model's
        // help image is shown instead of the default.
        if (TextUtils.equals(UrlInfo.WIFI_SSID_SUFFIX, UrlInfo.WIFI_SSID_SUFFIX_G90)){
            guide_gif.setImageResource(R.drawable.help_2_200s);
        }else {
            guide_gif.setImageResource(R.drawable.help_2);
        }
        guide_img_gou = findViewById(R.id.guide_img_gou);
        guide_rl_guide = findViewById(R.id.guide_rl_guide);
        guide_btn_next = findViewById(R.id.guide_btn_next);
        guide_time = findViewById(R.id.guide_time);
        guide_tv_next = findViewById(R.id.guide_tv_next);
        ll_back = findViewById(R.id.ll_back);

        // The confirm row stays disabled until the countdown reaches zero, so the next button
        // cannot be enabled any earlier.
        guide_rl_guide.setEnabled(false);
        countingDown = true;


        NativeCaller.SelectedDeviceId(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One countdown per screen: a resume while it runs (or after it ended) starts no other.
        if (threadCountDown != null) return;

        // 3秒倒计时
        threadCountDown = new Thread() {
            @Override
            public void run() {
                super.run();
                // Trace: ticks show 3, 2, 1, 0, one per second; at 0 the row is enabled and
                // countingDown turns false. Because the decrement runs later on the main thread,
                // the loop may post a tick after the stop, and the time >= 0 guard keeps that tick
                // from writing the text.
                while ((time >= 0) && countingDown) {
                    // 主线程发送倒计时消息
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (time >= 0) {
                                guide_time.setText("(" + time + "s)");
                            }
                            if (time == 0) {
                                Log.i(TAG, "wifi_config_；；  guide_rl_guide 111");
                                guide_rl_guide.setEnabled(true);
                                guide_tv_next.setTextColor(getResources().getColor(R.color.color_text_blue));
                                countingDown = false;
                            }
                            time--;
                        }
                    });
                    try {
                        // An interrupt from onDestroy lands here; the loop then re-checks
                        // countingDown, which onDestroy cleared first, so the thread ends.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        threadCountDown.start();

    }

    /**
     * 显示gif
     */
    private void startGifAnimation() {
        try {
            gifFromAssets = new GifDrawable(getAssets(), "anim_guide.gif");
        } catch (IOException e) {
            e.printStackTrace();
        }
        gifFromAssets.setLoopCount(1);
        gifFromAssets.start();
    }

    @Override
    protected void setListeners() {
        guide_btn_next.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        guide_rl_guide.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_btn_next:
                // 开始配网
                // AP连接模式
                startActivity(new Intent(this, ActifityConfigWifi.class));
                break;
            case R.id.guide_rl_guide:
                // Enabling the next button here means it can be used only after the row has become
                // tappable at the end of the countdown.
                guide_img_gou.setImageResource(R.drawable.icon_agree);
                guide_btn_next.setEnabled(true);
                break;

            case R.id.ll_back:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gifFromAssets != null) {
            gifFromAssets.recycle();
            System.gc();
        }
        if (threadCountDown != null) {
            // Cleared before the interrupt so that a loop woken from sleep exits instead of
            // posting another tick.
            countingDown = false;
            threadCountDown.interrupt();
            threadCountDown = null;
            time = 3;
        }
    }
}
