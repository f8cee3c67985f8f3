/*
 * Shows the usage agreement text in a scrollable TextView, with a back row that closes the screen.
 */
package com.welnorex.cleanrobot.ui.login;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;

/**
 * 使用协议
 */
public class ActivityProtocol extends BaseActivity {

    private LinearLayout ll_back;
    private TextView tv_protocol;
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_protocol);

        ll_back = findViewById(R.id.ll_back);
        tv_protocol = findViewById(R.id.tv_protocol);

        // Lets the long agreement text scroll inside the TextView itself.
        tv_protocol.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    protected void setListeners() {
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // ll_back is the only view given this listener, so every click here means back.
        finish();
    }
}
