/*
 * Shows a list of cleaning plans, each row with a start time, a summary of repeat and weekdays,
 * and an on/off switch. getView reuses rows through a ViewHolder, draws the row from the
 * PlanTimeInfo at that position, then rebinds click, long-click and switch listeners so they carry
 * the current position. Gestures go to the OnItemActionListener given to setOnItemActionListener.
 * The switch area flips the plan's enable flag in place before reporting the changed plan. Weekday
 * names come from the weeks string array, read once in the constructor.
 */
package com.welnorex.cleanrobot.ui.home2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.MapInfo;
import com.welnorex.cleanrobot.bean.PlanTimeInfo;

import java.util.ArrayList;
import java.util.List;

public class PlanListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PlanTimeInfo> mList;
    private List<MapInfo> mMapInfoList;
    /**
     * Indexed by weekday bit: entry i names the day whose bit i is set in PlanTimeInfo.getWeekday.
     */
    private String[] mWeeks;
    private OnItemActionListener mListener;

    /**
     * Click and long click report the row position; the switch reports the plan object after its
     * enable flag has already been flipped.
     */
    public interface OnItemActionListener {
        void onItemLongClick(int position);

        void onItemClick(int position);

        void onItemChange(PlanTimeInfo planTimeInfo);
    }

    public PlanListAdapter(Context context, ArrayList<PlanTimeInfo> list) {
        mContext = context;
        mList = list;
        mWeeks = mContext.getResources().getStringArray(R.array.weeks);
    }

    public void setMapList(List<MapInfo> list){
        mMapInfoList = list;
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        View view = convertView;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.plan_list_item, null);
            viewHolder.mPlanLayout = view.findViewById(R.id.plan_item_layout);
            viewHolder.mSwitchLayout = view.findViewById(R.id.plan_item_switch_layout);
            viewHolder.mTimeText = view.findViewById(R.id.plan_item_time_text);
            viewHolder.mSummeryText = view.findViewById(R.id.plan_item_summery_text);
            viewHolder.mSwitch = view.findViewById(R.id.plan_item_switch);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final PlanTimeInfo info = mList.get(position);

        // An enable value of 1 shows the switch on with normal text colors; any other value shows
        // it off with greyed texts.
        if (info.getEnable() == 1) {
            viewHolder.mSwitch.setChecked(true);
            viewHolder.mTimeText.setTextColor(mContext.getResources().getColor(R.color.color_text_show));
            viewHolder.mSummeryText.setTextColor(mContext.getResources().getColor(R.color.color_text_show));
        } else {
            viewHolder.mSwitch.setChecked(false);
            viewHolder.mTimeText.setTextColor(mContext.getResources().getColor(R.color.color_text_shadow));
            viewHolder.mSummeryText.setTextColor(mContext.getResources().getColor(R.color.color_text_shadow));
        }
        // dayTime counts minutes: 510 gives hours 8 and mins 30, formatted with zero padding as
        // 08:30.
        int dayTime = info.getDayTime();
        int hours = dayTime / 60;
        int mins = dayTime % 60;
        String time = String.format("%02d:%02d", hours, mins);
        String summary = mContext.getString(R.string.history_clean_mode_plan) + ",";
        if (info.getRepeat() == 1) {
            summary += mContext.getString(R.string.repeat) + " ";
        }

        // 127 is binary 1111111, all seven weekday bits, so the daily label replaces a list of
        // every day name.
        if (info.getWeekday() == 127) {
            summary += mContext.getString(R.string.plan_daily);
        }else{
            summary += getWeekString(info);
        }
        viewHolder.mTimeText.setText(time);
        viewHolder.mSummeryText.setText(summary);
        // Listeners are set on every bind, not only at inflation, so a recycled row reports its
        // new position instead of the one it was created for.
        setListener(viewHolder, position);
        return view;
    }

    private void setListener(final ViewHolder viewHolder, final int position) {

        final PlanTimeInfo info = mList.get(position);

        viewHolder.mPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });

        viewHolder.mPlanLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onItemLongClick(position);
                }
                return true;
            }
        });

        viewHolder.mSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips only when a listener is set. Nothing here redraws the row; its
                // colors and switch state change only when getView runs again.
                if (mListener != null) {
                    int enable = info.getEnable();
                    info.setEnable((enable == 0 ? 1 : 0));
                    mListener.onItemChange(info);
                }

            }
        });
    }

    /**
     * Walks bits 0 to 6 and appends the matching day name for each set bit. Weekday 5 (bits 0 and
     * 2) gives mWeeks[0] + " " + mWeeks[2] once the trailing space is cut; weekday 0 gives an
     * empty string.
     */
    private String getWeekString(PlanTimeInfo info) {
        int weekday = info.getWeekday();
        String week = "";
        for (int i = 0; i < 7; i++) {
        	if(1 == ((weekday >> i) & 1)){
        		week += mWeeks[i] + " ";	        
	        }    
        }
        if(week.endsWith(" ")){
        	week = week.substring(0,week.length()-1);
        }
        return week;
    }

    class ViewHolder {
        RelativeLayout mPlanLayout;
        RelativeLayout mSwitchLayout;
        TextView mTimeText;
        TextView mSummeryText;
        Switch mSwitch;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        mListener = listener;
    }
    
    
}
