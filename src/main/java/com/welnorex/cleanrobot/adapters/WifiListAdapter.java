/*
 * Feeds a list of WiFi SSID strings into a list view, one text row per SSID. Row views are reused
 * through a holder kept in each view's tag. setSsids must be called before the view asks for a
 * count, because getCount reads the list's size directly.
 */
package com.welnorex.cleanrobot.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;

import java.util.List;

/**
 * WIFI列表的适配器*/
public class WifiListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<String> mssids;

    public void setSsids(List<String> ssids) {
        this.mssids = ssids;
    }

    public WifiListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mssids.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as the item, not the SSID string at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. The holder is stored in the tag
        // so that later calls skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_wifi_list, null);
            holder.view = convertView.findViewById(R.id.item_wifi);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs on both paths, so a recycled row always has its previous SSID overwritten.
        holder.view.setText(mssids.get(position));

        return convertView;
    }

    class ViewHolder {
        public TextView view;
    }

}
