/*
 * Feeds a list of ModeInfo entries into an AdapterView, one inflated adapter_clean_mode row per
 * entry. getView reuses recycled rows through a ViewHolder stored as the row's tag. It picks the
 * icon and text color from the entry's enable flag, applies the entry's alpha to both icon and
 * label, and shows or hides the new-version badge. Whether a row accepts taps is decided
 * separately in isEnabled, from the entry's disable flag.
 */
package com.welnorex.cleanrobot.ui.home2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.ModeInfo;

import java.util.List;

public class ModeAdapter extends BaseAdapter {
    private Context mContext;
    private List<ModeInfo> mList;

    public ModeAdapter(Context context, List<ModeInfo> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged so the view re-reads
     * getCount and redraws the rows.
     */
    public void setList(List<ModeInfo> list) {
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
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Tappability follows isDisable, while the icon and color drawn in getView follow
        // isEnable; the two are read from different getters.
        return !mList.get(position).isDisable();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder ;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_clean_mode, null);
            viewHolder = new ViewHolder();
            viewHolder.mLayout = convertView.findViewById(R.id.clean_mode_layout);
            viewHolder.modeImage = convertView.findViewById(R.id.clean_mode_image);
            viewHolder.modeName = convertView.findViewById(R.id.clean_mode_text);
            viewHolder.modeNewVersion = convertView.findViewById(R.id.clean_mode_new_version);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // Every property set below is set in both branches, because a recycled row still carries
        // the image, color, alpha and badge state of the entry it showed before.
        ModeInfo info = mList.get(position);
        if (info.isEnable()) {
            viewHolder.modeImage.setImageResource(mList.get(position).getEnableImageResId());
            viewHolder.modeName.setTextColor(mContext.getResources().getColor(R.color.theme_color));
        } else {
            viewHolder.modeImage.setImageResource(mList.get(position).getDisableImageResId());
            viewHolder.modeName.setTextColor(mContext.getResources().getColor(R.color.text_black));
        }
        viewHolder.modeImage.setAlpha(info.getAlpha());
        viewHolder.modeName.setAlpha(info.getAlpha());
        if (info.isNewVersion()) {
            viewHolder.modeNewVersion.setVisibility(View.VISIBLE);
        } else {
            viewHolder.modeNewVersion.setVisibility(View.GONE);
        }

        // The label is a string resource id taken from the entry, so the text follows the current
        // locale.
        viewHolder.modeName.setText(mList.get(position).getTextResId());

        return convertView;
    }

    class ViewHolder {
        RelativeLayout mLayout;
        ImageView modeImage,modeNewVersion;
        TextView modeName;
    }
}
