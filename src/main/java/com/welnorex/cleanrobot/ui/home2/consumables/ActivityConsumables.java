/*
 * Shows a list of four consumable parts and how long each has been used. initViews builds the rows
 * in a fixed order from local resources and hands them to an adapter. Each onResume shows a
 * loading dialog and asks the device for usage times through NativeCaller. The reply arrives in
 * NetJsonMessage, which copies four times into the rows by position and refreshes the adapter on
 * the UI thread. Tapping a row opens the detail screen with that row's ConsumablesInfo as an
 * intent extra.
 */
package com.welnorex.cleanrobot.ui.home2.consumables;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.ConsumablesInfo;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.ui.home2.adapter.ConsumablesListAdapter;
import com.welnorex.cleanrobot.utils.AppCache;

import java.util.ArrayList;

/**
 * THE CONSUMABLES ACTIVITY
 * */
public class ActivityConsumables extends BaseActivity {
	
	private static final String TAG = "ActivityConsumables";
	
	private ImageView mBack;
	private ListView mListView;
	/**
	 * Built once in initData. Its order (main brush, side brush, filter, mop) is the order
	 * NetJsonMessage relies on when it copies usage times by index.
	 */
	private ArrayList<ConsumablesInfo> mConsumablesList;
	private ConsumablesListAdapter mConsumablesListAdapter;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_consumables);
		//title
		setTitleName(R.string.setting_consumables);
		
		mBack = findViewById(R.id.title_back);
		//content view
		mListView = findViewById(R.id.consumables_list_view);
		initData();
	}
	
	@Override
	protected void onResume() {
		// The times are requested on every resume, not only at creation, so returning from the
		// detail screen after a reset re-reads them from the device.
		super.onResume();
		getConsumablesParams();
	}

	@Override
	protected void setListeners() {
		//title back
		mBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void NetJsonMessage(int msgid, String message) {
		super.NetJsonMessage(msgid, message);
		// rsp is read after the base handler has run; with no parsed response there is nothing to
		// update.
		if (rsp == null) {
			return;
		}
		
		switch (msgid) {
		case 3516:
			dismissLoadingDialog();
			// A non-zero result leaves the rows as they were; the loading dialog is already closed
			// by this point.
			if (rsp.getResult() != 0) {
				return;
			}
			try {
				JsonObject object = rsp.getInfo();
				// Index i must match the row order built in initData: 0 main brush, 1 side brush,
				// 2 filter, and 3 dishcloth going to the mop row.
				int[] usageTimes = new int[4];
				usageTimes[0] = object.get("main_brush_time")
						.getAsInt();
				usageTimes[1] = object.get("side_brush_time")
						.getAsInt();
				usageTimes[2] = object.get("filter_time")
						.getAsInt();
				usageTimes[3] = object.get("dishcloth_time")
						.getAsInt();
				
				//set usage time
				for (int i = 0; i < usageTimes.length; i++) {
					// Guards against a list shorter than the four times, so a mismatch skips rows
					// instead of throwing.
					if (i < mConsumablesList.size()) {
						LogUtils.i(TAG, "setUsageTime " + i + " time : " + usageTimes[i]);
						mConsumablesList.get(i).setUsageTime(usageTimes[i]);						
					}
				}
			} catch (Exception e) {
				// A missing key or a non-numeric value lands here. Times set before the failure
				// are kept, and the adapter is still refreshed below.
				LogUtils.e(TAG, "syncDeviceList Exception :", e);
			}
			
			// The reply may arrive off the main thread, and adapter updates must run on it.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mConsumablesListAdapter.notifyDataSetChanged();
				}
			});
			break;

		default:
			break;
		}
	}
	
	/**
	 * INIT DATA
	 * */
	private void initData() {
		// The parallel arrays below are all read with the same index i, so each needs one entry
		// per row, in the same order.
		int[] resIdArray = new int[]{
				R.drawable.consumables_main_brush,
				R.drawable.consumables_side_brush,
				R.drawable.consumables_filter,
				R.drawable.consumables_mop};
		int[] typeArray = new int[]{
				1, 2, 3, 4
		};
		int[] totalTime = new int[]{
				300, 200, 150, 100
		};
		String[] nameArray = new String[]{
			getString(R.string.consumables_main_brush),
			getString(R.string.consumables_side_brush),
			getString(R.string.consumables_filter),
			getString(R.string.consumables_mop)};
		String[] descriptionArray = new String[]{
			getString(R.string.consumables_main_brush_description),
			getString(R.string.consumables_side_brush_description),
			getString(R.string.consumables_filter_description),
			getString(R.string.consumables_mop_description)};
		// Only the filter row has a note; the empty strings make the detail screen hide its note
		// view.
		String[] noteArray = new String[]{
			"", "",
			getString(R.string.consumables_filter_note),
			""};
		mConsumablesList = new ArrayList<ConsumablesInfo>();
		for (int i = 0; i < nameArray.length; i++) {
			ConsumablesInfo consumablesInfo = new ConsumablesInfo();
			consumablesInfo.setType(typeArray[i]);
			consumablesInfo.setName(nameArray[i]);
			consumablesInfo.setResId(resIdArray[i]);
			consumablesInfo.setTotalTime(totalTime[i]);
			consumablesInfo.setDescription(descriptionArray[i]);
			consumablesInfo.setNote(noteArray[i]);
			mConsumablesList.add(consumablesInfo);
		}//end of for
		mConsumablesListAdapter = new ConsumablesListAdapter(this, mConsumablesList);
		mListView.setAdapter(mConsumablesListAdapter);
		//set listener
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mConsumablesList directly, which works because the adapter
				// shows that same list with no extra rows.
				ConsumablesInfo consumablesInfo = mConsumablesList.get(position);
				Intent intent = new Intent(ActivityConsumables.this, 
						ActivityConsumablesDetail.class);
				intent.putExtra("ConsumablesInfo", consumablesInfo);
				startActivity(intent);
			}
			
		});
	}//end of func
	
	/**
	 * GET CONSUMABLES PARAMS
	 * */
	private void getConsumablesParams() {
		// The loading dialog is dismissed when the reply is handled in NetJsonMessage.
		showTimeOutLoadingDialog();
		NativeCaller.DeviceGetConsumablesParams(AppCache.did);
	}
}
