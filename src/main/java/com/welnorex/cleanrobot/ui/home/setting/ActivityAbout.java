/*
 * Shows the About screen: the installed version name, plus rows that open a website, the service
 * protocol, the privacy policy and a market page for this package. initViews inflates the layout,
 * and init() looks up the rows and sends their clicks to this activity, so onClick can route by
 * view id. onCreate fills in the version text after the base onCreate, so it needs init() to have
 * found the views by the time super.onCreate returns.
 */
package com.welnorex.cleanrobot.ui.home.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.login.ActivityPrivacyPolicy;
import com.welnorex.cleanrobot.ui.login.ActivityProtocol;

public class ActivityAbout extends BaseActivity implements View.OnClickListener {

    private RelativeLayout about_layout_com;
    private RelativeLayout about_layout_server;
    private TextView about_tv_version;
    private LinearLayout about_ll_back;
    private RelativeLayout adout_rl_app_update;
    private RelativeLayout adout_rl_app_privacy;
    /**
     * Each onClick branch reuses this field; it only holds the last launched intent and carries
     * nothing from one click to the next.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String versionName = getVersionName(this);
        // getVersionName returns "" when the package lookup fails, but PackageInfo.versionName
        // itself may be null; this check skips that case, so the layout's own text stays.
        if (versionName != null) {
            about_tv_version.setText(versionName);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_about);
        init();
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_layout_com:
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The address comes from a string resource, so each locale may point at its own
                // page.
                Uri content_url = Uri.parse(getString(R.string.website));
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.about_layout_server:
                intent = new Intent(ActivityAbout.this, ActivityProtocol.class);
                startActivity(intent);
                break;
            case R.id.about_ll_back:
                finish();
                break;
            case R.id.adout_rl_app_update:
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Opens a market web page in a browser with this app's package name appended as
                // the query value, so the page is chosen by whatever package is installed.
                Uri url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + getPackageName());
                intent.setData(url);
                startActivity(intent);
                break;
            case R.id.adout_rl_app_privacy:
                intent = new Intent(ActivityAbout.this, ActivityPrivacyPolicy.class);
                startActivity(intent);
                break;
        }
    }

    private void init() {
        about_layout_com = findViewById(R.id.about_layout_com);
        about_layout_server = findViewById(R.id.about_layout_server);
        about_tv_version = findViewById(R.id.about_tv_version);
        about_ll_back = findViewById(R.id.about_ll_back);
        adout_rl_app_update = findViewById(R.id.adout_rl_app_update);
        adout_rl_app_privacy = findViewById(R.id.adout_rl_app_privacy);
        about_ll_back.setOnClickListener(this);
        about_layout_server.setOnClickListener(this);
        adout_rl_app_privacy.setOnClickListener(this);
        adout_rl_app_update.setOnClickListener(this);
        about_layout_com.setOnClickListener(this);
    }

    /**
     * Reads the versionName of this app's own package. On NameNotFoundException the stack trace is
     * logged and "" is returned, so callers get "" rather than an exception.
     */
    public String getVersionName(Context context) {
        // 获取packagemanager的实例
        String version = "";
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
