/*
 * Binds a list of MapInfo entries to single-text rows for an AdapterView, and reuses each row's
 * views through a ViewHolder kept in the view tag. The caller supplies the list with setList and
 * the active map with setCurrentMapId. Neither call refreshes the list, so changes show only when
 * rows are next bound. A row whose map id equals the stored id is drawn in the theme color and the
 * others in black, while a null entry shows the default map name.
 */
package com.welnorex.cleanrobot.ui.home2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.MapInfo;

import java.util.List;

public class CleanMapListAdapter extends BaseAdapter {

    private static final String TAG = "CleanMapListAdapter";
    private Context mContext;
    private List<MapInfo> mList;
    private LayoutInflater mInflater;
    /**
     * getView compares this against MapInfo.getMapId. It stays 0 until setCurrentMapId is called,
     * so a map whose id is 0 is highlighted by default.
     */
    private int mCurrentMapId;

    public CleanMapListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Stores the reference as given; a null list makes getCount return 0.
     */
    public void setList(List<MapInfo> list) {
        this.mList = list;
    }

    public List<MapInfo> getList() {
        return mList;
    }

    public void setCurrentMapId(int mapId){
        this.mCurrentMapId = mapId;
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

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_clean_plan_list, null);
            viewHolder.mTextView = view.findViewById(R.id.item_clean_plan);
            viewHolder.mImageView = view.findViewById(R.id.item_clean_plan_delete);
            // The row layout is shared with the clean-plan list. Its delete icon is hidden once
            // when the row is inflated, and because this adapter never shows it again, recycled
            // rows keep it hidden.
            viewHolder.mImageView.setVisibility(View.GONE);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // getView is only asked for positions below getCount, so the list is non-null here, though
        // its entries may be null.
        MapInfo info = mList.get(position);
        if (info == null) {
            viewHolder.mTextView.setText(mContext.getString(R.string.home_map_name));
            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.text_black));
        } else {
            viewHolder.mTextView.setText(info.getMapName());
            // Example: after setCurrentMapId(3), the entry with id 3 is drawn in the theme color
            // and every other named map stays black.
            if(mCurrentMapId == info.getMapId()){
                viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.text_theme));
            } else {
                viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.text_black));
            }
        }

        return view;
    }

    class ViewHolder {
        public TextView mTextView;
        public ImageView mImageView;
    }

}
