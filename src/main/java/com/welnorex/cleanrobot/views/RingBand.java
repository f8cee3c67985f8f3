/*
 * Draws a stroked circle centered in the view, with radius, thickness and color taken from the
 * MainPlant styleable or its resource fallbacks. Init configures the paint, onMeasure stores the
 * center, and onDraw only strokes the circle. setRadius lets callers grow or shrink the ring from
 * the radius read at start.
 */
package com.welnorex.cleanrobot.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnorex.cleanrobot.R;

/*
*圆环
* */

//RingBand  圆环
public class RingBand extends View {
    //property

    private float innerRaduis;
    private float thickness;
    private int color;

    private int centerX = 0;
    private int centerY = 0;

    private Paint paint = new Paint();

    /**
     * Radius as read from attributes, kept as the base that setRadius offsets from.
     */
    private float defRadius;


    public RingBand(Context context) {
        // Null attributes make Init throw IllegalArgumentException outside edit mode.
        this(context, null);
    }

    public RingBand(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        Init(context, attrs);
    }

    public RingBand(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(centerX, centerY, innerRaduis, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
    }

    //Private method

    private void Init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        if (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainPlant);

        innerRaduis = a.getDimension( R.styleable.MainPlant_ringradius, getResources().getDimension(R.dimen.inner));
        thickness = a.getDimension(R.styleable.MainPlant_ringthickness,  getResources().getDimension(R.dimen.thickness));
        color = a.getColor(R.styleable.MainPlant_ringcolor, getResources().getColor(R.color.ring));

        a.recycle();

        defRadius = innerRaduis;

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);
    }

    /**
     * The offset is applied to defRadius, not to the current radius, so calls do not add up. With
     * a base of 40, setRadius(5) twice gives 45, and setRadius(0) restores 40.
     */
    public void setRadius(float x){
        innerRaduis = defRadius + x ;
        invalidate();
    }
}
