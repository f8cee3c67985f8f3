/*
 * Shows short toasts; an instance reuses one Toast and swaps its text so rapid calls replace the
 * visible message, while the static show makes a new toast each time.
 */
package com.welnorex.cleanrobot.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private Context mContext;
    private Toast mToast, mToast2;

    public ToastUtil(Context context) {
        mContext = context;
    }

    public void showToast(int res) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, mContext.getResources().getString(res), Toast.LENGTH_SHORT);
        } else {
            mToast.setText(mContext.getResources().getString(res));
        }

        mToast.show();
    }

		/**
		 * Same as showToast, sharing the same reused Toast.
		 */
		public void show(int res) {
			if (mToast == null) {
				mToast = Toast.makeText(mContext, mContext.getResources().getString(res), Toast.LENGTH_SHORT);
			} else {
				mToast.setText(mContext.getResources().getString(res));
			}
	
			mToast.show();
		}

    public static void show(Context context, String res) {
            Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only drops the references without cancelling any toast on screen; the next call creates a
     * fresh Toast.
     */
    public void myToastClear() {
        if (mToast != null) {
            mToast = null;
        }
        if (mToast2 != null) {
            mToast2 = null;
        }
    }

}
