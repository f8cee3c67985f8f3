/*
 * Shows the privacy policy as a local HTML page in a WebView: the Chinese page when the app
 * language is "zh", the English page for any other language. The back row closes the screen, and
 * onDestroy tears the WebView down before the base class's own teardown.
 */
package com.welnorex.cleanrobot.ui.login;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.utils.AndroidUtil;

/**
 * 用户隐私协议
 */
public class ActivityPrivacyPolicy extends BaseActivity {
    private LinearLayout ll_back;
    private WebView web_view;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_privacy_policy);

        ll_back = findViewById(R.id.ll_back);
        web_view = findViewById(R.id.web_view);
        if (AndroidUtil.getAppLanguage(this).equals("zh")) {
            web_view.loadUrl("file:///android_asset/protocol/userPrivacy.html");
        } else {
            web_view.loadUrl("file:///android_asset/protocol/userPrivacy_en.html");
        }
    }

    @Override
    protected void setListeners() {
        ll_back.setOnClickListener(this);
        // The WebView also gets this listener, but onClick acts only on ll_back, so its clicks do
        // nothing.
        web_view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back://返回
                finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy(), with its client, cache and
        // child views cleared first; the field is then nulled and super.onDestroy runs last.
        if (web_view != null) {
            if (web_view.getParent() != null) {
                ((ViewGroup) web_view.getParent()).removeView(web_view);
            }
            web_view.setWebViewClient(null);

            web_view.clearCache(true);
            // 释放webview占用的内存
            web_view.freeMemory();
            web_view.removeAllViews();
            web_view.destroy();
        }
        web_view = null;
        super.onDestroy();
    }
}
