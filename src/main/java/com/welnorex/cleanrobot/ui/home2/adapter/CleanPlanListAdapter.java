/*
 * Lists room cleaning plans and marks the current one in the theme color. In edit mode each row
 * also shows a delete icon, and a click on it reports the plan id to an OnDeleteClickListener.
 * Callers set the data and the current id together with setList, can change the id with
 * setCurrentPlanId, and switch edit mode with setEdit. These setters only store values, which take
 * effect when rows are next bound. Row views are reused through a ViewHolder held in the view tag.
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

import com.mivevo.utils.LogUtils;
import com.caldabex.bean.CleanPlanInfo.RoomCleanPlan;
import com.welnorex.cleanrobot.R;

import java.util.List;

public class CleanPlanListAdapter extends BaseAdapter {

    private static final String TAG = "CleanPlanListAdapter";
    private Context mContext;
    private List<RoomCleanPlan> mList;
    private LayoutInflater mInflater;
    private boolean mIsEdit;
    private OnDeleteClickListener mOnClickListener;
    /**
     * getView matches this against RoomCleanPlan.getRoomCleanPlanId to pick the highlighted row.
     */
    private int mCurrentCleanPlanId;

    public CleanPlanListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * The list and the current id are replaced together so the highlight always refers to the new
     * data.
     */
    public void setList(List<RoomCleanPlan> list,int currentId) {
        this.mList = list;
        this.mCurrentCleanPlanId = currentId;
    }

    public List<RoomCleanPlan> getList(){
        return mList;
    }

    public  void setCurrentPlanId(int planId){
        this.mCurrentCleanPlanId = planId;
    }

    public void setEdit(boolean isEdit){
        this.mIsEdit = isEdit;
    }

    public boolean getIsEdit(){
        return mIsEdit;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_clean_plan_list, null);
            viewHolder.mTextView = view.findViewById(R.id.item_clean_plan);
            viewHolder.mImageView = view.findViewById(R.id.item_clean_plan_delete);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        RoomCleanPlan plan = mList.get(position);
        // A null entry and the plan with id 1 both show the generic all-rooms label instead of a
        // plan name.
        if (plan == null || plan.getRoomCleanPlanId() == 1) {
            viewHolder.mTextView.setText(mContext.getString(R.string.home_clean_plan_all));
        } else {
            viewHolder.mTextView.setText(plan.getPlanName());
        }

        // Visibility is set on every bind because a recycled row may have been bound in the other
        // mode.
        if(mIsEdit){
            viewHolder.mImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mImageView.setVisibility(View.GONE);
        }

        // The theme color goes to the current plan and also to null entries. Example: with current
        // id 5, plan 5 is theme-colored and plan 7 is black.
        if(plan != null && (plan.getRoomCleanPlanId() != mCurrentCleanPlanId)){
            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.text_black));
        } else {
            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.text_theme));
        }

        // A new listener is attached on each bind so the click captures this row's position, not
        // the position of the row this view showed before.
        viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCleanPlan(position);
            }
        });
        return view;
    }

    /**
     * The plan is looked up at click time, and its id, not the position, goes to the listener.
     * Nothing happens if no listener is set, or for a null entry, which has no plan to delete.
     */
    private void deleteCleanPlan(final int position) {
        LogUtils.i(TAG, "deleteCleanPlan : " + position);
        if(mOnClickListener!=null){
            RoomCleanPlan plan = mList.get(position);
            if (plan != null) {
                mOnClickListener.onDeleteClick(plan.getRoomCleanPlanId());
            }
        }

    }

    /**
     * Receives the plan id, not the row position. This adapter does not remove anything from its
     * list itself.
     */
    public interface OnDeleteClickListener{
        void onDeleteClick(int planId);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener){
        this.mOnClickListener = listener;
    }

    class ViewHolder {
        public TextView mTextView;
        public ImageView mImageView;
    }

}
