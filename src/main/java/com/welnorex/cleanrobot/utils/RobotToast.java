/*
 * Shows short toasts through a lazily created shared instance, cancelling the previous toast
 * before each new one and suppressing one immediate repeat of the same text.
 */
package com.welnorex.cleanrobot.utils;

import android.widget.Toast;

import com.welnorex.cleanrobot.application.RobotApplication;

public class RobotToast {

	private RobotToast(){}
	
	private String mTempStr = "";
	
	private long lastPressTimer = 0, Timer = 0;
	
	private Toast toast = null;
	
	public static RobotToast mRobotToast;
	
	public static RobotToast getInsance(){
		if (mRobotToast == null) {
			mRobotToast = new RobotToast();
		}
		return mRobotToast;
	}
	
	@SuppressWarnings("deprecation")
	public void show(String desc){
		if (toast == null) {
			mTempStr = desc;
			lastPressTimer = System.currentTimeMillis();
			toast = Toast.makeText(RobotApplication.getInstance().getContext(), desc, Toast.LENGTH_SHORT);
		}else {
			Timer = System.currentTimeMillis();
			// the same text again within 500 ms is not shown
			if (mTempStr.equals(desc) && (Timer - lastPressTimer) < 500) {
				mTempStr = "";
				lastPressTimer = System.currentTimeMillis();
				return;
			}else {
				toast.cancel();
				toast = Toast.makeText(RobotApplication.getInstance().getContext(), desc, Toast.LENGTH_SHORT);
				mTempStr = desc;
				lastPressTimer = System.currentTimeMillis();
			}
		}
		toast.show();
	}
}
