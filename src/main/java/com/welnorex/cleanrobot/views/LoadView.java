/*
 * Plain View subclass whose only drawing work is to create a paint set to the color_blue resource
 * on each onDraw. All four constructors go straight to View constructors.
 */
package com.welnorex.cleanrobot.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnorex.cleanrobot.R;

public class LoadView extends View {
    private Paint circlePaint;

    public LoadView(Context context) {
        super(context);
    }

    public LoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new Paint replaces the field on every draw pass.
        circlePaint = new Paint();
        circlePaint.setColor(getResources().getColor(R.color.color_blue));


    }
}
