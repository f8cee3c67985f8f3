/*
 * Sets up the network-setup help screen by filling four step images from one of two drawable sets.
 * The 200s set is used when UrlInfo.WIFI_SSID_SUFFIX equals the G90 suffix, and the plain set is
 * used otherwise. In each set only the fourth image depends on language, with a Chinese and a
 * non-Chinese version. The back row is the only clickable control and it closes the screen.
 */
package com.welnorex.cleanrobot.ui.config;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;

/**
 * 配网引导页
 */
public class ActivityFirstConfigGuide extends BaseActivity {

    private LinearLayout ll_back;

    private String lan;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_first_config);
        RobotApplication.getInstance().addActivity(this);
        ll_back = findViewById(R.id.ll_back);

        ImageView img_four = findViewById(R.id.img_four);
        ImageView img_first = findViewById(R.id.img_first);
        ImageView img_second = findViewById(R.id.img_second);
        ImageView img_five = findViewById(R.id.img_five);

        lan = AndroidUtil.getAppLanguage(this);

        // TextUtils.equals compares the two suffix strings by content, so the choice follows
        // whatever value WIFI_SSID_SUFFIX holds when this screen is built.
        if (TextUtils.equals(UrlInfo.WIFI_SSID_SUFFIX, UrlInfo.WIFI_SSID_SUFFIX_G90)) {
            img_first.setImageResource(R.drawable.help_1_200s);
            img_second.setImageResource(R.drawable.help_2_200s);
            img_five.setImageResource(R.drawable.help_5_200s);

            // Only an exact "zh" from AndroidUtil.getAppLanguage selects the Chinese image, and
            // any other code falls to the English one.
            if (lan.equals("zh")) {
                img_four.setImageResource(R.drawable.help_4_200s);
            } else {
                img_four.setImageResource(R.drawable.help_4_en_200s);
            }

        } else {
            img_first.setImageResource(R.drawable.help_1);
            img_second.setImageResource(R.drawable.help_2);
            img_five.setImageResource(R.drawable.help_5);
            if (lan.equals("zh")) {
                img_four.setImageResource(R.drawable.help_4);
            } else {
                img_four.setImageResource(R.drawable.help_4_en);
            }
        }

    }

    @Override
    protected void setListeners() {
        // Only ll_back gets this activity as its listener, so onClick's default branch is not
        // reached by anything wired here.
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

}
