/*
 * Custom view that strokes one circle around its centre and shades it with a top-to-bottom
 * three-colour gradient. onMeasure fixes the size and caches the centre. Init reads the radius,
 * stroke thickness and colours from the MainPlant styleable, with resource fallbacks. onDraw
 * builds a fresh gradient from those values on each pass. The public colour setters replace one
 * gradient stop and call invalidate, so the next draw uses the new colour.
 */
package com.welnorex.cleanrobot.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.welnorex.cleanrobot.R;

public class LinearBand extends View {
    private Paint paint;

    /**
     * Radius to the middle of the stroke, so the ring covers this radius plus and minus half the
     * thickness.
     */
    private float innerRaduis;

    private float thickness;

    private int startcolor;
    private int centercolor;
    private int endcolor;

    /**
     * Centre in pixels, valid only after onMeasure has run and zero before then.
     */
    private int centerX = 0;
    private int centerY = 0;

    public LinearBand(Context context) {
        this(context, null);
    }

    public LinearBand(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        Init(context, attrs);
    }

    public LinearBand(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        Init(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.reset();
        paint.setAntiAlias(true);
        // The shader set below overrides this colour for the drawn pixels.
        paint.setColor(startcolor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);

        // Vertical gradient from y=0 to twice centerY, which equals the height for even heights
        // and falls one pixel short for odd ones. The null positions spread the three colours
        // evenly, so centercolor sits at the vertical middle. CLAMP holds the end colours outside
        // that range.
        LinearGradient shader = new LinearGradient(
                0, 0, 0, centerY * 2,
                new int[]{startcolor, centercolor, endcolor}, null,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);

        // 画圆
        canvas.drawCircle(centerX, centerY, innerRaduis, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        // Only EXACTLY specs are honoured. Any other mode measures as 0, so the view needs fixed
        // dimensions to show.
        if (wSpecMode == MeasureSpec.EXACTLY) {
            width = wSpecSize;
        }

        if (hSpecMode == MeasureSpec.EXACTLY) {
            height = hSpecSize;
        }

        setMeasuredDimension(width, height);

        // Integer halves of the measured size, so a width of 301 gives a centerX of 150.
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
    }

    private void Init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        final TypedArray a;

        // Attributes are required, and the one-argument constructor passes null, so it throws
        // outside edit mode.
        if (attrs == null) {
            throw new IllegalArgumentException(
                    "Attributes should be provided to this view,");
        }

        // Each falls back to a resource value.
        a = context.obtainStyledAttributes(attrs, R.styleable.MainPlant);

        innerRaduis = a.getDimension(R.styleable.MainPlant_linearradius,
                getResources().getDimension(R.dimen.inner));

        thickness = a.getDimension(R.styleable.MainPlant_linearthickness,
                getResources().getDimension(R.dimen.thickness));

        startcolor = a.getColor(R.styleable.MainPlant_linearstartcolor, getResources()
                .getColor(R.color.linearstartcolor));

        centercolor = a.getColor(R.styleable.MainPlant_linearcentercolor, getResources()
                .getColor(R.color.linearcentercolor));

        endcolor = a.getColor(R.styleable.MainPlant_linearendcolor, getResources()
                .getColor(R.color.linearendcolor));

        a.recycle();
    }

    /**
     * Takes a resolved colour int, not a resource id, and invalidates to schedule a redraw with a
     * new gradient.
     */
    public void setStartColor(int color) {
        startcolor = color;
        invalidate();
    }

    public void setCenterColor(int color) {
        centercolor = color;
        invalidate();
    }

    public void setEndColor(int color) {
        endcolor = color;
        invalidate();
    }

}
