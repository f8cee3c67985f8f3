/*
 * Binds a list of cleaning-plan times to rows, each showing an on/off switch icon, a time of day
 * and a repeat and weekday summary, and lets the user toggle or delete plans. A toggle first
 * checks the native network status. It then recolors the row, writes the new enable flag into
 * mList and serializes the whole list to "planTimeFile", sends the changed plan to the native
 * layer, and recomputes the "firstPlan" preference. The fields currentPlanTime and isChecked are
 * shared by getView, the click handler, modifyPlan and removeItem, so their values depend on which
 * row was bound or clicked last.
 */
package com.welnorex.cleanrobot.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.PlanTime;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.home.plan.ActivityPlan;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class PlanListAdapter extends BaseAdapter{
	private ArrayList<PlanTime> mList = new ArrayList<>();
	private Context mContext;
	/**
	 * Set to the row being bound in getView and to the clicked row in the click handler;
	 * removeItem deletes whatever plan it holds at that moment.
	 */
	private PlanTime currentPlanTime ;
	// isChecked表示当前开关是否是开打状态
	private boolean isChecked = true;
	private final static String TAG = PlanListAdapter.class.getSimpleName();
	private int mId ;
	public PlanListAdapter(Context context, int id){
		mContext = context;
		mId = id;
	}
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns null for every position, so rows are read from mList directly rather than
		// through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		currentPlanTime = mList.get(position);
		Log.e(TAG, "planTime = " + currentPlanTime.toString());
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
			holder.list_item_tv_repeat = convertView.findViewById(R.id.list_item_tv_repeat);
			holder.list_switchButton = convertView.findViewById(R.id.list_switchButton);
			holder.list_item_tv_time = convertView.findViewById(R.id.list_item_tv_time);
			holder.plan_list_item = convertView.findViewById(R.id.plan_list_item);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only enable == 1 renders as on, with the pressed icon and the show color; any other
		// value renders as off with the shadow color.
		if (currentPlanTime.getEnable()==1) {
			isChecked = true;
			holder.list_switchButton.setImageResource(R.drawable.icon_black_pressed);
			holder.list_item_tv_time.setTextColor(mContext.getResources().getColor(R.color.color_text_show));;
			holder.list_item_tv_repeat.setTextColor(mContext.getResources().getColor(R.color.color_text_show));
		}else {
			isChecked = false;
			holder.list_switchButton.setImageResource(R.drawable.icon_black_no_press);
			holder.list_item_tv_time.setTextColor(mContext.getResources().getColor(R.color.color_text_shadow));;
			holder.list_item_tv_repeat.setTextColor(mContext.getResources().getColor(R.color.color_text_shadow));
		}
		final ViewHolder finalHolder = holder;
		// A new listener is made on every bind so it captures this position; it re-reads
		// mList.get(position) because currentPlanTime may have moved to another row since binding.
		holder.list_switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPlanTime = mList.get(position);
				if(NativeCaller.NetConnctStatus()){
					// isChecked is refreshed from the stored flag so the toggle follows the plan's
					// real state, not whichever row was bound last.
					if (currentPlanTime.getEnable()==1) {
						isChecked = true;
					}else {
						isChecked = false;
					}

					if(isChecked){
						finalHolder.list_switchButton.setImageResource(R.drawable.icon_black_no_press);
						finalHolder.list_item_tv_time.setTextColor(mContext.getResources().getColor(R.color.color_text_shadow));;
						finalHolder.list_item_tv_repeat.setTextColor(mContext.getResources().getColor(R.color.color_text_shadow));;
						isChecked = false;
						// The flag is flipped before saveDataToCache and modifyPlan so both see
						// the new state, e.g. a plan with enable 1 is stored as 0 and sent to the
						// native side as false.
						saveDataToCache(position, isChecked);
						Log.i(TAG, "onClick: ActivityPlan   isChecked = true"+ position);
					}else{
						finalHolder.list_switchButton.setImageResource(R.drawable.icon_black_pressed);
						finalHolder.list_item_tv_time.setTextColor(mContext.getResources().getColor(R.color.color_text_show));;
						finalHolder.list_item_tv_repeat.setTextColor(mContext.getResources().getColor(R.color.color_text_show));;
						isChecked = true;
						saveDataToCache(position, isChecked);
						Log.i(TAG, "onClick: ActivityPlan2   isChecked = false"+ position);
					}
					modifyPlan(currentPlanTime);
					// Scans ActivityPlan.planTimes in order: each non-enabled entry writes an
					// empty "firstPlan", and the first enabled entry writes its time and stops.
					// The preference therefore ends as that time, or empty when none is enabled;
					// an empty list writes nothing.
					for (int i = 0; i < ActivityPlan.planTimes.size(); i++) {
						if (ActivityPlan.planTimes.get(i).getEnable() == 1){
							int time = ActivityPlan.planTimes.get(i).getDay_time();
							SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "firstPlan",String.format("%02d:%02d", time /60,time % 60) );
							break;
						}
						SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "firstPlan", "");
					}
				}else {
					RobotToast.getInsance().show(mContext.getString(R.string.please_check_net));
				}
			}
		});

		// The summary starts as the plan label plus a comma, with the repeat label added when
		// repeat is 1; weekday 127 (all seven bits set) combined with repeat is replaced by the
		// daily label alone.
		String str = mContext.getString(R.string.clean_model_plan) + ",";
		if (currentPlanTime.getRepeat()==1) {
			str =  mContext.getString(R.string.clean_model_plan) + ","+ mContext.getString(R.string.repeat) + " ";
		}
		if (currentPlanTime.getWeekday() == 127 && currentPlanTime.getRepeat() == 1) {
			str = mContext.getString(R.string.plan_daily);
		}else {
			// Bit j of the weekday mask selects a day: bit 0 maps to week_7 and bits 1 to 6 map to
			// week_1 to week_6. For example, weekday 5 (binary 101) appends week_7 then week_2
			// with no separator.
			for (int j = 0; j < 7; j++) {
				if (1==((currentPlanTime.getWeekday() >> j) & 1 )) {
					switch (j) {
					case 0:
						str += mContext.getString(R.string.week_7);
						break;
					case 1:
						str += mContext.getString(R.string.week_1);
						break;
					case 2:
						str += mContext.getString(R.string.week_2);
						break;
					case 3:
						str += mContext.getString(R.string.week_3);
						break;
					case 4:
						str += mContext.getString(R.string.week_4);
						break;
					case 5:
						str += mContext.getString(R.string.week_5);
						break;
					case 6:
						str += mContext.getString(R.string.week_6);
						break;
					default:
						break;
					}
				}
			}
		}
		holder.list_item_tv_repeat.setText(str);

			// day_time is split by 60 into hours and minutes, e.g. 545 shows as 09:05.
			int dayTime = currentPlanTime.getDay_time();
			int hour = dayTime/60;//算出小时
			int minute= dayTime%60;//算出分钟
		holder.list_item_tv_time.setText(String.format("%02d:%02d", hour,minute));
		return convertView;

	}

	/**
	 * Stores the flag as 1 or 0 in the list entry and re-serializes all of mList, so the file
	 * holds the whole list, not just the changed plan.
	 */
	private void saveDataToCache(int position,boolean isEnable){
		Log.i(TAG, "ActivityPlan;;saveDataToCache: position" + position + " isEnable   " + isEnable);
			mList.get(position).setEnable(isEnable?1:0);
			SerializUtil.serializ(mList,mContext,"planTimeFile");
	}
	private void modifyPlan(PlanTime currentPlanTime){
		// Reads the isChecked field instead of a parameter, so it must run right after the click
		// handler sets that field to the new state.
		boolean isCheck = isChecked;
		Log.i(TAG, "modifyPlan: ActivityPlan    "+ isCheck);
		boolean isRepeat = currentPlanTime.getRepeat() == 1;
		// Arguments go positionally to native command 3018 in this order: device id, order id,
		// enabled, repeat, day time, weekday mask.
		List<String> mListParams = NativeCallerImpl.getInstance().getListParams(); 
		mListParams.add("" + AppCache.did);
		mListParams.add("" + currentPlanTime.getOrderid());
		mListParams.add("" + isCheck);
		mListParams.add("" + isRepeat);
		mListParams.add("" + currentPlanTime.getDay_time());
		mListParams.add("" + currentPlanTime.getWeekday());
		NativeCallerImpl.getInstance().invokeNative(mContext, 3018, mListParams);
	}
	/**
	 * Replaces the contents without notifying; the caller must call notifyDataSetChanged for the
	 * rows to refresh.
	 */
	public void changeData(ArrayList<PlanTime> list) {
		mList.clear();
		mList.addAll(list);
		Log.d(TAG, "changeData mList = " + mList);
	}
	public void removeItem(){	
		// Deletes the plan held in currentPlanTime on the native side, then removes it from mList,
		// re-serializes and refreshes the list.
		NativeCaller.UserDeletedeviceOrderRecord(AppCache.did, currentPlanTime.getOrderid());		
		mList.remove(currentPlanTime);		
		SerializUtil.serializ(mList,mContext,"planTimeFile");
		notifyDataSetChanged();
		// With plans left, the first enabled one sets "firstPlan" and returns, otherwise it is
		// cleared; with none left, mContext is cast to ActivityPlan to show the no-plan state, so
		// the adapter needs that context type.
		if (!mList.isEmpty()){
			for (int i = 0; i <mList.size() ; i++) {
				if (mList.get(i).getEnable()==1){
					int time = mList.get(i).getDay_time();
					SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "firstPlan",String.format("%02d:%02d", time /60,time % 60) );
					return;
				}
			}
			SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "firstPlan", "");
		}else {
			((ActivityPlan)mContext).noPlan();
			SharedPreferenceUtil.saveToCache(mContext, "cleanRobot", "firstPlan", "");
		}

	}
	/**
	 * Row views are kept in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView list_item_tv_repeat;
		TextView list_item_tv_time;
		ImageView list_switchButton;
		RelativeLayout plan_list_item;
	}
}
