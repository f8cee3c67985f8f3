/*
 * Feeds a list view of saved maps, one row per map showing its name and a delete icon. The caller
 * supplies the map list and the head id of the active map through setList, switches edit mode
 * through setEdit, and registers a delete listener. getView rebuilds each row from that shared
 * state. Tapping a delete icon passes the map's head id, not its row position, to the listener.
 */
package com.welnorex.cleanrobot.ui.home2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevo.utils.LogUtils;
import com.caldabex.bean.CleanPlanInfo;
import com.welnorex.cleanrobot.R;

import java.util.List;

public class MapListAdapter extends BaseAdapter {
    private static final String TAG = "MapListAdapter";
    private List<CleanPlanInfo.MapInfo> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private boolean mIsEdit;
    /**
     * Head id of the map in use; the row whose map head id equals it is drawn in the theme text
     * color.
     */
    private int mCurrentMapId;
    private OnDeleteClickListener mOnClickListener;

    public interface OnDeleteClickListener {
        void onDeleteClick(int headId);
    }

    public MapListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the references; rows show the new data once the list view asks for them again,
     * for example after notifyDataSetChanged.
     */
    public void setList(List<CleanPlanInfo.MapInfo> list, int mapId) {
        mList = list;
        mCurrentMapId = mapId;
    }

    public List<CleanPlanInfo.MapInfo> getList() {
        return mList;
    }

    public void setEdit(boolean isEdit) {
        mIsEdit = isEdit;
    }
    public boolean getIsEdit() {
        return mIsEdit;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setList is called.
        if (mList == null) {
            return 0;
        }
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
        // run only once per inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_map_list,null);
            holder.mTextView = convertView.findViewById(R.id.item_map_name_text);
            holder.mImageView = convertView.findViewById(R.id.item_map_delete_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final CleanPlanInfo.MapInfo mapInfo = mList.get(position);
        holder.mTextView.setText(mapInfo.getMapName());
        if (mapInfo.getMapHeadId() == mCurrentMapId) {
            holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.text_theme));
        } else {
            holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.text_black));
        }
        // The delete icon is shown only in edit mode; GONE also removes its space from the row.
        if (mIsEdit) {
            holder.mImageView.setVisibility(View.VISIBLE);
        } else {
            holder.mImageView.setVisibility(View.GONE);
        }
        // The listener is set again on every bind, so a recycled row reports the position it now
        // shows rather than the one it was first built for.
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMap(position);
            }
        });

        return convertView;
    }

    /**
     * Reads the list at click time and forwards the map head id; without a registered listener the
     * click is only logged.
     */
    private void deleteMap(int position) {
        LogUtils.i(TAG, "deleteMap : "+position);
        if (mOnClickListener != null) {
            CleanPlanInfo.MapInfo mapInfo = mList.get(position);
            mOnClickListener.onDeleteClick(mapInfo.getMapHeadId());
        }
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mOnClickListener = listener;
    }

    class ViewHolder {
        TextView mTextView;
        ImageView mImageView;
    }
}
