/*
 * Shows a scrollable help message about connecting and closes the screen when the back area is
 * tapped; initViews registers the activity with the application and setListeners sends back-area
 * clicks to onClick, which finishes for any clicked view.
 */
package com.welnorex.cleanrobot.ui.home;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;

public class ActivityConnectHelp extends BaseActivity {
    private LinearLayout ll_back;
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_connect_help);
        ll_back = findViewById(R.id.ll_back);
        RobotApplication.getInstance().addActivity(this);
        TextView help_msg = findViewById(R.id.connect_help_msg);
        // ScrollingMovementMethod lets the TextView itself scroll when its text is taller than the
        // view.
        help_msg.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    protected void setListeners() {
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
