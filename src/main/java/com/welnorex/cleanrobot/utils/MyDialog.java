/*
 * Wraps one reusable Dialog with the dialog_my layout. createDialog builds it once and refills the
 * title, message, Cancel visibility and cancelability on each call. The setters change text,
 * colour and buttons, and show and dismiss drive the dialog. The setters read views that only
 * createDialog assigns, so createDialog must be called before them.
 */
package com.welnorex.cleanrobot.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;

/**
 * Confirm dialog with a title, a message, OK and Cancel. It is built on the first createDialog
 * and reused by later ones. The buttons' listeners close it themselves.
 */
public class MyDialog {
    private Context mContext;
    private Dialog mDialog;
    private TextView mTitle;
    private TextView mMsg;
    private Button mOk;
    private Button mCancel;

    public MyDialog(Context context) {
        mContext = context;
    }

    /**
     * cancelable: whether the back key and a touch outside close the dialog. Cancel is shown
     * again on every call.
     */
    public void createDialog(String title, String msg, boolean cancelable) {
        // The dialog is built only once, so listeners from earlier setOk or setCancle calls stay
        // on the buttons until replaced.
        if (mDialog == null) {
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_my);
            mTitle = mDialog.findViewById(R.id.my_dialog_title);
            mMsg = mDialog.findViewById(R.id.my_dialog_tv_msg);
            mOk = mDialog.findViewById(R.id.my_dialog_btn_ok);
            mCancel = mDialog.findViewById(R.id.my_dialog_btn_cancel);
        }
        mTitle.setText(title);
        mMsg.setText(msg);
        // Undoes a setCancleGone from an earlier use of the same dialog.
        mCancel.setVisibility(View.VISIBLE);
        // Also undoes an earlier setDialogCancle, so each createDialog call sets cancelability
        // afresh.
        mDialog.setCancelable(cancelable);
    }

    /**
     * Like the other setters, call only after createDialog.
     */
    public void setMsgColor(int color) {
        mMsg.setTextColor(color);
    }

    public void setOk(String text, View.OnClickListener onClickListener) {
        mOk.setText(text);
        mOk.setOnClickListener(onClickListener);
    }

    public void setCancle(String text, View.OnClickListener onClickListener) {
        mCancel.setText(text);
        mCancel.setOnClickListener(onClickListener);
    }

    public void setCancleGone() {
        mCancel.setVisibility(View.GONE);
    }

    /**
     * Only the buttons close the dialog from now on: not the back key, not a touch outside.
     */
    public void setDialogCancle() {
        mDialog.setCancelable(false);
    }

    /**
     * Does nothing before createDialog.
     */
    public void show() {
        // The null guard keeps show and dismiss harmless when createDialog was never called.
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
