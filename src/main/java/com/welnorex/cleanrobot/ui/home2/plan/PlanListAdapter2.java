/*
 * Binds cleaning-plan entries to list rows. For each PlanTimeInfo the row shows the switch state
 * from its enable flag, a start time converted from minutes, the comma-joined room names, and a
 * map name found by map id in the list given to setMapList. Row taps, long taps and taps on the
 * switch area go to the OnItemActionListener. A switch-area tap first flips the entry's enable
 * flag in place and then hands the entry over. Row views are recycled through a ViewHolder kept in
 * each row's tag.
 */
package com.welnorex.cleanrobot.ui.home2.plan;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.mivevo.utils.Utils;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.MapInfo;
import com.welnorex.cleanrobot.bean.PlanTimeInfo;

import java.util.ArrayList;
import java.util.List;

public class PlanListAdapter2 extends BaseAdapter {

    /**
     * Holds the caller's list by reference, so it must be non-null. getCount and getView read it
     * on every call.
     */
    private ArrayList<PlanTimeInfo> mList;
    private static final int CLEAN_MODE_AUTO = 0, CLEAN_MODE_EDGE = 1, CLEAN_MODE_SCRUBBING = 2;
    /**
     * Weekday labels indexed by bit position 0 to 6 in getWeekString, so the array needs at least
     * seven entries.
     */
    private String[] mWeeks;
    private Context mContext;
    /**
     * Stays null until setMapList is called; a null or empty list makes every row show the default
     * map name.
     */
    private List<MapInfo> mMapInfoList;

    public PlanListAdapter2(Context context, ArrayList<PlanTimeInfo> list) {
        mContext = context;
        mList = list;
        mWeeks = context.getResources().getStringArray(R.array.weeks);
    }

    public void setMapList(List<MapInfo> list) {
        mMapInfoList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row inflates the layout and caches its children in a holder stored as the tag. A
        // recycled row reuses that holder, so every widget below must be reset on each bind or it
        // keeps the old row's values.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.plan_list_item2, null);
            holder.mPlanLayout = view.findViewById(R.id.plan_item_layout);
            holder.mSwitchLayout = view.findViewById(R.id.plan_item_switch_layout);
            holder.mTimeText = view.findViewById(R.id.plan_item_time_text);
            holder.mMapText = view.findViewById(R.id.plan_clean_map_text);
            holder.mPlanText = view.findViewById(R.id.plan_clean_plan_text);
            holder.mSwitch = view.findViewById(R.id.plan_item_switch);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final PlanTimeInfo info = mList.get(position);
        if (info.getEnable() == 1) {
            holder.mSwitch.setChecked(true);
        } else {
            holder.mSwitch.setChecked(false);
        }
        holder.mTimeText.setText(getTimeText(info.getDayTime()));
        // Names are joined with commas and no trailing comma; rooms "A" and "B" give "A,B", and an
        // empty list leaves the text as the label alone.
        List<PlanTimeInfo.RoomInfo> roominfo = info.getRoominfo();
        String roomName = "";
        for (int i = 0; i < roominfo.size(); i++) {
            PlanTimeInfo.RoomInfo room = roominfo.get(i);
            if (i == roominfo.size() - 1)
                roomName = roomName + room.getRoom_name();
            else
                roomName = roomName + room.getRoom_name() + ",";
        }
        holder.mPlanText.setText(mContext.getString(R.string.home_clean_plan_room) + roomName);
        // The "all" text is the default. The map-name branches below replace it only when a map id
        // matches, or when there is no map list at all.
        holder.mMapText.setText(mContext.getString(R.string.plan_clean_map) + ": " + mContext.getString(R.string.home_clean_plan_all));
        if (mMapInfoList != null && mMapInfoList.size() > 0) {
            // if no map matches, the "all" text set above is kept
            for (MapInfo mapInfo : mMapInfoList) {
                if (mapInfo.getMapId() == info.getMapId()) {
                    if (TextUtils.isEmpty(mapInfo.getMapName()))
                        holder.mMapText.setText(mContext.getString(R.string.plan_clean_map) + ": " + mContext.getString(R.string.home_map_name));
                    else
                        holder.mMapText.setText(mContext.getString(R.string.plan_clean_map) + ": " + mapInfo.getMapName());
                    break;
                }
            }
        } else {
            holder.mMapText.setText(mContext.getString(R.string.plan_clean_map) + ": " + mContext.getString(R.string.home_map_name));
        }
        // Listeners are rebound on every bind, so a recycled row reports its current position and
        // entry rather than those it was first built for.
        setListener(holder, position);
        return view;
    }

    // time is given in minutes; split into hours and minutes
    private String getTimeText(int time) {
        // For example, 510 minutes gives hour 8 and minutes 30; the display format is left to
        // Utils.getFormatTime.
        int hour = time / 60;
        int minutes = time % 60;
        return Utils.getFormatTime(mContext, hour, minutes);
    }

    private void setListener(ViewHolder holder, final int position) {
        final PlanTimeInfo info = mList.get(position);
        holder.mPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
        holder.mPlanLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mListener != null) {
                    mListener.onItemLongClick(position);
                }
                // Returning true consumes the long press, so a plain click is not also delivered
                // for it.
                return true;
            }
        });
        holder.mSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The flag is flipped only when a listener is set. The Switch widget is not
                    // touched here; it picks up the new value from getEnable on the next bind.
                    int enable = info.getEnable();
                    info.setEnable(enable == 0 ? 1 : 0);
                    mListener.onItemChange(info);
                }
            }
        });
    }

    /**
     * Each set bit i of the weekday mask adds mWeeks[i]. A mask of 5 (bits 0 and 2) gives
     * mWeeks[0] + " " + mWeeks[2], and the trailing space is cut off. A mask of 0 gives "".
     */
    private String getWeekString(PlanTimeInfo info) {
        int num = info.getWeekday();
        String week = "";
        for (int i = 0; i < 7; i++) {
            if (1 == ((num >> i) & 1)) {
                week += mWeeks[i] + " ";
            }
        }
        if (week.endsWith(" ")) {
            week = week.substring(0, week.length() - 1);
        }
        return week;
    }

    class ViewHolder {
        Switch mSwitch;
        TextView mTimeText, mMapText;
        TextView mPlanText;
        RelativeLayout mSwitchLayout;
        RelativeLayout mPlanLayout;
    }

    private OnItemActionListener mListener;

    public void setOnItemActionListener(OnItemActionListener listener) {
        mListener = listener;
    }

    /**
     * Implemented by the screen that hosts the list. onItemChange receives the entry whose enable
     * flag was just flipped.
     */
    public interface OnItemActionListener {
        void onItemChange(PlanTimeInfo info);

        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
