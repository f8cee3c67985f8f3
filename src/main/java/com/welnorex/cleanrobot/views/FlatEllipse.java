/*
 * Draws a filled pill shape in one colour: a rounded rectangle whose corner radius is half its
 * height. Its bounds and colour come from the MainPlant XML attributes, falling back to dimension
 * and colour resources. setLeft and setRight later move the horizontal edges and trigger a redraw.
 */
package com.welnorex.cleanrobot.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.utils.AndroidUtil;

public class FlatEllipse extends View {
    private float topAxis = 0.0f;
    private float bottomAxis = 0.0f;
    private float leftAxis = 0.0f;
    private float rightAxis = 0.0f;

    private int color;

    private Paint paint = new Paint();

    public FlatEllipse(Context context) {
        this(context, null);
    }

    public FlatEllipse(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlatEllipse(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context, attrs);
    }

    /**
     * Outside the layout editor, attributes are required. The one-argument constructor passes null
     * and so throws, which means the view can only be built from XML.
     */
    private void Init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        if (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }

        Log.d("FlatEllipse", "flatellipse width = " + getWidth()
                + " WIDTH = " + AndroidUtil.getWidthPixels(context)
                + " height = " + AndroidUtil.getHeightPixels(context)
                + " density = " + AndroidUtil.getDensity(context));

        //把自定义属性和xml布局文件关联起来
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MainPlant);
        // getDimension returns pixels, so all four edges are pixel coordinates inside this view
        // and do not follow its measured size.
        topAxis = typedArray.getDimension(R.styleable.MainPlant_flattop, getResources().getDimension(R.dimen.flattop));
        bottomAxis = typedArray.getDimension(R.styleable.MainPlant_flatbottom, getResources().getDimension(R.dimen.flatbottom));
        leftAxis = typedArray.getDimension(R.styleable.MainPlant_flatleft, getResources().getDimension(R.dimen.flatleft));
        rightAxis = typedArray.getDimension(R.styleable.MainPlant_flatright, getResources().getDimension(R.dimen.flatright));
        Log.d("FlatEllipse", "rightAxis = " + rightAxis);
        color = typedArray.getColor(R.styleable.MainPlant_flatcolor, getResources().getColor(R.color.flatcolor));

        typedArray.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reset on every draw so that nothing set in an earlier pass carries over besides colour
        // and anti-aliasing.
        paint.reset();
        paint.setColor(color);
        paint.setAntiAlias(true);

        // Half the height as the corner radius makes both ends semicircles; for example, top 10
        // and bottom 50 give r = 20.
        float r = (bottomAxis - topAxis) / 2;
        // The float-coordinate drawRoundRect needs API 21; older devices round the edges to whole
        // pixels through a Rect and then a RectF.
        if (Build.VERSION.SDK_INT >= 21) {
            canvas.drawRoundRect(leftAxis, topAxis, rightAxis, bottomAxis, r, r, paint);
        } else {
            //绘制圆角矩形
            Rect round_rect = new Rect(Math.round(leftAxis), Math.round(topAxis), Math.round(rightAxis), Math.round(bottomAxis));
            RectF rectF = new RectF(round_rect);

            canvas.drawRoundRect(rectF, r, r, paint);
        }
    }

    /**
     * These take float, so they overload rather than replace View.setLeft(int) and setRight(int);
     * an int argument picks the View method, which moves the view's own layout edge instead.
     */
    public void setLeft(float left) {
        this.leftAxis = left;
        invalidate();
    }

    public void setRight(float right) {
        this.rightAxis = right;
        invalidate();
    }
}
