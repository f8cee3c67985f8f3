/*
 * Describes one selectable mode for display: image resource ids for its enabled and disabled look,
 * a text resource id, and flags plus an alpha value, all held as plain fields with no logic.
 */
package com.welnorex.cleanrobot.bean;

public class ModeInfo {

    private int mDisableImageResId;
    private int mEnableImageResId;
    private int mTextResId;
    private boolean mIsEnable;
    private boolean mNewVersion;

    /**
     * disable and mIsEnable are separate flags with their own accessors, and setting one does not
     * change the other. Both start false, while alpha starts fully opaque at 1.
     */
    private boolean disable = false;
    private float alpha = 1f;

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public int getDisableImageResId() {
        return mDisableImageResId;
    }

    public void setDisableImageResId(int disableImageResId) {
        mDisableImageResId = disableImageResId;
    }

    public int getEnableImageResId() {
        return mEnableImageResId;
    }

    public void setEnableImageResId(int enableImageResId) {
        mEnableImageResId = enableImageResId;
    }

    public int getTextResId() {
        return mTextResId;
    }

    public void setTextResId(int textResId) {
        mTextResId = textResId;
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    public void setEnable(boolean enable) {
        mIsEnable = enable;
    }

    public boolean isNewVersion() {
        return mNewVersion;
    }

    public void setNewVersion(boolean newVersion) {
        mNewVersion = newVersion;
    }

}
