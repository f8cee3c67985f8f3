/*
 * Wraps one Android Dialog that shows a message, an optional image and a single confirm button.
 * createDialog must run first, since it builds the dialog and looks up the views. setMsgColor,
 * setOk and setImageShow use those views directly, so calling them earlier throws
 * NullPointerException. show and dismiss simply do nothing until then.
 */
package com.welnorex.cleanrobot.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;

public class DialogSetOK {

    public TextView dialog_set_tv_msg ;

    public ImageView dialog_iv_img ;

    private Context mContext ;
    private Button btn_ok ;
    private Dialog showDialog = null ;//用户显示dialog

    public DialogSetOK(Context context) {
      mContext = context ;
    }

    /**
     * 初始换提示confirm
     */
    public void createDialog(String msg) {
        // Built only on the first call; later calls reuse the same dialog and views and just
        // replace the message.
        if (null == showDialog) {
            showDialog = new Dialog(mContext);
            showDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            showDialog.setContentView(R.layout.dialog_reset_psw);
            showDialog.setCanceledOnTouchOutside(false);

            btn_ok = showDialog.findViewById(R.id.dialog_btn_confirm);
            dialog_iv_img = showDialog.findViewById(R.id.dialog_iv_img);

            dialog_set_tv_msg = showDialog.findViewById(R.id.dialog_set_tv_msg);

        }
        dialog_set_tv_msg.setText(msg);
    }

    public void setMsgColor(int color) {
        dialog_set_tv_msg.setTextColor(color);
    }

    /**
     * Clicking runs only this listener; nothing here dismisses the dialog, and a second call
     * replaces the earlier listener.
     */
    public void setOk(String msg , View.OnClickListener onClickListener) {
        btn_ok.setText(msg);
        btn_ok.setOnClickListener(onClickListener);
    }

    /**
     * GONE collapses the image's space in the layout rather than leaving a blank area.
     */
    public void setImageShow(boolean flag) {
        if (true == flag) {
            dialog_iv_img.setVisibility(View.VISIBLE);
        } else {
            dialog_iv_img.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (null != showDialog) {
            showDialog.show();
        }
    }

    public void dismiss() {
        if (null != showDialog) {
            showDialog.dismiss();
        }
    }

}
