/*
 * Shows a side menu with a reservation line, a nickname and four rows that open the plan, history,
 * device setting and help screens; tapping the menu image area closes it. initViews binds the
 * views through initMenuViews and sets the logo. onResume refills the nickname from AppCache and
 * the reservation line from the "cleanRobot" preference store each time the screen returns.
 * setListeners routes the image area and all four rows to onClick, which dispatches by view id.
 */
package com.welnorex.cleanrobot.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.home.help.ActivityProblem;
import com.welnorex.cleanrobot.ui.home2.history.ActivityHistory;
import com.welnorex.cleanrobot.ui.home.plan.ActivityPlan;
import com.welnorex.cleanrobot.ui.home2.ActivityDeviceSetting;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

public class ActivityHomeNewMenu extends BaseActivity {

    public RelativeLayout ll_item_history, ll_item_setting, ll_item_plan, ll_item_howto_use;
    public TextView menu_nichen, home_menu_tv_show_plan, home_menu_tv_plan, home_menu_tv_record, home_menu_tv_setting, home_menu_tv_help;
    private ImageView menu_img_logo, home_iv_back;
    private RelativeLayout home_rl_img_menu;
    /**
     * Holds the last value read from the firstPlan preference; an empty string means no
     * reservation line is shown.
     */
    private String firstPlan = "";
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_menu);
        menu_img_logo = findViewById(R.id.menu_img_logo);
        home_rl_img_menu = findViewById(R.id.home_rl_img_menu);


        home_iv_back = findViewById(R.id.home_iv_back);

        // Must run after setContentView, because it looks views up in that layout; setListeners
        // later uses the row fields it binds.
        initMenuViews();
        menu_img_logo.setImageResource(R.drawable.logo_devicelist200);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume, so a plan saved on another screen appears when the user comes back
        // here.
        firstPlan = SharedPreferenceUtil.getFromCache(ActivityHomeNewMenu.this, "cleanRobot", "firstPlan");
        // An empty value blanks the line; otherwise the line is the home_reserved text followed
        // directly by the stored value, with no separator added.
        if (!"".equals(firstPlan)){
            home_menu_tv_show_plan.setText(getString(R.string.home_reserved)+firstPlan);
        }else {
            home_menu_tv_show_plan.setText("");
        }
        // initMenuViews clears this label, so the nickname only appears once onResume has run.
        menu_nichen.setText(AppCache.alia);
        home_menu_tv_plan.setText(getString(R.string.wel_guide_v3_title));
        home_menu_tv_record.setText(getString(R.string.history_title));
        // Replaces the device_man text that initMenuViews put on this row with title_setting.
        home_menu_tv_setting.setText(getString(R.string.title_setting));
        home_menu_tv_help.setText(getString(R.string.help));

    }

    @Override
    protected void setListeners() {
        home_rl_img_menu.setOnClickListener(this);
        // Both registrations target this activity, so every click arrives in onClick.
        setMenuListeners();
    }


    @Override
    public void onClick(View v) {
        // Any id not listed here is ignored.
        switch (v.getId()) {
            case R.id.home_rl_img_menu:
                finish();
                break;
            case R.id.ll_item_plan:
                startActivity(new Intent(ActivityHomeNewMenu.this, ActivityPlan.class));
                break;

            case R.id.ll_item_history:
                startActivity(new Intent(ActivityHomeNewMenu.this, ActivityHistory.class));
                break;

            case R.id.ll_item_setting:
                startActivity(new Intent(ActivityHomeNewMenu.this, ActivityDeviceSetting.class));
                break;

            case R.id.ll_item_howto_use:
                startActivity(new Intent(ActivityHomeNewMenu.this, ActivityProblem.class));
                break;
        }
    }

    //初始化侧边菜单栏
    public void initMenuViews() {
        ll_item_history = findViewById(R.id.ll_item_history);
        ll_item_setting = findViewById(R.id.ll_item_setting);
        ll_item_plan = findViewById(R.id.ll_item_plan);
        ll_item_howto_use = findViewById(R.id.ll_item_howto_use);
        menu_nichen = findViewById(R.id.menu_nichen);
        home_menu_tv_plan = findViewById(R.id.home_menu_tv_plan);
        home_menu_tv_record = findViewById(R.id.home_menu_tv_record);
        home_menu_tv_setting = findViewById(R.id.home_menu_tv_setting);
        home_menu_tv_help = findViewById(R.id.home_menu_tv_help);
        home_menu_tv_show_plan = findViewById(R.id.home_menu_tv_show_plan);
        // Blanks the dynamic labels until onResume fills them from the cache and preferences.
        menu_nichen.setText("");
        home_menu_tv_show_plan.setText("");
        home_menu_tv_plan.setText(getString(R.string.wel_guide_v3_title));
        home_menu_tv_record.setText(getString(R.string.history_title));
        home_menu_tv_setting.setText(getString(R.string.device_man));
        home_menu_tv_help.setText(getString(R.string.help));
    }
    /**
     * Called from setListeners, after initMenuViews has bound the rows; calling it earlier would
     * dereference null fields.
     */
    private void setMenuListeners() {
        ll_item_history.setOnClickListener(this);
        ll_item_setting.setOnClickListener(this);
        ll_item_plan.setOnClickListener(this);
        ll_item_howto_use.setOnClickListener(this);
    }

}
