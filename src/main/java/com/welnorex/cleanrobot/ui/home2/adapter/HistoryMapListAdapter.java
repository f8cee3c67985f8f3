/*
 * Lists past cleaning tasks, each with a map thumbnail, date, area and clean time. Tapping a
 * thumbnail enlarges it in a full-screen dialog, and a row button reports that row's position to
 * an OnClickListener. Thumbnails come from the shared ImageLoader, keyed by AppCache.did and the
 * task id, with a stock icon when no bitmap is returned. The dialog is created once and reused,
 * but its content view is inflated again each time it opens. Click handlers are attached on every
 * bind so they capture the current row position.
 */
package com.welnorex.cleanrobot.ui.home2.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.HistoryInfo;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryMapListAdapter extends BaseAdapter {

    private static final String TAG = "HistoryMapListAdapter";
    private ArrayList<HistoryInfo> mList;
    private Context mContext;
    private ImageLoader mImageLoader;
    /**
     * The date format and the Date are created once and reused for every row, and getView resets
     * the Date's time before formatting.
     */
    private SimpleDateFormat mDateFormat;
    private Date mDate;
    private OnClickListener mListener;
    private Dialog mMapDialog;
    private View mDialogView;
    private ImageView mDialogImage;


    /**
     * The list must not be null, because getCount reads its size directly.
     */
    public HistoryMapListAdapter(Context context, ArrayList<HistoryInfo> list, ImageLoader imageLoader) {
        this.mContext = context;
        this.mList = list;
        this.mImageLoader = imageLoader;
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        mDate = new Date(0);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.history_map_list_item, null);
            viewHolder.mImageView = view.findViewById(R.id.history_map_item_map_image);
            viewHolder.mTitleText = view.findViewById(R.id.history_map_item_name_text);
            viewHolder.mAreaText = view.findViewById(R.id.history_map_item_clean_area_text);
            viewHolder.mTimeText = view.findViewById(R.id.history_map_item_clean_time_text);
            viewHolder.mButton = view.findViewById(R.id.history_map_item_enable_button);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        HistoryInfo info = mList.get(position);
        double area = info.getTotalArea();
        // Stored area is scaled by 0.01 and shown with two decimals. Example: 1234 becomes
        // "12.34", and 5 becomes "0.05" because the "#0.00" pattern keeps one integer digit.
        area = area * 0.01;
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        String areaFormat = decimalFormat.format(area);

        long taskId = info.getTaskId();
        int cleanTime = info.getCleanRate();
        // The task id is used as a time in seconds, and multiplying by 1000 gives milliseconds, so
        // the row title is the task's date as year-month-day.
        mDate.setTime(taskId * 1000);
        String format = mDateFormat.format(mDate);

        viewHolder.mTitleText.setText(format);
        viewHolder.mAreaText.setText(areaFormat);
        viewHolder.mTimeText.setText(String.valueOf(cleanTime));
        // showDialogImage uses the same key, so the enlarged image matches the thumbnail.
        Bitmap bitmap = mImageLoader.getBitmap(AppCache.did, taskId);
        if (bitmap != null) {
            viewHolder.mImageView.setImageBitmap(bitmap);
        } else {
            // The placeholder is set explicitly so a recycled row does not keep the previous row's
            // bitmap.
            viewHolder.mImageView.setImageResource(R.drawable.icon_map);
        }

        // Listeners are replaced on each bind; otherwise a recycled row would act on the position
        // it showed before.
        setListener(viewHolder, position);
        return view;
    }

    private void setListener(ViewHolder viewHolder, final int position) {
        viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogImage(position);
            }
        });
        viewHolder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is passed, so the receiver must look it up in the data this
                // adapter shows.
                if (mListener != null) {
                    mListener.onEnableClick(position);
                }
            }
        });
    }

    private void showDialogImage(final int position) {
        // The dialog is built on first use and kept for later calls.
        if (mMapDialog == null) {
            mMapDialog = new AlertDialog.Builder(mContext, R.style.Theme_Light_Dialog).create();
        }
        // A tap while the dialog is already open does nothing, so the image on screen is not
        // replaced.
        if (!mMapDialog.isShowing()) {
            mMapDialog.show();
            // Content and size are applied after show(), and each opening replaces the window's
            // content with a freshly inflated layout.
            mDialogView = View.inflate(mContext, R.layout.dialog_show_image, null);
            mMapDialog.getWindow().setContentView(mDialogView);
            WindowManager.LayoutParams params = mMapDialog.getWindow().getAttributes();
            //dialog宽度占据全屏
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            //dialog高度占据全屏
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // The attributes must be written back for the size to take effect.
            mMapDialog.getWindow().setAttributes(params);


            mDialogImage = mDialogView.findViewById(R.id.iv_dialog_image);
            // The back key can close the dialog, and tapping the image also dismisses it.
            mMapDialog.setCancelable(true);

            mDialogImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mMapDialog!=null){
                        mMapDialog.dismiss();
                    }
                }
            });

            // The bitmap is fetched again when the dialog opens. If the loader returns none, the
            // image view is cleared rather than showing the placeholder.
            HistoryInfo info = mList.get(position);
            long taskId = info.getTaskId();
            LogUtils.i(TAG, "taskId : " + taskId);
            Bitmap bitmap = mImageLoader.getBitmap(AppCache.did, taskId);
            mDialogImage.setImageBitmap(bitmap);
        }
    }

    class ViewHolder {
        TextView mTitleText;
        TextView mAreaText;
        TextView mTimeText;
        ImageView mImageView;
        Button mButton;
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Each row's button fires this with that row's position.
     */
    public interface OnClickListener {
        void onEnableClick(int position);
    }

}
