/*
 * Popup menu with two delete choices, both routed to the caller's single click listener. Its size
 * scales from screen width against a 1080-pixel design: a 1080 px screen gives 566 x 422, and a
 * 720 px screen 377 x 281. Releasing a touch above the content panel dismisses it.
 */
package com.welnorex.cleanrobot.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.R;

public class HistoryDeletePopupWindow extends PopupWindow {

    private static final String TAG = "Robot/" + HistoryDeletePopupWindow.class.getSimpleName();

    private View mMenuView;
    private TextView history_delete_tv_month;
    private TextView history_delete_tv_all;
    private Context context;

    public HistoryDeletePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout params are dropped and the size set
        // below decides the window size.
        mMenuView = inflater.inflate(R.layout.menu_history_delete, null);

        history_delete_tv_month = mMenuView.findViewById(R.id.history_delete_tv_month);
        history_delete_tv_all = mMenuView.findViewById(R.id.history_delete_tv_all);

        //设置按钮监听
        history_delete_tv_month.setOnClickListener(itemsOnClick);
        // Both items share itemsOnClick, so the caller tells them apart by id,
        // history_delete_tv_month or history_delete_tv_all.
        history_delete_tv_all.setOnClickListener(itemsOnClick);

        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(Math.round(AndroidUtil.getWidthPixels(context) * 566.0f / 1080));
        //设置弹出窗体的高
        this.setHeight(Math.round(AndroidUtil.getWidthPixels(context) * 422.0f / 1080));
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(-1);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        //OnTouch 事件
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only an ACTION_UP whose y lies above the top edge of history_delete_rl closes
                // the popup; a tap on or below the panel leaves it open.
                int top = mMenuView.findViewById(R.id.history_delete_rl).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                // Returning true for every event makes the root view consume all touches that
                // reach it.
                return true;
            }
        });
    }

}
