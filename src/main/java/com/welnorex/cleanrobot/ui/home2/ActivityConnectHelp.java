/*
 * Shows the connection help screen: it inflates its layout and sets the title, but registers no
 * listeners and handles no clicks.
 */
package com.welnorex.cleanrobot.ui.home2;

import android.view.View;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;

/**
 * 连接帮助
 */
public class ActivityConnectHelp extends BaseActivity {

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_connect_help);
        setTitleName(R.string.connect_help_title);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View v) {

    }
}
