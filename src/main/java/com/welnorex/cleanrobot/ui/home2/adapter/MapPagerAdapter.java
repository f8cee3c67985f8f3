/*
 * Shows cleaning-history records as swipeable pages, each with the record's map bitmap and start
 * time. Tapping a page image opens a full-screen dialog with the same bitmap. Bitmaps come from a
 * map keyed by task id that the caller shares. In the dialog, the image is drawn through a matrix:
 * after the first layout pass it is scaled to fit and centred. Pinches then rescale it between
 * half and three times that fit scale while pinning it to the edges or centring it; drags scroll
 * it, and a single tap closes the dialog.
 */
package com.welnorex.cleanrobot.ui.home2.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.HistoryInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MapPagerAdapter extends PagerAdapter {
    private static final String TAG = "MapPagerAdapter";
    private ArrayList<HistoryInfo> mInfoList;
    private Context mContext;
    /**
     * Bitmaps keyed by task id; a record without an entry gets a page with no image and no tap
     * handler.
     */
    private HashMap<Long, Bitmap> mBitmapMap;
    private LayoutInflater mInflater;
    private Bitmap mBitmap;
    private long mTaskId;
    private HistoryInfo mCurrentInfo;
    private ImageView mMapImage;
    private TextView mTimeText;
    private Dialog mMapDialog;
    private View mDialogView;

    private ImageView mDialogImage;

    private Drawable mDrawable;

    /**
     * Image matrix of the dialog view, created by moveToCenter after the dialog image's first
     * layout and then changed in place by the scale listener.
     */
    private Matrix matrix;

    private int mHeight;
    private int mWidth;
    private int mDrawableWidth;
    private int mDrawableHeight;

    /**
     * Fit scale computed by initImageViewSize; mMaxScale and mMinScale are 3 and 0.5 times it.
     */
    private float mScale;
    private float mMaxScale;
    private float mMinScale;

    public MapPagerAdapter(Context context, ArrayList<HistoryInfo> infoList,
                           HashMap<Long, Bitmap> bitmapMap) {
        mContext = context;
        mInfoList = infoList;
        mBitmapMap = bitmapMap;
        mInflater = LayoutInflater.from(mContext);

        // Both detectors are created once and shared by every dialog showing; they act on whatever
        // view mDialogImage currently holds.
        mScaleGestureDetector = new ScaleGestureDetector(mContext, new MyScaleListener());
        mGestureDetector = new GestureDetector(new MyGestureListener());
    }

    @Override
    public int getCount() {
        return mInfoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        ((ViewPager) container).removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LogUtils.d(TAG, "instantiateItem position : "+position);
        if (mInfoList.size() == 0 && position >= mInfoList.size()) {
            return null;
        }
        // Each call overwrites these per-page fields, so once the pager has pre-built neighbouring
        // pages they describe the last page built, not necessarily the one on screen.
        mCurrentInfo = mInfoList.get(position);
        if (mCurrentInfo == null) {
            LogUtils.i(TAG, "mCurrentInfo is null");
            return null;
        }
        RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.history_detail_item, null);
        mMapImage = layout.findViewById(R.id.history_detail_image);
        mTimeText = layout.findViewById(R.id.history_detail_time_text);

        mTimeText.setText(getTime(mCurrentInfo));
        mTaskId = mCurrentInfo.getTaskId();
        mBitmap = mBitmapMap.get(mTaskId);
        if (mBitmap != null) {
            mMapImage.setImageBitmap(mBitmap);
            mMapImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured here, not the shared fields, picks the bitmap shown in
                    // the dialog.
                    showDialogImage(position);
                }
            });
        }

        container.addView(layout);
        return layout;
    }

    private String getTime(HistoryInfo info) {
        long beginTime = info.getBeginTime();
        // beginTime is in seconds, hence the multiplication by 1000; the result is formatted as a
        // 24-hour clock time in the default time zone and prefixed with the begin-time string.
        String time = new SimpleDateFormat("HH:mm:ss").format(new Date(beginTime * 1000L));

        return mContext.getString(R.string.begin_time) + time;
    }

    private void showDialogImage(final int position) {
        // A single dialog is created lazily and reused; while it is showing, further taps are
        // ignored.
        if (mMapDialog == null) {
            mMapDialog = new AlertDialog.Builder(mContext, R.style.Theme_Light_Dialog)
                    .create();
        }
        if (!mMapDialog.isShowing()) {
            mMapDialog.show();
            // A fresh content view is inflated on every showing, so the zoom and scroll of the
            // previous showing go away with the old view.
            mDialogView = View.inflate(mContext, R.layout.dialog_show_image, null);
            // The content view is set after show() because an AlertDialog builds its own content
            // when first shown, and that would replace a view set earlier.
            mMapDialog.getWindow().setContentView(mDialogView);

            WindowManager.LayoutParams params = mMapDialog.getWindow().getAttributes();
            // FILL_PARENT in both directions makes the dialog window cover the screen.
            params.width = WindowManager.LayoutParams.FILL_PARENT;
            params.height = WindowManager.LayoutParams.FILL_PARENT;
            mMapDialog.getWindow().setAttributes(params);

            bindDialogEvent(position);
        }
    }

    private void bindDialogEvent(int position) {
        mDialogImage = mDialogView.findViewById(R.id.iv_dialog_image);
        mDialogImage.setImageBitmap(mBitmapMap.get(mInfoList.get(position).getTaskId()));

        // The bitmap must already be set here, because the one-shot layout listener reads the
        // drawable's size to create the matrix.
        initListener();

        mDialogImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                mScaleGestureDetector.onTouchEvent(event);
                // Returning true consumes every touch, so both detectors keep receiving the move
                // and up events. Each event goes to both detectors, so a pinch can also scroll the
                // image.
                return true;
            }
        });
    }

    private GestureDetector mGestureDetector;

    private class MyGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mMapDialog != null && mMapDialog.isShowing()) {
                mMapDialog.dismiss();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // scrollBy shifts the view's content on top of the matrix; the distance is the
            // previous position minus the current one, so the content follows the finger.
            mDialogImage.scrollBy((int) distanceX, (int) distanceY);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    private ScaleGestureDetector mScaleGestureDetector;

    private class MyScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (mDialogImage.getDrawable() == null) {
                return true;
            }
            // 获取比例
            float scaleFactor = detector.getScaleFactor();

            // 判断缩放比例，范围限定
            float scale = getCurrentScale();
            // The factor is clamped so the scale stops exactly at a limit; e.g. scale 5 with max 6
            // and factor 1.5 would give 7.5, so the factor becomes 6 / 5 = 1.2.
            float scaleTemp = scale * scaleFactor;
            if (scaleTemp >= mMaxScale && scaleFactor > 1.0f) {
                scaleFactor = mMaxScale / scale;
            }
            if (scaleTemp <= mMinScale && scaleFactor < 1.0f) {
                scaleFactor = mMinScale / scale;
            }

            // 缩放
            matrix.postScale(scaleFactor, scaleFactor,
                    detector.getFocusX(),
                    detector.getFocusY());


            // 移动（捏的时候也会触发移动）
            RectF matrixRectF = getRectf(matrix);
            // 捏的时候拖动边框
            float dx = 0, dy = 0;

            // When the scaled image is at least as tall as the view, a gap at the top or bottom is
            // closed by shifting it back to the edge; the width check does the same horizontally.
            if (matrixRectF.height() >= mHeight) {
                if (matrixRectF.top > 0) {
                    dy = -matrixRectF.top;
                }
                if (matrixRectF.bottom < mHeight) {
                    dy = mHeight - matrixRectF.bottom;
                }
            }
            if (matrixRectF.width() >= mWidth) {
                if (matrixRectF.left > 0) {
                    dx = -matrixRectF.left;
                }
                if (matrixRectF.right < mWidth) {
                    dx = mWidth - matrixRectF.right;
                }

            }
            // 水平居中
            if (matrixRectF.width() < mWidth) {
                // Moves the image centre to the view centre: right minus half the width is the
                // centre x, so dx = mWidth / 2 minus that centre.
                dx = (mWidth / 2 - matrixRectF.right) + matrixRectF.width() / 2;
            }
            // 垂直居中
            if (matrixRectF.height() < mHeight) {
                dy = (mHeight / 2 - matrixRectF.bottom) + matrixRectF.height() / 2;
            }
            // One translation applies both corrections after the scale, and the image view only
            // redraws with the new matrix once setImageMatrix is called.
            matrix.postTranslate(dx, dy);

            // 一定要重新设置imagematrix!!!
            mDialogImage.setImageMatrix(matrix);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // 定格回到最小值
            float scale = getCurrentScale();
            // During the pinch the scale may drop to half the fit scale; on release it snaps back
            // to the fit scale around the view centre.
            if (scale < mScale) {
                matrix.postScale(mScale / scale, mScale / scale,
                        mWidth / 2, mHeight / 2);
                mDialogImage.setImageMatrix(matrix);
            }
        }
    }

    /**
     * Only the x scale is read; every scale call here uses equal x and y factors, so it stands for
     * both.
     */
    private float getCurrentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private RectF getRectf(Matrix matrix) {
        RectF rectF = new RectF();
        // Returns null until onGlobalLayout has read the drawable.
        if (mDrawable == null) {
            return null;
        }
        // 获取图片的宽和高
        rectF.set(0, 0, mDrawableWidth, mDrawableHeight);
        // 用matrix映射这个矩形，并返回映射后的矩形
        matrix.mapRect(rectF);
        return rectF;
    }

    private void initListener() {
        // 设置图片居中
        mDialogImage.setScaleType(ImageView.ScaleType.MATRIX);
        mDialogImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so later layout passes do not reset the matrix and
                // lose the user's zoom.
                mDialogImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // 获取到控件宽和高
                mWidth = mDialogImage.getWidth();
                mHeight = mDialogImage.getHeight();

                // 获取到图片
                mDrawable = mDialogImage.getDrawable();
                // Without a drawable no matrix is created.
                if (mDrawable == null) {
                    return;
                }
                // 获得图片的宽和高
                mDrawableWidth = mDrawable.getIntrinsicWidth();
                mDrawableHeight = mDrawable.getIntrinsicHeight();

                // 初始化图片的缩放比例
                initImageViewSize();

                // 把图片移到控件中间
                moveToCenter();
            }
        });
    }

    private void initImageViewSize() {
        if (mDrawable == null) {
            return;
        }
        float scale = 1.0f;
        // Shrinks an oversized image or enlarges a small one to fit, keeping its aspect ratio;
        // e.g. a 500 by 400 image in a 1000 by 2000 view gets min(2000 / 400, 1000 / 500) = 2. If
        // either side exactly equals the view, no branch matches and the scale stays 1.
        if (mDrawableWidth > mWidth && mDrawableHeight < mHeight) {
            scale = mWidth * 1.0f / mDrawableWidth;
        } else if (mDrawableHeight > mHeight && mDrawableWidth < mWidth) {
            scale = mHeight * 1.0f / mDrawableHeight;
        } else if (mDrawableHeight > mHeight && mDrawableWidth > mWidth) {
            scale = Math.min(mHeight * 1.0f / mDrawableHeight,
                    mWidth * 1.0f / mDrawableWidth);
        } else if (mDrawableHeight < mHeight && mDrawableWidth < mWidth) {
            scale = Math.min(mHeight * 1.0f / mDrawableHeight,
                    mWidth * 1.0f / mDrawableWidth);
        }
        // 保存初始化比例
        mScale = scale;
        mMaxScale = mScale * 3.0f;
        mMinScale = mScale * 0.5f;
    }

    private void moveToCenter() {
        // 平移
        int dx = mWidth / 2 - mDrawableWidth / 2;
        int dy = mHeight / 2 - mDrawableHeight / 2;

        matrix = new Matrix();
        matrix.postTranslate(dx, dy);

        // 放大
        matrix.postScale(mScale, mScale,
                mWidth / 2, mHeight / 2);


        mDialogImage.setImageMatrix(matrix);
    }
}
