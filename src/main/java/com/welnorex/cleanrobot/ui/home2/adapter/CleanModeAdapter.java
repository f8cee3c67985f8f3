/*
 * Shows a fixed list of mode labels as text rows and highlights the label at the selected
 * position. The list is given once in the constructor and must not be null, because getCount reads
 * its size directly. setCurrentPosition only stores the index, so the new color appears only once
 * the caller refreshes the list.
 */
package com.welnorex.cleanrobot.ui.home2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;

import java.util.List;

public class CleanModeAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mList;
    /**
     * Defaults to 0, so the first label is highlighted until another position is set. A value
     * outside the list highlights nothing.
     */
    private int mCurrentPosition;
    private LayoutInflater mInflater;

    public CleanModeAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mList =  list;
    }

    public void setCurrentPosition(int position) {
        this.mCurrentPosition = position;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if(convertView == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_clean_mode_list, null);
            viewHolder.view = view.findViewById(R.id.item_clean_mode_text);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Text and color are both set on every bind because a recycled row still carries the
        // previous row's state.
        viewHolder.view.setText(mList.get(position));
        if (mCurrentPosition == position) {
            viewHolder.view.setTextColor(mContext.getResources().getColor(R.color.text_theme));
        } else {
            viewHolder.view.setTextColor(mContext.getResources().getColor(R.color.text_black));
        }
        return view;
    }

    class ViewHolder {
         TextView view;
    }
}
