/*
 * Auto-scaling relative layout that takes every touch for itself and reports a debounced tap or
 * vertical swipe to one registered callback. Because onInterceptTouchEvent returns true, each
 * gesture goes to onTouchEvent and not to the children. There, ACTION_DOWN records the start
 * point, and ACTION_UP decides whether to call the callback.
 */
package com.welnorex.cleanrobot.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zhy.autolayout.AutoRelativeLayout;

import java.util.Calendar;

public class HuadongRelativeLayout extends AutoRelativeLayout {
    public static final int MIN_CLICK_DELAY_TIME = 600;
    private static final String TAG = "HuadongRelativeLayout";
    private Callback mCallback;
    private float x;
    private float y;

    /**
     * Wall-clock time of the last ACTION_UP that passed the delay check. It is updated even when
     * the distance test then rejects the gesture.
     */
    private long lastClickTime = 0;

    public HuadongRelativeLayout(Context context) {
        super(context);
    }

    public HuadongRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HuadongRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HuadongRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener must be set before any ACTION_UP passes the delay check, since that path calls
     * it without a null check.
     */
    public void setListener(Callback listener) {
        mCallback = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    // Fires only for a vertical move over 20 px (swipe) or under 5 px (tap). For
                    // example, a press at y=100 and a release at y=112 moves 12 px, so nothing
                    // fires, yet the 600 ms window has still restarted.
                    if (Math.abs(event.getY() - y) > 20f || Math.abs(event.getY() - y) < 5f)
                        mCallback.onClickOrHuadong();
                }
                break;
        }

        // Returning true for every action keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepting means child views never receive touch events.
        return true;
    }

    public interface Callback {
        void onClickOrHuadong();
    }


}
