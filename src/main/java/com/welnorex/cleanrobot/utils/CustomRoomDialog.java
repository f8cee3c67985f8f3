/*
 * Wraps an Android Dialog whose layout holds a text field and two buttons. builder() must run
 * first, because it inflates the layout, looks up the views and creates mDialog, which every other
 * method uses. The negative button dismisses the dialog. The positive button only forwards to the
 * listener given to setButton, so that listener must call dismiss if the dialog is to close.
 */
package com.welnorex.cleanrobot.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welnorex.cleanrobot.R;

/**
 * description: 自定义dialog
 */
public class CustomRoomDialog {

    private Activity mActivity;
    private Dialog mDialog;
    private Button mNegativeButton, mPositiveButton;
    private RelativeLayout mRelativeLayout;
    private boolean mIsCancelable = true;
    private EditText mEditText;

    //activity必须传参:Dialog只能在Activity中调用
    public CustomRoomDialog(Activity activity) {
        mActivity = activity;
    }

    public CustomRoomDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_custom_room, null);

        // 获取自定义Dialog布局中的控件
        mRelativeLayout= view.findViewById(R.id.dialog_custom_layout);
        mNegativeButton = view.findViewById(R.id.dialog_negative_button);
        mPositiveButton = view.findViewById(R.id.dialog_positive_button);
        mEditText = view.findViewById(R.id.dialog_custom_rename_edit);

        // 定义Dialog布局和参数
        mDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
        mDialog.setContentView(view);

        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 调整dialog背景大小
        int displayWidth = mActivity.getResources().getDimensionPixelOffset(R.dimen.dialog_width);
        mRelativeLayout.setLayoutParams(new FrameLayout.LayoutParams(displayWidth,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    /**
     * 设置按钮点击监听器
     *
     * @param listener    监听器
     * @return
     */
    public CustomRoomDialog setButton(final View.OnClickListener listener) {
        // Replaces any earlier positive-button listener; a null listener leaves a button that does
        // nothing.
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        return this;
    }

    /**
     * Leading and trailing spaces are dropped, so input made only of spaces comes back empty.
     */
    public String getEditText(){
        return mEditText.getText().toString().trim();
    }

    public void show() {
        if (mActivity != null && !mActivity.isFinishing()) {
            boolean show = true;
            // On API 28 and above, a non-cancelable dialog is shown only while this activity is on
            // top, as CheckUtil judges by the activity's simple class name.
            if (!mIsCancelable && Build.VERSION.SDK_INT >= 28
                    && !CheckUtil.isTopActivity(mActivity.getClass().getSimpleName(), mActivity)) {
                show = false;
            }
            if (show)
                mDialog.show();
        }
    }

    public boolean isShowing(){
        return mDialog.isShowing();
    }

    /**
     * Does nothing when the activity is null or finishing.
     */
    public void dismiss() {
        if (mActivity != null && !mActivity.isFinishing()) {
            mDialog.dismiss();
        }
    }

}
