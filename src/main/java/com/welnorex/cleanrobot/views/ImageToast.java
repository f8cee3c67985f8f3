/*
 * Toast that shows a custom layout inflated from image_toast, for a short duration, stretched by
 * Gravity.FILL with zero offsets.
 */
package com.welnorex.cleanrobot.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.R;

public class ImageToast extends Toast
{
    private static final String TAG = "ImageToast";
    private Context mContext = null;
    private TextView mToastText = null;

    public ImageToast(Context context)
    {
        super(context);
        this.mContext = context;
        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the toast itself hosts the view through setView.
        View mView = factory.inflate(R.layout.image_toast, null);
        mToastText = mView.findViewById(R.id.toast_text);
        setDuration(LENGTH_SHORT);
        setView(mView);
        setGravity(
                Gravity.FILL,
                0,
                0);
    }

    public void show()
    {
        try
        {
            // Any exception from the platform show is caught and only logged, so a failed toast
            // never reaches the caller.
            super.show();
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, "");
        }
    }

    /**
     * 设置显示的文字
     */
    private void setText(String text)
    {
        // Writes into the text view found at construction, so the toast_text id must exist in
        // image_toast.
        mToastText.setText(text);
    }

}
