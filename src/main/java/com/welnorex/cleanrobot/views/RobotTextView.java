/*
 * Forwards each constructor to TextView's, so the view can be built in code or inflated from
 * layout XML.
 */
package com.welnorex.cleanrobot.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView of the record pages (item_share_history); it adds nothing to TextView.
 */
public class RobotTextView extends TextView {

    public RobotTextView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument form.
     */
    public RobotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
