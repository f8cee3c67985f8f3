/*
 * Shows each consumable part with its icon, name, remaining percentage and remaining time. The
 * last two are computed from total and used time while the row is bound. The computed values are
 * also written back into the ConsumablesInfo object, so list entries carry them once their row has
 * been shown. The list is given in the constructor, and a null list yields no rows.
 */
package com.welnorex.cleanrobot.ui.home2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.ConsumablesInfo;

import java.util.List;

public class ConsumablesListAdapter extends BaseAdapter {

    private static final String TAG = "ConsumablesListAdapter";
    private Context mContext;
    private List<ConsumablesInfo> mList;
    private LayoutInflater mInflater;

    public ConsumablesListAdapter(Context context, List<ConsumablesInfo> infoList) {
        this.mContext = context;
        this.mList = infoList;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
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
            view = mInflater.inflate(R.layout.item_consumables_list, null);
            viewHolder.mImageView = view.findViewById(R.id.item_consumables_image);
            viewHolder.mPercentageText = view.findViewById(R.id.item_consumables_percentage_text);
            viewHolder.mNameText = view.findViewById(R.id.item_consumables_name_text);
            viewHolder.mRemainingTimeText = view.findViewById(R.id.item_consumables_summery_text);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        ConsumablesInfo info = mList.get(position);
        int totalTime = info.getTotalTime();
        int usageTime = info.getUsageTime();
        // Remaining time is clamped at zero, so overuse shows 0 rather than a negative value.
        int remainingTime = totalTime - usageTime;
        remainingTime = remainingTime > 0 ? remainingTime : 0;
        LogUtils.i(TAG, "getView: "+ " totalTime " + totalTime +" ,usageTime " + usageTime + " , "+ remainingTime);
        // Float division keeps the fraction before rounding. Example: total 300 and used 120 give
        // remaining 180, and 180/300*100 = 60, so the row shows 60%. With total and used both 0
        // the ratio is NaN, which Math.round turns into 0.
        int percentage = Math.round((float)remainingTime / (float)(totalTime) * 100);
        // Saved into the entry so any code reading the list sees the same numbers the row
        // displays.
        info.setRemainingTime(remainingTime);
        info.setPercentage(percentage);
        viewHolder.mImageView.setImageResource(info.getResId());
        viewHolder.mNameText.setText(info.getName());
        viewHolder.mPercentageText.setText(percentage+"%");
        // The clamped remaining time fills the format argument of the string resource.
        viewHolder.mRemainingTimeText.setText(mContext.getString(
                R.string.consumables_remaining_time,remainingTime));
        return view;
    }

     class ViewHolder {
        TextView mPercentageText;
        TextView mNameText;
        TextView mRemainingTimeText;
        ImageView mImageView;
    }
}
