/*
 * Custom view that draws a single anti-aliased 2 px line of a set length and angle, centred in the
 * view. Init reads the attributes from the MainPlant styleable during construction, falling back
 * to resource values. onDraw recomputes both endpoints from the current view size on every pass.
 */
package com.welnorex.cleanrobot.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welnorex.cleanrobot.R;

public class LidarLine extends View {
    private float center;
    private float length;
    /**
     * Angle in degrees, measured counter-clockwise on screen from the positive x axis.
     */
    private float angle;
    private int color;
    private Paint paint;

    private float startX = 0;
    private float startY = 0;
    private float endX = 0;
    private float endY = 0;

    public LidarLine(Context context) {
        // Passes null attributes, so outside edit mode Init throws IllegalArgumentException. The
        // view needs an AttributeSet, as when inflated from XML.
        this(context, null);
    }

    public LidarLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        Init(context, attrs);
    }

    public LidarLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        Init(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reset on each pass so settings from an earlier draw do not carry over.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setColor(color);

        float speedCenterX, speedCenterY;

        // Integer division, so an odd width such as 201 gives a centre of 100.
        speedCenterX = getWidth() / 2;
        speedCenterY = getHeight() / 2;

        // The endpoints sit half the length either side of the centre, and y is subtracted for the
        // start because screen y grows downward. Example: a 200x200 view with length 100 and angle
        // 90 gives a start of (100, 50) and an end of (100, 150).
        startX = speedCenterX + length / 2 * (float) Math.cos(angle * Math.PI / 180);
        startY = speedCenterY - length / 2 * (float) Math.sin(angle * Math.PI / 180);
        endX = speedCenterX - length / 2 * (float) Math.cos(angle * Math.PI / 180);
        endY = speedCenterY + length / 2 * (float) Math.sin(angle * Math.PI / 180);

        Log.d("LidarLine", "startX = " + startX + " startY = " + startY + " endX = " + endX + " endY = " + endY);
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void Init(Context context, AttributeSet attrs) {
        // Skipped in the layout editor, which leaves length, angle and colour at zero.
        if (isInEditMode()) {
            return;
        }

        final TypedArray a;

        if (attrs == null) {
            throw new IllegalArgumentException(
                    "Attributes should be provided to this view,");
        }

        // Each falls back to a dimen or color resource.
        a = context.obtainStyledAttributes(attrs, R.styleable.MainPlant);

        center = a.getDimension(R.styleable.MainPlant_lidarcenter, getResources()
                .getDimension(R.dimen.linecenter));

        length = a.getDimension(R.styleable.MainPlant_lidarlength, getResources()
                .getDimension(R.dimen.linelength));

        // Read with getDimension, so any unit on the attribute scales the angle like a size before
        // it is used as degrees.
        angle = a.getDimension(R.styleable.MainPlant_lidarangle, getResources()
                .getDimension(R.dimen.lineangle));

        color = a.getColor(R.styleable.MainPlant_lidarcolor, getResources().getColor(R.color.line));

        // Releases the TypedArray, so it must not be read after this.
        a.recycle();
    }
}
