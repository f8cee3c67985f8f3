/*
 * Runs a countdown on a TextView used as a code-request button: each tick disables it, shows the
 * seconds left and grays its background, and onFinish restores the label, clickability and blue
 * background. Counting begins only when the inherited start() is called.
 */
package com.welnorex.cleanrobot.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;

/**
 * 自定义倒计时类
 */
public class TimeCountUtil extends CountDownTimer {
	private Context mContext;
	private TextView mButton;
	public TimeCountUtil(TextView button, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		this.mButton = button;
		this.mContext = button != null ? button.getContext() : null;
	}
	public TimeCountUtil(Context context, TextView button, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		this.mButton = button;
		this.mContext = context;
	}

	@Override
	public void onFinish() {
		// 计时完毕时触发
		mButton.setText(R.string.get_code);
		mButton.setClickable(true);
		mButton.setBackgroundColor(mContext.getResources().getColor(R.color.color_text_blue));
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// 计时过程中显示
		mButton.setClickable(false);
		// Integer division drops the fraction, so 59,400 ms left shows as "59s" followed by the
		// get_code_again string.
		mButton.setText(
				millisUntilFinished / 1000 + "s" + mContext.getResources().getString(R.string.get_code_again));
		mButton.setBackgroundColor(mContext.getResources().getColor(R.color.color_text_shadow));
		
	}

}
