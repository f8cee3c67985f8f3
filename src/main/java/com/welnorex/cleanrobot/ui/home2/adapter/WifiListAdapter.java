/*
 * Shows a list of strings, one TextView per row from item_wifi_list, reusing recycled rows through
 * a ViewHolder kept in the row tag. The list is held by reference, so edits to it appear after
 * notifyDataSetChanged.
 */
package com.welnorex.cleanrobot.ui.home2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {

	private List<String> mList;
	private LayoutInflater mInflater;
	private Context mContext;

	public WifiListAdapter(Context context, List<String> list) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the string; read the list for the value.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;
		View convertView = view;
		if (view == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_wifi_list, null);
			viewHolder.view = convertView.findViewById(R.id.item_wifi);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String room = mList.get(position);
		// Text is set on every bind, so a recycled row never keeps the previous row's string.
		viewHolder.view.setText(room);
		return convertView;
	}

	class ViewHolder {
		public TextView view;
	}
	
	
}
