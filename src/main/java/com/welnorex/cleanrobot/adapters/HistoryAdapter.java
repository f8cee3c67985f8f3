/*
 * A ListView adapter in which each row is a group of clean records. getView sums clean time and
 * area over the group and shows the date of the first record with a non-zero begin time.
 * changeData only swaps the list reference and does not notify the list, so the caller must
 * refresh it. getItem returns null, and getItemId is the row position.
 */
package com.welnorex.cleanrobot.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.HistoryMapInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * @ 功能描述:创建历史数据的适配器
 */
public class HistoryAdapter extends BaseAdapter {
    private static final String TAG = "HistoryAdapter";
    /**
     * Each inner list supplies one row; getCount is the number of groups.
     */
    private ArrayList<ArrayList<HistoryMapInfo>> mHistoryMapInfos = new ArrayList<>();

    private LayoutInflater inflater;

    public HistoryAdapter(Context mContext) {
        //通过LayoutInflater.from(Context)获取布局加载器，用于加载列表项布局
        inflater = LayoutInflater.from(mContext);
    }



    @Override
    public int getCount() {
        return mHistoryMapInfos.size();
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
        // Inflated views are reused through the ViewHolder stored in the tag, so findViewById runs
        // once per view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_history, null);
            holder = new ViewHolder();
            holder.history_clean_date = convertView.findViewById(R.id.history_clean_date);
            holder.history_clean_date_des = convertView.findViewById(R.id.history_clean_date_des);
            holder.history_clean_area = convertView.findViewById(R.id.history_clean_area);
            holder.history_clean_area_des = convertView.findViewById(R.id.history_clean_area_des);
            holder.history_clean_time = convertView.findViewById(R.id.history_clean_time);
            holder.history_clean_time_des = convertView.findViewById(R.id.history_clean_time_des);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //数据填充
        //当前日期的时间戳
        long startTime = 0;
        //累计清扫的时间
        int cleanTime = 0;
        //累计清扫的面积
        int cleanArea = 0;
        //该时间段中有多次清扫,累加请扫时间
        for (HistoryMapInfo info : mHistoryMapInfos.get(position)) {
            // The rate values are summed and shown as minutes.
            cleanTime += info.getCleanRate();
            cleanArea += info.getTotalArea();
            // A zero begin time is skipped, so a group with none, or an empty group, shows the
            // epoch date.
            if (startTime == 0) {
                startTime = info.getBeginTime();
            }
        }
        // Begin times are in seconds and are multiplied by 1000 for Date, which expects
        // milliseconds.
        String date = new SimpleDateFormat("MM-dd").format(new Date(startTime * 1000L));
        holder.history_clean_date.setText(date);
        holder.history_clean_date_des.setText(R.string.clean_model_date);
        //面积：平方米
        String area = new DecimalFormat("#.0").format(cleanArea * 0.01);
        //小于0.95时补上前导0
        if (cleanArea < 95) {
            // cleanArea is in hundredths of a square meter. 50 gives 0.5, which "#.0" formats as
            // ".5", shown as "0.5m". From 95 upward the value rounds to at least "1.0", which
            // needs no prefix.
            holder.history_clean_area.setText("0" + area + "m");
        } else {
            holder.history_clean_area.setText(area + "m");
        }

        holder.history_clean_time.setText(cleanTime + "min");
        return convertView;
    }

    /**
     * The new list is used as given, not copied.
     */
    public void changeData(ArrayList<ArrayList<HistoryMapInfo>> historyMapInfos) {
        //由于每次都是重新获取最新数据，因此直接对其赋新值，而不是追加,
        mHistoryMapInfos = historyMapInfos;
    }

    //把对象绑定在view的tag中
    class ViewHolder {
        private TextView history_clean_date;
        private TextView history_clean_date_des;
        private TextView history_clean_area;
        private TextView history_clean_area_des;
        private TextView history_clean_time;
        private TextView history_clean_time_des;
    }
}
