/*
 * Binds a list of Device entries to grid cells. Each cell is inflated once, its image and text
 * views are cached in a ViewHolder on the view's tag, and the cell is refilled from the device at
 * its position whenever the grid reuses it.
 */
package com.welnorex.cleanrobot.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.Device;

import java.util.List;

/**
 * Grid of the device models to choose from: each cell shows the model's picture and name.
 */
public class DeviceTypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<Device> mList;

    public DeviceTypeAdapter(Context context, List<Device> list) {
        mContext = context;
        // The list is kept by reference, not copied, so changes to it show once the grid
        // refreshes.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_type_grid, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = convertView.findViewById(R.id.device_type_item_image);
            viewHolder.name = convertView.findViewById(R.id.device_type_item_name);
            convertView.setTag(viewHolder);
        } else {
            // A reused cell already carries its holder, so findViewById runs only once per cell.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Device device = mList.get(position);
        viewHolder.image.setImageResource(device.getImageRes());
        viewHolder.name.setText(device.getAlias());
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
    }
}
