/*
 * Strokes a ring over the ImageView's own content and fills the stroke with a three-color radial
 * gradient. Init reads radius, thickness and three colors from the MainPlant styleable, falling
 * back to dimension and color resources, and prepares a stroke paint. onMeasure stores the view's
 * center, and onDraw builds a new gradient around that center on each draw.
 */
package com.welnorex.cleanrobot.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welnorex.cleanrobot.R;

/**
 * 叠加在imageview上的渐变色的小球
 */

public class RadialBand extends ImageView {
    
    private int startcolor;
    private int centercolor;
    private int endcolor;

    private float innerRaduis;
    private float thickness ;

    //coordinate of center circle
    private int centerX = 0;
    private int centerY = 0;

    private Paint paint = new Paint();

    public RadialBand(Context context) {
        // Passes null attributes, so outside edit mode Init throws IllegalArgumentException.
        this(context,null);
    }

    public RadialBand(Context context, AttributeSet attrs) {
        this(context,attrs,0);
        // Init has already run in the three-argument constructor; this second run reads the same
        // attributes and resets the paint again.
        Init(context,attrs);
    }

    public RadialBand(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context,attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke is centered on innerRaduis, so it spans innerRaduis ± thickness/2, while the
        // gradient reaches endcolor at innerRaduis + thickness and CLAMP holds it beyond. Example:
        // radius 40 and thickness 10 cover 35 to 45 of a 50 gradient radius, i.e. 70% to 90% of
        // the ramp. The null positions spread the three colors evenly.
        RadialGradient gradient = new RadialGradient(
                centerX, centerY, innerRaduis + thickness,
                new int[]{startcolor, centercolor, endcolor}, //颜色控制，可以放多个值,渐变颜色
                null, // 密度控制
                Shader.TileMode.CLAMP); //平铺

        paint.setShader(gradient);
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
        innerRaduis = a.getDimension(R.styleable.MainPlant_radialbandradius, getResources().getDimension(R.dimen.inner));
        thickness = a.getDimension(R.styleable.MainPlant_radialbandthickness, getResources().getDimension(R.dimen.thickness));

        startcolor = a.getColor(R.styleable.MainPlant_radialbandstartcolor,getResources().getColor(R.color.radialstartcolor));
        centercolor = a.getColor(R.styleable.MainPlant_radialbandcentercolor,getResources().getColor(R.color.radialcentercolor));
        endcolor = a.getColor(R.styleable.MainPlant_radialbandendcolor,getResources().getColor(R.color.radialendcolor));

        a.recycle();

        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);
    }
}
