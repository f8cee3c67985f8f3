/*
 * Stand-in for LoopView of a third-party wheel view, which the package registries do not serve.
 * A vertical wheel of strings that wraps around: dragging or flinging turns it, a tap on a row
 * brings that row to the middle, and when the wheel comes to rest on an item the listener is told
 * its index (on the main thread). setInitPosition only places the wheel and tells no one.
 */
package com.weidongjian.meitu.wheelviewdemo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 7;
    private static final int COLOR_CENTER = 0xFF313131;
    private static final int COLOR_OUTER = 0xFFAFAFAF;
    private static final int COLOR_DIVIDER = 0xFFD5D5D5;

    private final List<String> mItems = new ArrayList<>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint();
    private final OverScroller mScroller;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private OnItemSelectedListener mListener;
    private VelocityTracker mVelocityTracker;
    /** Pixels the wheel has turned; item i is in the middle at i * item height. */
    private int mOffset;
    private float mLastY;
    private float mDownY;
    private boolean mDragging;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mDividerPaint.setColor(COLOR_DIVIDER);
        setTextSize(16);
    }

    public void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setItems(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        mOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setInitPosition(int position) {
        mScroller.forceFinished(true);
        mOffset = position * getItemHeight();
        invalidate();
    }

    /** Size of the items' text, in scaled pixels. */
    public void setTextSize(float size) {
        int index = getItemHeight() == 0 ? 0 : Math.round((float) mOffset / getItemHeight());
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        mOffset = index * getItemHeight();
        requestLayout();
        invalidate();
    }

    public void setViewPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    private int getItemHeight() {
        return Math.round(mTextPaint.getTextSize() * 2);
    }

    /** Index of the item nearest the middle. */
    private int getCenterIndex() {
        int index = Math.round((float) mOffset / getItemHeight());
        return wrap(index);
    }

    /** The wheel wraps around: index -1 is the last item. */
    private int wrap(int index) {
        int size = mItems.size();
        return ((index % size) + size) % size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : mItems) {
            textWidth = Math.max(textWidth, mTextPaint.measureText(item));
        }
        int width = Math.round(textWidth) + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems.isEmpty()) {
            return;
        }
        int itemHeight = getItemHeight();
        int top = getPaddingTop();
        int contentHeight = getHeight() - top - getPaddingBottom();
        float centerY = top + contentHeight / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        int first = Math.round((float) mOffset / itemHeight);
        int rows = contentHeight / itemHeight / 2 + 2;
        float textShift = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + contentHeight);
        for (int i = first - rows; i <= first + rows; i++) {
            float y = centerY + (i * itemHeight - mOffset);
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            mTextPaint.setColor(center ? COLOR_CENTER : COLOR_OUTER);
            canvas.drawText(mItems.get(wrap(i)), centerX, y - textShift, mTextPaint);
        }
        canvas.restore();
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mDividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mDividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownY = mLastY = event.getY();
                mDragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    mOffset += Math.round(mLastY - event.getY());
                    mLastY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int itemHeight = getItemHeight();
                int target;
                if (!mDragging) {
                    // A tap: the tapped row comes to the middle.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    target = Math.round((float) mOffset / itemHeight) + Math.round((event.getY() - centerY) / itemHeight);
                } else {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getYVelocity();
                    // A fling turns on for about a third of a second at its release speed.
                    float distance = Math.abs(velocity) < mMinFlingVelocity ? 0 : -velocity / 3;
                    target = Math.round((mOffset + distance) / itemHeight);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                scrollToItem(target);
                break;
        }
        return true;
    }

    private void scrollToItem(int item) {
        int dy = item * getItemHeight() - mOffset;
        mScroller.startScroll(0, mOffset, 0, dy, Math.min(800, 150 + Math.abs(dy)));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!mScroller.computeScrollOffset()) {
            return;
        }
        mOffset = mScroller.getCurrY();
        if (mScroller.isFinished()) {
            final int index = getCenterIndex();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onItemSelected(index);
                    }
                }
            });
        }
        invalidate();
    }
}
