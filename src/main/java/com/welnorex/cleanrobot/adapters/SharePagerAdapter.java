/*
 * Pages through cleaning-history entries, each page showing the task's begin time and a map bitmap
 * looked up by task id. setData fills listInfo and mapBitmaps, and instantiateItem reads both for
 * each page. Tapping a page that has a bitmap calls showDialogImage, which inflates a full-screen
 * dialog, binds the bitmap and touch handling, and waits for layout to compute a fit scale and a
 * centered Matrix. Pinches then scale that matrix between half and three times the fit scale,
 * scrolls move the view's content, and a single tap closes the dialog.
 */
package com.welnorex.cleanrobot.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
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

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.HistoryMapInfo;
import com.welnorex.cleanrobot.views.RobotTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SharePagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * img_share, rl, currentInfo, mBitmap and taskid are overwritten by every instantiateItem
     * call, so they only describe the most recently built page.
     */
    private ImageView img_share;

    private RobotTextView share_endtime;

    private ArrayList<Bitmap> listBitmaps = new ArrayList<Bitmap>();
    private HashMap<Long, Bitmap> mapBitmaps = new HashMap<>();
    private Bitmap mBitmap;
    private ArrayList<HistoryMapInfo> listInfo = new ArrayList<HistoryMapInfo>();
    private RelativeLayout rl;
    private HistoryMapInfo currentInfo;
    private long taskid;

    public SharePagerAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        // The detectors are created once and reused by every dialog opening; their listeners act
        // on whatever iv_dialog_image and matrix hold at that time.
        scaleGestureDetector = new ScaleGestureDetector(mContext, new MyScaleListener());
        gestureDetector = new GestureDetector(new MyGestureListener());
    }


    @Override
    public int getCount() {
        return listInfo.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
        // changed data always re-runs instantiateItem.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Log.d(TAG, "instantiateItem position = " + position);
        currentInfo = listInfo.get(position);
        rl = (RelativeLayout) inflater.inflate(R.layout.item_share_history, null);
        img_share = rl.findViewById(R.id.img_share_history);
        img_share.setBackgroundResource(R.color.history_img_bg);
        // A null entry still yields a page, with only the background color and no time or image.
        if (currentInfo != null ) {

            share_endtime = rl.findViewById(R.id.history_endtime);
            // Begin time is taken as seconds since the epoch and multiplied by 1000 for Date, then
            // shown as HH:mm:ss in the default time zone, e.g. 3600 shows 01:00:00 in UTC.
            long time = currentInfo.getBeginTime();
            SimpleDateFormat sdformat = new SimpleDateFormat("HH:mm:ss");
            Date datetime = new Date(time * 1000);

            String str_begin_time = sdformat.format(datetime);
            share_endtime.setText(mContext.getString(R.string.begin_time)+str_begin_time);

            taskid = listInfo.get(position).getTaskId();
                mBitmap = mapBitmaps.get(taskid);
                // The click listener is attached only when a bitmap exists for the task id, so
                // pages without a bitmap cannot open the dialog.
                if (mBitmap!=null) {
                img_share.setImageBitmap(mBitmap);
                img_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialogImage(position);
                    }
                });
            }
        }

        container.addView(rl);
        return rl;
    }

    /**
     * Either argument may be null to leave that collection unchanged. Nothing is notified here;
     * the pager sees the new data only after the caller calls notifyDataSetChanged.
     */
    public void setData(HashMap<Long, Bitmap> bitmaps, ArrayList<HistoryMapInfo> infos) {
        if (bitmaps != null) {
            synchronized (this) {
                mapBitmaps.clear();
            }
            synchronized (this) {
                mapBitmaps.putAll(bitmaps);
            }
        }
        if (infos != null) {

            synchronized (this) {
                listInfo.clear();
            }
            synchronized (this) {
                listInfo.addAll(infos);
            }
        }
    }

    private static final String TAG = SharePagerAdapter.class.getSimpleName();
    private Dialog imageDialog;

    /**
     * The dialog is built once and reused, and a tap while it is showing does nothing. Each
     * opening inflates new content, so iv_dialog_image and its listeners are bound again to the
     * new view.
     */
    private void showDialogImage(final int position){
        if (imageDialog == null) {
            imageDialog = new AlertDialog.Builder(mContext, R.style.Theme_Light_Dialog).create();
        }
        if (!(imageDialog.isShowing())) {
            imageDialog.show();
            mDialogView = View.inflate(mContext, R.layout.dialog_show_image, null);
            imageDialog.getWindow().setContentView(mDialogView);
            // The size is set after show, when the window exists, so the image view fills the
            // screen.
            WindowManager.LayoutParams params = imageDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            imageDialog.getWindow().setAttributes(params);
            bindDialogEvent(position);

        }
    }
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private View mDialogView;
    ImageView iv_dialog_image;
    float currentScale = 1.0f;
    private int mWidth;
    private int mHeight;
    private Drawable mDrawable;
    private int mDrawableWidth;
    private int mDrawableHeight;
    private float mScale;
    private float mMinScale;
    private float mMaxScale;
    /**
     * Created by moveToCenter after the first layout; the scale listener and getCurrentScale read
     * it, so they rely on layout having run with a drawable present.
     */
    private Matrix matrix;

    private void bindDialogEvent(int position) {
        iv_dialog_image = mDialogView.findViewById(R.id.iv_dialog_image);
        // The bitmap is looked up again by the task id at this position, so it matches the page
        // only while setData has not changed the data since.
        Bitmap bitmap = mapBitmaps.get(listInfo.get(position).getTaskId());
        iv_dialog_image.setImageBitmap(bitmap);
        initListener();
        // Every touch goes to both detectors and is always consumed, so taps, scrolls and pinches
        // are all handled here.
        iv_dialog_image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    scaleGestureDetector.onTouchEvent(event);
                    Log.d(TAG, "onTouch: ");
                    return true;
            }
        });
    }
    private void initListener() {
        iv_dialog_image.setScaleType(ImageView.ScaleType.MATRIX);//将ImageView设置成可以设置mati进行偏移的类型
        // Width and height are zero before layout, so sizing waits for the first global layout,
        // and the listener removes itself so the sizing runs once per opening.
        iv_dialog_image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                iv_dialog_image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mWidth = iv_dialog_image.getWidth();
                mHeight = iv_dialog_image.getHeight();
                // 得到图片Drawable
                mDrawable = iv_dialog_image.getDrawable();
                // Without a drawable there is nothing to fit, and matrix keeps its earlier value.
                if (mDrawable == null) {
                    return;
                }
                mDrawableWidth = mDrawable.getIntrinsicWidth();
                mDrawableHeight = mDrawable.getIntrinsicHeight();
                initImageViewSize();
                moveToCenter();

            }
        });
    }
    /**
     * Translates the drawable so its center lies on the view center, then scales about that center
     * by mScale. The halves use integer division before conversion, e.g. a 1080 view and a 2000
     * drawable give dX = 540 - 1000 = -460.
     */
    private void moveToCenter() {
        //移动到中心
        float dX = mWidth / 2 - mDrawableWidth / 2;
        float dY = mHeight / 2 - mDrawableHeight / 2;
        matrix = new Matrix();
        matrix.postTranslate(dX, dY);
        matrix.postScale(mScale, mScale, mWidth / 2, mHeight / 2);
        iv_dialog_image.setImageMatrix(matrix);

    }

    /**
     * 初始化ImageView的缩放尺寸mScale,取MMaxScale和mMinScale
     */
    private void initImageViewSize() {
        if (mDrawable == null) {
            return;
        }
        // Any case with an equal dimension falls through to 1.0. Example: a 1000 by 800 view and a
        // 2000 by 1000 drawable are larger both ways, so scale = min(0.8, 0.5) = 0.5, with a
        // maximum of 1.5 and a minimum of 0.25.
        float scale = 1.0f;
        //图片比可见框宽 高度比可见框小 按宽度缩放
        if (mDrawableWidth > mWidth && mDrawableHeight < mHeight) {
            scale = mWidth * 1.0f / mDrawableWidth;
        }
        //图片比可见框高 宽度比可见框小 按高度缩放
        else if (mDrawableHeight > mHeight && mDrawableWidth < mWidth) {
            scale = mHeight * 1.0f / mDrawableHeight;
        }
        //最外层活动宽和高比图片尺寸小  同时图片尺寸比可见框大 所以要缩小
        else if (mDrawableHeight > mHeight &&
                mDrawableWidth > mWidth) {
            // Math.min选取自适应的的最小放大比例 将图片放进去
            scale = Math.min(mHeight * 1.0f / mDrawableHeight,
                    mWidth * 1.0f / mDrawableWidth);
        }
        //最外层活动宽和高比图片尺寸大 同时图片尺寸比可见框小 所以要放大
        else if (mDrawableHeight < mHeight &&
                mDrawableWidth < mWidth) {
            //计算默认缩放比例
            scale = Math.min(mHeight * 1.0f / mDrawableHeight,
                    mWidth * 1.0f / mDrawableWidth);
        }
        // mMaxScale and mMinScale bound pinch zooming, and onScaleEnd snaps back to mScale when
        // the image is left below it.
        mScale = scale;
        //最大最小放大倍数
        mMaxScale = mScale * 3.0f;
        mMinScale = mScale * 0.5f;
    }

    /**
     * 获得图片在矩阵到中照片的区域----照片显示的部分
     */
    private RectF getRectf(Matrix matrix) {
        //1. 图片的当前宽高
        RectF rectF = new RectF();
        if (mDrawable == null) {
            return null;
        }
        // Maps the drawable's own bounds through the matrix to get the image's rectangle in view
        // coordinates.
        rectF.set(0, 0, mDrawableWidth, mDrawableHeight);
        //2. 上下左右四个点 相对距离
        matrix.mapRect(rectF);
        return rectF;
    }

    /**
     * 获取图像当前的缩放比例
     */
    private float getCurrentScale() {
        float[] values = new float[9];
        //得到图片在矩阵中的各值
        matrix.getValues(values);
        // MSCALE_X equals the zoom only while the matrix holds translation and uniform scaling,
        // which is all that this class applies to it.
        return values[Matrix.MSCALE_X];
    }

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
            // A single tap closes the dialog; the next page tap opens it again with fresh content.
            if (imageDialog != null && imageDialog.isShowing()) {
                imageDialog.dismiss();
            }
            return true;
        }

        /**
         * Scroll deltas go to the view's scroll position through scrollBy, not to matrix, so
         * getRectf and the edge corrections in onScale do not include this offset.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            /**
             * 图片移动
             */

            iv_dialog_image.scrollBy((int) distanceX, (int)distanceY);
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

    private class MyScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            //防空判断
            if (iv_dialog_image.getDrawable() == null) {
                return true;
            }
            // The step factor is cut so the result lands exactly on a bound, e.g. current 1.4, max
            // 1.5 and factor 1.2 would give 1.68, so the factor becomes 1.5 / 1.4, about 1.07.
            // Steps back toward the range are never cut.
            float scaleFactor = detector.getScaleFactor();
            float scale = getCurrentScale();
            float curScale = scale * scaleFactor;
            if (curScale >= mMaxScale && scaleFactor > 1.0f){
                scaleFactor = mMaxScale / scale;
            }
            if (curScale <= mMinScale && scaleFactor < 1.0f){
                scaleFactor = mMinScale / scale;
            }
            matrix.postScale(scaleFactor,scaleFactor, detector.getFocusX(), detector.getFocusY());
            //得到控件宽高和图片在缩放后 各项值的大小
            RectF rectF = getRectf(matrix);
            // When the image is at least as large as the view along an axis, a gap at one edge is
            // closed by shifting it toward that edge. When smaller, the later checks center it
            // instead, e.g. width 400 with right edge 500 in a 1000 view gives 0 + 200 = 200,
            // moving it to span 300 to 700.
            float Hdeviation = 0,Wdeviation = 0;
            if (rectF.height() >= mHeight) {
                if (rectF.top > 0) {
                    Hdeviation = -rectF.top;
                }
                if (rectF.bottom < mHeight) {
                    Hdeviation = mHeight - rectF.bottom;
                }
            }
            if (rectF.width() >= mWidth) {
                if (rectF.left > 0) {
                    Wdeviation = -rectF.left;
                }
                if (rectF.right < mWidth) {
                    Wdeviation = mWidth - rectF.right;
                }
            }
            //图片尺寸比控件小时 移到居中位置
            if (rectF.width() < mWidth) {
                Wdeviation = (mWidth / 2 - rectF.right) + rectF.width() / 2;
            }
            if (rectF.height() < mHeight) {
                Hdeviation = (mHeight / 2 - rectF.bottom) + rectF.height() / 2;
            }
            matrix.postTranslate(Wdeviation,Hdeviation);

            iv_dialog_image.setImageMatrix(matrix);

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector deliver onScale calls for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // A pinch that ends below the fit scale is scaled back to mScale about the view
            // center, e.g. 0.3 with mScale 0.5 uses a factor of about 1.67.
            float scale = getCurrentScale();
            if (scale < mScale) {
                matrix.postScale(mScale / scale, mScale / scale, mWidth / 2, mHeight / 2);
                iv_dialog_image.setImageMatrix(matrix);
            }
        }
    }

}
