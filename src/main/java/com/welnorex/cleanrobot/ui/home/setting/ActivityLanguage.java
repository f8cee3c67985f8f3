/*
 * Switches the app between Chinese ("zh") and English ("en"). onCreate marks the current language
 * with a check icon and makes its row unclickable. Tapping the other row shows a loading dialog,
 * moves the check and calls switchLanguage. switchLanguage applies the locale to the resources,
 * saves it under "appConfigue"/"language", broadcasts the change, refreshes this screen's two
 * texts and dismisses the dialog one second later. The show and the dismiss both go through the
 * NativeCallerImpl handler, so they run in the order they were posted.
 */
package com.welnorex.cleanrobot.ui.home.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import java.util.Locale;

public class ActivityLanguage extends BaseActivity implements View.OnClickListener {

    private LinearLayout setting_language_ll_back;
    public RelativeLayout setting_tv_chinese, setting_tv_english;
    private ImageView laguage_img_select_cn, laguage_img_select_en;
    /**
     * Holds the language code read in onCreate. Only "zh" and "en" change the screen; any other
     * value leaves the layout's defaults.
     */
    private String lan = "";
    Resources resources;
    DisplayMetrics dm;
    Intent intent;
    Configuration config;
    public Dialog progressDialog;
    private TextView language_tv_title, language_tv_zh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RobotApplication.getInstance().addActivity(this);
        lan = AndroidUtil.getAppLanguage(this);
        if (lan != null) {
            if (lan.equals("zh")) {
                laguage_img_select_cn.setBackgroundResource(R.drawable.icon_check);
                laguage_img_select_en.setBackgroundResource(0);
                setting_tv_chinese.setClickable(false);
                setting_tv_english.setClickable(true);
            }
            if (lan.equals("en")) {
                laguage_img_select_cn.setBackgroundResource(0);
                laguage_img_select_en.setBackgroundResource(R.drawable.icon_check);
                setting_tv_chinese.setClickable(true);
                setting_tv_english.setClickable(false);
            }
        }

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_language);
        init();
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_language_ll_back:
                finish();
                break;
            case R.id.setting_tv_chinese:
                showProgressDialog();
                laguage_img_select_cn.setBackgroundResource(R.drawable.icon_check);
                laguage_img_select_en.setBackgroundResource(0);
                switchLanguage("zh");
                break;
            case R.id.setting_tv_english:
                showProgressDialog();
                laguage_img_select_en.setBackgroundResource(R.drawable.icon_check);
                laguage_img_select_cn.setBackgroundResource(0);
                switchLanguage("en");
                break;
        }
    }

    private void init() {
        setting_language_ll_back = findViewById(R.id.setting_language_ll_back);
        setting_tv_chinese = findViewById(R.id.setting_tv_chinese);
        setting_tv_english = findViewById(R.id.setting_tv_english);
        laguage_img_select_cn = findViewById(R.id.laguage_img_select_cn);
        laguage_img_select_en = findViewById(R.id.laguage_img_select_en);
        language_tv_title = findViewById(R.id.language_tv_title);
        language_tv_zh = findViewById(R.id.language_tv_zh);
        // These texts are set from code so that switchLanguage can set them again after the locale
        // changes. Text already inflated from the layout would keep the old language.
        language_tv_title.setText(getString(R.string.app_laguage));
        language_tv_zh.setText(getString(R.string.app_laguage_cn));
        setting_language_ll_back.setOnClickListener(this);
        setting_tv_chinese.setOnClickListener(this);
        setting_tv_english.setOnClickListener(this);
    }

    @Override
    public void switchLanguage(String language) {
        resources = getResources();// 获得res资源对象
        config = resources.getConfiguration();// 获得设置对象
        dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
        // Builds a locale from the language code alone, with no country part. updateConfiguration
        // then makes later getString calls on these resources use it.
        config.locale = new Locale(language);
        resources.updateConfiguration(config, dm);

        SharedPreferenceUtil.saveToCache(this, "appConfigue", "language", language);

        intent = new Intent();
        // Any receiver registered for this action gets the new code in extra "msg"; this screen
        // only sends it.
        intent.setAction("com.action.LAGUAGE_CHANGED");
        intent.putExtra("msg", language);
        sendBroadcast(intent);

        // Re-read after updateConfiguration, so these two views show the strings of the newly
        // chosen language.
        language_tv_title.setText(getString(R.string.app_laguage));
        language_tv_zh.setText(getString(R.string.app_laguage_cn));
        NativeCallerImpl.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The null check covers onDestroy having cleared the field during the one-second
                // delay.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }, 1000);
    }

    private void showProgressDialog() {
        // Posted rather than shown inline. The dismiss in switchLanguage is posted later to the
        // same handler with a 1000 ms delay, so the show runs first.
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Built only on the first tap; later taps show the same dialog, whose animation
                // was started once when it was built.
                if (progressDialog == null) {
                    progressDialog = new Dialog(ActivityLanguage.this, R.style.CustomProgressDialog);
                    View v = LayoutInflater.from(ActivityLanguage.this).inflate(R.layout.loading, null);
                    ImageView loadingImage = v.findViewById(R.id.img);
                    Animation loadingAnimation = AnimationUtils.loadAnimation(ActivityLanguage.this, R.anim.loading_anim);
                    loadingImage.startAnimation(loadingAnimation);
                    progressDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                    // Not cancelable, so the back key cannot close it; only the delayed dismiss or
                    // onDestroy does.
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delayed dismiss may still be pending, and clearing the field lets its null check
        // skip the work.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
