/*
 * Summarises cleaning history in rows, one per group of HistoryInfo records. Each row shows a
 * start date, the summed area and the summed clean time. Groups are given with changeData, which
 * replaces the whole outer list without refreshing the view. The adapter starts with an empty
 * list, so it shows no rows before that call.
 */
package com.welnorex.cleanrobot.ui.home2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.HistoryInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class HistoryAdapter extends BaseAdapter {

    private static final String TAG = "HistoryAdapter";
    private LayoutInflater inflater;
    /**
     * Each inner list becomes one row, and getView adds its records together.
     */
    private ArrayList<ArrayList<HistoryInfo>> mHistoryMapInfos = new ArrayList<>();

    public HistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return  mHistoryMapInfos.size();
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
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_history, null);
            holder = new ViewHolder();
            holder.history_clean_date = view.findViewById(R.id.history_clean_date);
            holder.history_clean_date_des = view.findViewById(R.id.history_clean_date_des);
            holder.history_clean_area = view.findViewById(R.id.history_clean_area);
            holder.history_clean_area_des = view.findViewById(R.id.history_clean_area_des);
            holder.history_clean_time = view.findViewById(R.id.history_clean_time);
            holder.history_clean_time_des = view.findViewById(R.id.history_clean_time_des);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ArrayList<HistoryInfo> historyInfos = mHistoryMapInfos.get(position);
        Iterator iterator = historyInfos.iterator();
        long beginTime = 0;
        int totalArea = 0;
        int cleanTime = 0;
        // Area and clean-rate values are summed over every record. beginTime keeps the first
        // non-zero begin time found, and stays 0 for an empty group.
        while (iterator.hasNext()) {
            HistoryInfo info = (HistoryInfo) iterator.next();
            cleanTime += info.getCleanRate();
            totalArea += info.getTotalArea();
            if (beginTime == 0) {
                beginTime = info.getBeginTime();
            }
        }
        SimpleDateFormat monthDay = new SimpleDateFormat("MM-dd");
        // Begin times are in seconds, so they are scaled to milliseconds. A beginTime of 0 formats
        // as the epoch date in the default time zone.
        String beginTimeFormat = monthDay.format(new Date(beginTime * 1000));
        holder.history_clean_date.setText(beginTimeFormat);
        holder.history_clean_date_des.setText(R.string.history_clean_model_date);
        //面积
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        // Area is scaled by 0.01 and shown with one decimal. Example: a total of 1234 becomes
        // 12.34, which is formatted as "12.3".
        String totalAreaFormat = decimalFormat.format(totalArea * 0.01);
        // The "#.0" pattern prints no digit before the point for values below one, so small totals
        // get a leading zero. Example: 50 formats as ".5" and is shown as "0.5m".
        if (totalArea < 95) {
            holder.history_clean_area.setText("0" + totalAreaFormat + "m");
        } else {
            holder.history_clean_area.setText(totalAreaFormat + "m");
        }
        // The summed clean-rate values are shown directly as minutes.
        holder.history_clean_time.setText((cleanTime) + "min");
        return view;
    }

    /**
     * Stores the given reference; a null argument would make getCount throw.
     */
    public void changeData(ArrayList<ArrayList<HistoryInfo>> mapInfoList) {
        mHistoryMapInfos = mapInfoList;
    }

    class ViewHolder {
        private TextView history_clean_date;
        private TextView history_clean_date_des;
        private TextView history_clean_area;
        private TextView history_clean_area_des;
        private TextView history_clean_time;
        private TextView history_clean_time_des;

    }
}
