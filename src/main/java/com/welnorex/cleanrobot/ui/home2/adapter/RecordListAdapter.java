/*
 * Lists cleaning history as a flat sequence in which each HistoryInfo is either a title row or a
 * record row. getView reuses one item_record_list layout for both, showing one of its two
 * sub-layouts according to the entry's flag, and recycles rows through a ViewHolder. Record rows
 * show the date, the clean time in minutes and the cleaned area in square meters.
 */
package com.welnorex.cleanrobot.ui.home2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.HistoryInfo;

import java.text.DecimalFormat;
import java.util.List;

public class RecordListAdapter extends BaseAdapter {

    private List<HistoryInfo> mList;
    private LayoutInflater mInflater;
    /**
     * Keeps at least one digit before the point and exactly one after: 0.5 prints as 0.5 and 12.34
     * as 12.3.
     */
    private DecimalFormat mAreaFormat;
    public RecordListAdapter(Context context, List<HistoryInfo> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
        mAreaFormat = new DecimalFormat("#0.0");
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the entry; callers read the HistoryInfo from their own
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        View convertView = view;
        if (view == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_record_list, null);
            viewHolder.titleLayout = convertView.findViewById(R.id.record_item_title_layout);
            viewHolder.infoLayout = convertView.findViewById(R.id.record_item_info_layout);
            viewHolder.titleText = convertView.findViewById(R.id.record_item_title_text);
            viewHolder.dataText = convertView.findViewById(R.id.record_item_date_text);
            viewHolder.areaText = convertView.findViewById(R.id.record_item_area_text);
            viewHolder.timeText = convertView.findViewById(R.id.record_item_time_text);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HistoryInfo info = mList.get(position);
        // Flag 1 marks a title row and any other value a record. Both branches set the visibility
        // of both layouts, since a recycled row may come from the other kind.
        if(info.getFlag() == 1){
            viewHolder.titleLayout.setVisibility(View.VISIBLE);
            viewHolder.infoLayout.setVisibility(View.GONE);
            viewHolder.titleText.setText(info.getTitleTime());
        }else {
            viewHolder.titleLayout.setVisibility(View.GONE);
            viewHolder.infoLayout.setVisibility(View.VISIBLE);

            String area = "0";
            // Total area is scaled by 0.01 before formatting, so 1234 shows as 12.3 m²; zero or
            // negative areas show 0.
            if(info.getTotalArea() > 0){
                area = mAreaFormat.format(info.getTotalArea() * 0.01);
            }
            viewHolder.dataText.setText(info.getDataTime());
            // The value from getCleanRate is shown unchanged, followed by "min".
            viewHolder.timeText.setText(String.valueOf(info.getCleanRate()) + "min");
            viewHolder.areaText.setText(area + "m\u00b2");
        }

        return convertView;
    }

    class ViewHolder{
        RelativeLayout titleLayout;
        RelativeLayout infoLayout;
        TextView titleText;
        TextView dataText;
        TextView timeText;
        TextView areaText;
    }
}
