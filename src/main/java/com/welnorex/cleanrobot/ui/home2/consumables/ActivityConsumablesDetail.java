/*
 * Shows one consumable, passed in as an intent extra, and lets the user reset its usage. initViews
 * fills the image, description, optional note and usage text from that object, and finishes at
 * once if the extra is missing. Reset goes through a confirmation dialog that sends the
 * consumable's type to the device. A successful reply zeroes the local usage, sets the percentage
 * to 100 and redraws. The buy button only shows a toast.
 */
package com.welnorex.cleanrobot.ui.home2.consumables;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.ConsumablesInfo;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.views.ImageToast;
import com.welnorex.cleanrobot.utils.RobotDialog2;

public class ActivityConsumablesDetail extends BaseActivity{
	
	private static final String TAG = "ActivityConsumablesDetail";
	private ImageView mImageView;
	private TextView mWorkedText;
	private TextView mRemainingText;
	private TextView mDescriptionText;
	private TextView mNoteText;
	private Button mBuyNowButton;
	private Button mResetButton;
	
	private String mTitleName;
	
	private ConsumablesInfo mConsumablesInfo;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_consumables_detail);
		//title
		setTitleName(R.string.setting_consumables);
		
		//content view
		mImageView = findViewById(R.id.consumables_detail_image);
		mWorkedText = findViewById(R.id.consumables_worked_text);
		mRemainingText = findViewById(R.id.consumables_remaining_text);
		mDescriptionText = findViewById(R.id.consumables_description_text);
		mNoteText = findViewById(R.id.consumables_note_text);
		mBuyNowButton = findViewById(R.id.consumables_buy_now_button);
		mResetButton = findViewById(R.id.consumables_reset_button);
		
		//get intent and init data
		Intent intent = this.getIntent();
		if (intent == null) {
			finish();
			return;
		}
		// The key must match the one ActivityConsumables writes. A null intent or a missing extra
		// closes the screen before any view is filled.
		mConsumablesInfo = (ConsumablesInfo) intent.getSerializableExtra("ConsumablesInfo");
		if (mConsumablesInfo == null) {
			finish();
			return;
		}
		mTitleName = mConsumablesInfo.getName();
		setTitleName(mTitleName);
		// The reset label is the consumable's name, a space, then the localized reset string, so
		// each row gets its own button text.
		mResetButton.setText(mTitleName + " " + getString(R.string.consumables_reset));
		mImageView.setImageResource(mConsumablesInfo.getResId());
		mDescriptionText.setText(mConsumablesInfo.getDescription());
		String note = mConsumablesInfo.getNote();
		// TextUtils.isEmpty treats null and an empty note alike, so rows built with an empty note
		// hide the view entirely.
		if (TextUtils.isEmpty(note)) {
			mNoteText.setVisibility(View.GONE);
		} else {
			mNoteText.setVisibility(View.VISIBLE);
			mNoteText.setText(note);
		}
		//update text view
		updateView();
	}
	
	/**
	 * UPDATE VIEW
	 * */
	private void updateView() {
		//update worked
		mWorkedText.setText(mConsumablesInfo.getUsageTime() + "h");
		// Called from initViews and again after a successful reset. It shows whatever usage and
		// percentage the object holds, without asking the device.
		mRemainingText.setText(mConsumablesInfo.getPercentage() + "%");
	}

	@Override
	protected void setListeners() {
		mBuyNowButton.setOnClickListener(this);
		mResetButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.consumables_reset_button:
			//ask for confirmation before resetting the usage time
			showResetDialog();
			break;
		case R.id.consumables_buy_now_button:
			Toast.makeText(this, getString(R.string.consumables_coming_soon), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void NetJsonMessage(int msgid, String message) {
		super.NetJsonMessage(msgid, message);
		if (rsp == null) {
			return;
		}
		
		switch (msgid) {
		case 3517:
			dismissLoadingDialog();
			// On failure the stored values stay unchanged; only a zero result resets the local
			// copy.
			if (rsp.getResult() != 0) {
				return;
			}
			// Only this screen's object changes. The list screen learns of the reset because it
			// requests fresh times when it resumes.
			mConsumablesInfo.setUsageTime(0);
			mConsumablesInfo.setPercentage(100);
			// The toast and the text updates touch widgets, so they run on the UI thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					//show toast
					ImageToast toast = new ImageToast(ActivityConsumablesDetail.this);
					toast.show();
					updateView();
				}
			});
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * SHOW RESET DIALOG
	 * */
	private void showResetDialog() {
		RobotDialog2 dialog = new RobotDialog2(this).builder();
		dialog.setTitle(getString(R.string.notice))
				.setMessage(getString(R.string.consumables_reset_title, mTitleName)
					+ "\n" + getString(R.string.consumables_reset_summery, mTitleName))
				.setMessageGraityCenter()
				.setPositiveButton(getString(R.string.ensure), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//send cmd
						showTimeOutLoadingDialog();
						// The device is told which part to reset by its type, 1 to 4 as set in
						// ActivityConsumables. The loading dialog closes in NetJsonMessage.
						NativeCaller.DeviceResetConsumables(mConsumablesInfo.getType());
					}
				}).setNegativeButton(getString(R.string.cancel), null)
				.show();
	}//end of func
}
