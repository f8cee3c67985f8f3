/*
 * Builds a modal dialog from a custom layout and fills it through chained setters that reveal and
 * set its title, message, text field, buttons and privacy section, each returning this. builder()
 * must be called first: it inflates the view, assigns every view field and creates mDialog, and
 * the other methods read those fields. setCancelable records the flag so show() can apply its
 * top-activity check, and both button handlers dismiss before passing the click on to the caller's
 * listener.
 */
package com.welnorex.cleanrobot.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;

public class RobotDialog2 {

    /**
     * Serves as the inflation context and dialog owner; show() and dismiss() return without acting
     * while it is null.
     */
    private Activity mActivity;
    private Dialog mDialog;
    private TextView mTitleTextView;
    private LinearLayout mMessageLayout;
    private TextView mMessageTextView;
    private Button mNegativeButton;
    private Button mPositiveButton;
    private EditText mEditText;
    private LinearLayout mLinearLayout;
    /**
     * Starts true, so show() skips its top-activity check unless setCancelable(false) has been
     * called.
     */
    private boolean mIsCancelable = true;
    private LinearLayout mPrivacyLayout;
    private TextView mServiceProtocol;

    public RobotDialog2(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Must run before any other method, because the view fields and mDialog stay null until it
     * does; calling it again builds a new view and dialog and replaces the old references.
     */
    public RobotDialog2 builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_robot2, null);

        // 获取自定义Dialog布局中的控件
        mLinearLayout = view.findViewById(R.id.layout_bg);
        mTitleTextView = view.findViewById(R.id.dialog_text_title);
        mMessageLayout = view.findViewById(R.id.dialog_text_message_layout);
        mMessageTextView = view.findViewById(R.id.dialog_text_message);
        mNegativeButton = view.findViewById(R.id.dialog_negative_button);
        mPositiveButton = view.findViewById(R.id.dialog_positive_button);
        mEditText = view.findViewById(R.id.dialog_edit_text);
        mPrivacyLayout = view.findViewById(R.id.dialog_privacy_message_layout);
        mServiceProtocol = view.findViewById(R.id.tv_service_protocol);

        // 定义Dialog布局和参数
        mDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
        mDialog.setContentView(view);

        // 调整dialog background
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // dimAmount runs from 0 (no dimming) to 1 (fully dark), so 0.2 dims the screen behind only
        // lightly.
        lp.dimAmount = 0.2f;
        dialogWindow.setAttributes(lp);

        // 调整dialog宽度
        int width = mActivity.getResources().getDimensionPixelOffset(R.dimen.dialog_width);
        // The root gets a fixed width from dimens and a wrapped height, replacing the size given
        // in the layout file.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLinearLayout.setLayoutParams(layoutParams);

        return this;
    }

    public RobotDialog2 setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mDialog.setOnDismissListener(onDismissListener);

        return this;
    }

    public RobotDialog2 setCancelable(boolean isCancelable) {
        // Kept here as well because show() needs the flag later.
        mIsCancelable = isCancelable;
        mDialog.setCancelable(isCancelable);

        return this;
    }

    public RobotDialog2 setTitle(String title) {
        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText(title);

        return this;
    }

    public RobotDialog2 setMessage(String message) {
        mMessageLayout.setVisibility(View.VISIBLE);
        mMessageTextView.setText(message);

        return this;
    }

    public RobotDialog2 setMessageGraityCenter() {
        mMessageTextView.setGravity(Gravity.CENTER);
        return this;
    }

    /**
     * Reads the field even if it was never made visible; surrounding spaces are trimmed, so "  ab
     * " gives "ab" and a blank entry gives an empty string.
     */
    public String getEditText() {
        return mEditText.getText().toString().trim();
    }


    /**
     * Replaces any filters already on the field with this single cap; with length 6, input past
     * the sixth character is dropped as it is typed.
     */
    public RobotDialog2 setLengthFilter(int length) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(length);
        mEditText.setFilters(filters);
        return this;
    }

    public RobotDialog2 setEditText(String text) {
        mEditText.setVisibility(View.VISIBLE);
        mEditText.setText(text);
        // The cursor moves to the end only for non-empty text, which also keeps text.length() from
        // being called on null.
        if (!TextUtils.isEmpty(text)) {
            mEditText.setSelection(text.length());
        }
        return this;
    }

    public RobotDialog2 setEditTextHint(String textHint) {
        mEditText.setVisibility(View.VISIBLE);
        mEditText.setHint(textHint);
        return this;
    }

    public RobotDialog2 setPositiveButton(String text, final View.OnClickListener listener) {
        return setPositiveButton(text, listener, true);
    }

    /**
     * With isNeedDismiss the dialog closes before the listener runs. Pass false to keep it open,
     * e.g. while the input is still being checked.
     */
    public RobotDialog2 setPositiveButton(String text, final View.OnClickListener listener, final boolean isNeedDismiss) {
        mPositiveButton.setText(text);
        // Each call replaces the previous click handler, so only the latest text and listener take
        // effect.
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNeedDismiss && null != mActivity) {
                    mDialog.dismiss();
                }
                // A null listener is allowed; the click then only dismisses, or does nothing when
                // isNeedDismiss is false.
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });

        return this;
    }

    public RobotDialog2 setNegativeButton(String text, final View.OnClickListener listener) {
        // Calling this makes the negative button visible; unlike the positive button it has no
        // option to stay open on click.
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setText(text);
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses dismiss(), which closes the dialog even while the activity is finishing, as
                // the positive button does.
                dismiss();

                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });

        return this;
    }

    public void show() {
        // A missing or finishing activity makes the call a silent no-op, so callers cannot tell
        // from show() alone whether the dialog appeared; isShowing() tells them.
        if (null == mActivity || mActivity.isFinishing()) {
            return;
        }

        // On Android 9+ a non-cancelable dialog is only shown while its activity is on top
        if (!mIsCancelable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!CheckUtil.isTopActivity(mActivity.getClass().getSimpleName(), mActivity)) {
                return;
            }
        }

        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * Unlike show(), a finishing activity still dismisses, so the window does not outlive it.
     */
    public void dismiss() {
        if (null == mActivity) {
            return;
        }

        mDialog.dismiss();
    }

    /**
     * Only reveals the privacy section; its text comes from the layout or from the view returned
     * by getPrivacyMsg().
     */
    public void setShowPrivicy() {
        mPrivacyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the raw view so callers can set its text, spans or click handling; it is null until
     * builder() has run.
     */
    public TextView getPrivacyMsg() {
        return mServiceProtocol;
    }
}
