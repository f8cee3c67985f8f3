/*
 * Popup menu built from the more_popwindow layout, with its option rows and voice button all wired
 * to one click listener from the caller. The caller tells the clicks apart by the view they come
 * from. The constructor sizes the window from the screen width and makes it focusable with a
 * transparent background. It also adds a touch listener on the root, so releasing a touch above
 * the preference_ll_advance block dismisses the window. Several views are public fields, so code
 * holding the window can change their state after construction.
 */
package com.welnorex.cleanrobot.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.adapters.GridItem;
import com.welnorex.cleanrobot.adapters.MoreGridAdapter;

import java.util.List;

public class MorePopupWindow extends PopupWindow
{
    private static final String TAG = MorePopupWindow.class.getSimpleName();

    /**
     * Looked up once in the constructor. Each view that gets a listener must exist in
     * more_popwindow, or its setOnClickListener call throws.
     */
    public RelativeLayout home_rl_more_quiet, home_rl_more_loc, home_rl_more_update;
    public RelativeLayout home_rl_more_manual, home_rl_more_twice, home_rl_more_corners, home_rl_more_puntual,
            home_rl_more_mopping;
    public ImageView home_img_voice_btn, home_iv_more_quiet, more_iv_new_version;
    public ImageView home_iv_more_twice;
    private GridView more_gridview;
    private View mMenuView;
    private MoreGridAdapter moreGridAdapter;
    private List<GridItem> datas;

    /**
     * One listener serves every clickable view, so its onClick must branch on the view or its id.
     */
    public MorePopupWindow(Activity context, View.OnClickListener itemsOnClick)
    {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.more_popwindow, null);


        home_rl_more_quiet = mMenuView.findViewById(R.id.home_rl_more_quiet);
        home_rl_more_loc = mMenuView.findViewById(R.id.home_rl_more_loc);
        home_rl_more_update = mMenuView.findViewById(R.id.home_rl_more_update);
        home_img_voice_btn = mMenuView.findViewById(R.id.home_img_voice_btn);
        home_iv_more_quiet = mMenuView.findViewById(R.id.home_iv_more_quiet);
        more_iv_new_version = mMenuView.findViewById(R.id.more_iv_new_version);
        home_rl_more_quiet.setOnClickListener(itemsOnClick);
        home_rl_more_loc.setOnClickListener(itemsOnClick);
        home_rl_more_update.setOnClickListener(itemsOnClick);
        home_img_voice_btn.setOnClickListener(itemsOnClick);

        home_iv_more_twice = mMenuView.findViewById(R.id.home_iv_more_twice);
        home_rl_more_manual = mMenuView.findViewById(R.id.home_rl_more_manual);
        home_rl_more_twice = mMenuView.findViewById(R.id.home_rl_more_twice);
        home_rl_more_corners = mMenuView.findViewById(R.id.home_rl_more_corners);
        home_rl_more_puntual = mMenuView.findViewById(R.id.home_rl_more_puntual);
        home_rl_more_mopping = mMenuView.findViewById(R.id.home_rl_more_mopping);
        home_rl_more_manual.setOnClickListener(itemsOnClick);
        home_rl_more_twice.setOnClickListener(itemsOnClick);
        home_rl_more_corners.setOnClickListener(itemsOnClick);
        home_rl_more_puntual.setOnClickListener(itemsOnClick);
        home_rl_more_mopping.setOnClickListener(itemsOnClick);

        this.setContentView(mMenuView);

        // Logs sizes scaled from a 1080x1920 reference, which are not the sizes applied below.
        Log.e(TAG, "acture width = " + AndroidUtil.getWidthPixels(context) * 622.0f / 1080.0f +
                " height = " + AndroidUtil.getHeightPixels(context) * 166.0f / 1920.0f);

        // Width is the full screen width, since the 1080/1080 factor is 1. Height is the width
        // times 698/1080, so a screen 720 px wide gives 720x465 after rounding.
        this.setWidth(Math.round(AndroidUtil.getWidthPixels(context) * 1080.0f / 1080.0f));
        this.setHeight(Math.round(AndroidUtil.getWidthPixels(context) * 698.0f / 1080.0f));
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // A value of -1 selects the platform default popup animation.
        this.setAnimationStyle(-1);
        // 设置一个透明的背景
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // 点击菜单区域上方时关闭弹窗
        mMenuView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The top is looked up on every touch, so it follows the current layout.
                int top = mMenuView.findViewById(R.id.preference_ll_advance).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Only a release above that top dismisses. For example, lifting at y=40 with a
                    // top of 120 closes the popup.
                    if (y < top)
                    {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root, including those below the
                // threshold.
                return true;
            }
        });
    }
}
