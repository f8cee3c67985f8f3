/*
 * Shows the cleaning history grouped by month and by day, with overall totals, and lets the user
 * delete old records. initViews first draws whatever was cached from the last good reply, then
 * asks the device for fresh data. Each reply goes through parseInfo, which builds month title rows
 * and day rows; updateView then refills the adapter's list on the UI thread. The delete dialog
 * sends a time range to the device and, on success, requests the history again. Tapping a day row
 * opens ActivityHistoryDetail with that day's entries, and an OK result from it also triggers a
 * refresh.
 */
package com.welnorex.cleanrobot.ui.home2.history;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.HistoryInfo;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.home2.adapter.RecordListAdapter;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SerializUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityHistory extends BaseActivity {

	private static final String TAG = "ActivityHistory";
	
	/**
	 * Identifies the detail screen in onActivityResult; only an OK result for this code reloads
	 * the history.
	 */
	private static final int REQUEST_CODE = 1;
	
	/**
	 * This is the list handed to the adapter. It is cleared and refilled in place, never replaced,
	 * and it mixes title rows (flag 1) with day rows (flag 0).
	 */
	private List<HistoryInfo> mInfoList ;
	private RecordListAdapter mRecordListAdapter;
	/**
	 * Filled once, when the delete dialog is first built, with the three range buttons in this
	 * order: three days, one month, all. The delete handler uses the index to pick the range.
	 */
	private ArrayList<RadioButton> mCheckBoxList;
	
	//content view
	private RelativeLayout mHistoryLayout;
	private ImageView mDeleteImage;
	private TextView mAreaTotalText;
	private TextView mTimeTotalText;
	
	private RelativeLayout mNoneLayout;
	
	//list view
	private ListView mListView;
	
	//title	
	private ImageView mTitleBackgroundImage;
	
	//dialog
	private Dialog mHistoryDeleteDialog;
		
	
	
	/**
	 * Sums over every parsed entry. They are reset at the start of each parseInfo and shown by
	 * setHasHistory.
	 */
	private int mTimeTotal;
	private int mAreaTotal;
	

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_history2);
		setTitleName(R.string.history_title);
		
		mTitleBackgroundImage = findViewById(R.id.history_title_background_image);		
		mHistoryLayout = findViewById(R.id.history_layout);
		mNoneLayout = findViewById(R.id.history_none_layout);		
		mDeleteImage = findViewById(R.id.history_delete_image);
		mAreaTotalText = findViewById(R.id.history_area_text);
		mTimeTotalText = findViewById(R.id.history_time_text);
		
		mListView = findViewById(R.id.history_list_view);
		
		mInfoList = new ArrayList<HistoryInfo>();
		mCheckBoxList = new ArrayList<RadioButton>();
		mRecordListAdapter = new RecordListAdapter(this, mInfoList);
		mListView.setAdapter(mRecordListAdapter);
		
		//show cached data first, then request fresh data
		initDataFromCache();
		
		getHistoryInfo();
	}

	@Override
	protected void setListeners() {
		mDeleteImage.setOnClickListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= mInfoList.size()) {
					return;
				}
				
				HistoryInfo historyInfo = mInfoList.get(position);
				// Month title rows carry no entries, so only day rows open the detail screen.
				if (historyInfo.getFlag() == 1) {
					return;
				}
				Intent intent = new Intent(ActivityHistory.this, 
						ActivityHistoryDetail.class);
				// The day row's list holds every entry that parseInfo merged into that day.
				intent.putParcelableArrayListExtra("InfoList", 
						historyInfo.getInfoList());
				startActivityForResult(intent, REQUEST_CODE);
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//history delete
		case R.id.history_delete_image:
			showHistoryDeleteDialog();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void NetMessage(int msgid, int helpid, String message, byte[] matrix,
			int length) {
		super.NetMessage(msgid, helpid, message, matrix, length);
		if (rsp == null) {
			return;
		}
		
		switch (msgid) {
		case 3005:
			// Only a zero result updates the screen and the cache; otherwise the current rows
			// stay.
			if (rsp.getResult() == 0) {
				try {
					// The cache is written after parsing, so it holds the same JSON just shown,
					// and initDataFromCache can replay it on the next visit.
					JsonObject jsonObject = rsp.getInfo();
					//解析数据
					parseInfo(jsonObject);
					//存储缓存数据
					SerializUtil.serializ(jsonObject.toString(), 
							this, "historyMap");
				} catch (Exception e) {
					// Failures are only logged, and the screen keeps whatever it last showed.
					LogUtils.e(TAG, "clean info Exception : ", e);
				}
			}
			break;
			
		case 3006:
			if (rsp.getResult() == 0) {
				// A successful delete is followed by a fresh history request, so the list matches
				// what the device still holds.
				getHistoryInfo();
			} else {
				// The toast is shown from the UI thread because the reply may arrive on another
				// thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						//show toast
						RobotToast.getInsance().show(getString(R.string.delete_failed));
					}
				});
			}
			break;

		default:
			break;
		}
	}	
	
	/**
	 * GET HISTORY INFO 
	 * */
	private void getHistoryInfo() {
		// No parameters are sent; the reply comes back through NetMessage under the same id, 3005.
		NativeCallerImpl.getInstance().invokeNative(this, 3005, null);
	}//end of func
	
	
	/**
	 * INIT DATA FROM CACHE
	 * */
	private void initDataFromCache() {
		LogUtils.i(TAG, "initDataFromCache");
		JsonObject jsonObject = null;
		try {
			// If nothing usable was cached, this step throws and the exception is only logged. The
			// screen then waits for the device reply.
			String infoString = (String) SerializUtil.derializObject(this, "historyMap");
			jsonObject = new JsonParser().parse(infoString).getAsJsonObject();
			parseInfo(jsonObject);
		} catch (Exception e) {
			LogUtils.e(TAG, "initDataFromCache Exception : ", e);
		}
	}//end of func
	
	/**
	 * PARSE INFO
	 * */
	private void parseInfo(JsonObject info) {
		if (info == null) {
			LogUtils.e(TAG, "parseInfo info is null !");
			return;
		}
		// Entries are collected first and grouped afterwards. The grouping assumes that all
		// entries of one day sit next to each other in the array.
		List<HistoryInfo> list = new ArrayList<HistoryInfo>();
		// Totals restart on every parse, so a refresh after the cached pass does not add onto the
		// cached figures.
		mTimeTotal = 0;
		mAreaTotal = 0;
		//解析数据
		try {
			JsonArray jsonArray = info.getAsJsonArray("cleantask");
			// Both formats use the default time zone and locale. The month string labels title
			// rows, and the day string keys day rows.
			SimpleDateFormat titleDateFormat = new SimpleDateFormat("yyyy-MM");
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
			// One Date object is reused and reset for each entry.
			Date date = new Date();
			for (JsonElement je : jsonArray) {
				JsonObject jo = je.getAsJsonObject();
				HistoryInfo historyInfo = new Gson().fromJson(jo, 
						HistoryInfo.class);
				// beginTime is in seconds. Multiplying by 1000L makes the product a long in
				// milliseconds, which avoids int overflow.
				date.setTime(historyInfo.getBeginTime() * 1000L);
				String titleTime = titleDateFormat.format(date);
				String dataTime = dateFormat.format(date);
				historyInfo.setTitleTime(titleTime);
				historyInfo.setDataTime(dataTime);
				list.add(historyInfo);				
				mAreaTotal += historyInfo.getTotalArea();
				mTimeTotal += historyInfo.getCleanRate();
			}
		} catch (Exception e) {
			// If an entry fails to parse, the loop stops. Entries already added are still grouped
			// and shown, and the totals cover only them.
			LogUtils.e(TAG, "query device clean info Exception : ", e);
		}
		
		//分组数据
		List<HistoryInfo> resultList = new ArrayList<HistoryInfo>();
		String titleTime = "";
		String dataTime = "";
		for (HistoryInfo historyInfo : list) {
			LogUtils.i(TAG, "parseInfo -> historyInfo : " + historyInfo);
			// A change in the month string starts a title row. Only neighbouring entries are
			// compared, so a month that reappears later in the list gets a second title row.
			if (!TextUtils.equals(titleTime, historyInfo.getTitleTime())) {
				titleTime = historyInfo.getTitleTime();
				HistoryInfo historyInfoTitle = new HistoryInfo();
				historyInfoTitle.setTitleTime(titleTime);
				historyInfoTitle.setFlag(1);
				resultList.add(historyInfoTitle);
				// A new month starts a new day row, even on the same day of another year.
				dataTime = "";
			}
			
			// Example: three entries, two on one day with areas 100 and 250 and one on another day
			// of the same month, give a title row, a day row with two entries and area 350, and a
			// second day row with one entry.
			if (!TextUtils.equals(dataTime, historyInfo.getDataTime())) {
				dataTime = historyInfo.getDataTime();
				HistoryInfo hfDataTime = new HistoryInfo();
				ArrayList<HistoryInfo> infoList = new ArrayList<HistoryInfo>();
				infoList.add(historyInfo);
				hfDataTime.setInfoList(infoList);
				hfDataTime.setTotalArea(hfDataTime.getTotalArea() 
						+ historyInfo.getTotalArea());
				hfDataTime.setCleanRate(hfDataTime.getCleanRate() 
						+ historyInfo.getCleanRate());
				hfDataTime.setDataTime(dataTime);
				// Flag 0 marks a day row that the click handler opens; title rows use flag 1.
				hfDataTime.setFlag(0);
				resultList.add(hfDataTime);
			} else {
				// The last row here is always the current day row. A title row is only added
				// together with a reset dataTime, and that forces the branch above for the next
				// entry.
				HistoryInfo hfDataTime = resultList.get(resultList.size() - 1);
				hfDataTime.getInfoList().add(historyInfo);
				hfDataTime.setTotalArea(hfDataTime.getTotalArea() 
						+ historyInfo.getTotalArea());
				hfDataTime.setCleanRate(hfDataTime.getCleanRate() 
						+ historyInfo.getCleanRate());
			}
		}//end of for
		
		//update view
		updateView(resultList);		
	}//end of func
	
	
	/**
	 * UPDATE VIEW
	 * */
	private void updateView(final List<HistoryInfo> resultList) {
		runOnUiThread(new Runnable() {
					
			@Override
			public void run() {
				// resultList is built on the calling thread and only copied into the adapter's
				// list here, so the adapter never sees a half-built list.
				mInfoList.clear();
				mInfoList.addAll(resultList);
				// An empty reply, or a failed parse that found no entries, switches to the
				// empty-state layout.
				if (mInfoList == null || mInfoList.size() <= 0) {
					setNoneHistory();
				} else {
					setHasHistory();
				}
			}
		});
	}//end of func
	
	/**
	 * SET HAS HISTORY
	 * */
	private void setHasHistory() {
		LogUtils.i(TAG, "setHasHistory");
		//title
		mTitleBackgroundImage.setVisibility(View.VISIBLE);
		//content
		mHistoryLayout.setVisibility(View.VISIBLE);
		//none
		mNoneLayout.setVisibility(View.GONE);
		//delete
		mDeleteImage.setVisibility(View.VISIBLE);
		mTimeTotalText.setText(String.valueOf(mTimeTotal));
		// Integer division drops the remainder, so a total of 1250 shows as 12.
		mAreaTotalText.setText(String.valueOf(mAreaTotal / 100));
		
		mRecordListAdapter.notifyDataSetChanged();		
	}//end of func
	
	/**
	 * SET NONE HISTORY
	 * */
	private void setNoneHistory() {
		LogUtils.i(TAG, "setNoneHistory");
		//title
		mTitleBackgroundImage.setVisibility(View.GONE);
		//content
		mHistoryLayout.setVisibility(View.GONE);
		//none
		mNoneLayout.setVisibility(View.VISIBLE);	
		//delete
		mDeleteImage.setVisibility(View.GONE);
	}//end of func
	
	
	
	/**
	 * REMOVE ITEM BY DELETE OPERATION
	 * @param startTime -> milliseconds, sent as seconds
	 * @param endTime -> milliseconds, sent as seconds
	 * */
	public void removeItem(long startTime, long endTime) {
		ArrayList<String> params = NativeCallerImpl.getInstance().getListParams();
		params.add("Time");
		// Milliseconds are divided down to seconds and cast to int before being sent as text; for
		// example, 90500 becomes 90.
		params.add(((int) (startTime / 1000)) + "");
		params.add(((int) (endTime / 1000)) + "");
		// The reply arrives in NetMessage under 3006.
		NativeCallerImpl.getInstance().invokeNative(this, 3006, params);
	}//end of func
	
	
	
	/**
	 * SHOW HISTORY DELETE DIALOG
	 * */
	private void showHistoryDeleteDialog() {
		// The dialog and its button list are built only once. Later calls just show it again,
		// keeping the previous radio selection.
		if (mHistoryDeleteDialog == null) {
			mHistoryDeleteDialog = new Dialog(this);
			mHistoryDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mHistoryDeleteDialog.setContentView(R.layout.dialog_history_delete2);
			mHistoryDeleteDialog.setCanceledOnTouchOutside(false);
			
			LinearLayout deleteLayout = (LinearLayout)mHistoryDeleteDialog
					.findViewById(R.id.dialog_history_delete_layout);
			Button positiveButton = (Button) mHistoryDeleteDialog
					.findViewById(R.id.dialog_positive_button);
			Button negativeButton = (Button) mHistoryDeleteDialog
					.findViewById(R.id.dialog_negative_button);
			RadioButton threeDays = (RadioButton) mHistoryDeleteDialog
					.findViewById(R.id.dialog_checkbox_del_days);
			RadioButton oneMonth = (RadioButton) mHistoryDeleteDialog
					.findViewById(R.id.dialog_checkbox_del_month);
			RadioButton all = (RadioButton) mHistoryDeleteDialog
					.findViewById(R.id.dialog_checkbox_del_all);
			//set params
			int width = getResources().getDimensionPixelOffset(
					R.dimen.dialog_width);
			android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
					(width, FrameLayout.LayoutParams.WRAP_CONTENT);
			deleteLayout.setLayoutParams(params);
			//add radio button to list
			mCheckBoxList.add(threeDays);
			mCheckBoxList.add(oneMonth);
			mCheckBoxList.add(all);
			
			//set listener -- delete the history records of the selected range
			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//履行删除操作
					for (int i = 0; i < 3; i++) {
						// The first checked button decides the range. If none is checked, no
						// request is sent, but the dialog still closes.
						if (mCheckBoxList.get(i).isChecked()) {
							//执行相应的删除操作
							if (i == 0) {
								// The range runs from time 0 up to now minus three days, so
								// records older than three days are removed. Calendar rolls the
								// month and year over as needed.
								long endTime;
								//older than 3 days
								int day = -3;
								Calendar c = Calendar.getInstance();
								c.setTime(new Date());
								c.add(Calendar.DAY_OF_MONTH, day);
								Date d = c.getTime();
								endTime = d.getTime();

								removeItem(0L, endTime);

							} else if (i == 1) {
								long endTime;

								// Same as the three-day case, with 30 days rather than a calendar
								// month.
								int day = -30;
								Calendar c = Calendar.getInstance();
								c.setTime(new Date());
								c.add(Calendar.DAY_OF_MONTH, day);
								Date d = c.getTime();
								endTime = d.getTime();
								removeItem(0L, endTime);
							} else if (i == 2) {
								// Ending at the current time covers every record.
								long nowTime = System.currentTimeMillis();

								removeItem(0L, nowTime);
							}

							break;
						}
					}

					if (null != mHistoryDeleteDialog) {
						mHistoryDeleteDialog.dismiss();
					}
				}

			});
			
			//set listener --cancel operation
			negativeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (null != mHistoryDeleteDialog) {
						mHistoryDeleteDialog.dismiss();
					}
				}
			});
		}
		mHistoryDeleteDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the detail screen's OK result reloads the history; other results keep the list as
		// it is.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			getHistoryInfo();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before the activity is destroyed avoids a leaked window. Clearing the field
		// means any later call builds a fresh dialog.
		if (mHistoryDeleteDialog != null) {
			mHistoryDeleteDialog.dismiss();
			mHistoryDeleteDialog = null;
		}
		super.onDestroy();
	}
}
