/*
 * Serializable bean describing one consumable part: its type, a resource id, usage, remaining and
 * total time, a percentage, and display texts for name, description and note. It only stores
 * values. Nothing here derives the percentage or the remaining time from the other fields, so
 * whoever fills it must keep them consistent.
 */
package com.welnorex.cleanrobot.bean;

import java.io.Serializable;

/**
 * 功能描述：<br>
 * 耗材信息
 */
public class ConsumablesInfo implements Serializable {
    private int mType;
    private int mResId;
    private int mUsageTime;
    private int mRemainingTime;
    private int mPercentage;
    private int mTotalTime;
    private String mName;
    private String mDescription;
    private String mNote;

    @Override
    public String toString() {
        // mType and mTotalTime are left out of this text, so two objects that differ only in those
        // fields print the same.
        return "ConsumablesInfo{" +
                "mResId=" + mResId +
                ", mUsageTime=" + mUsageTime +
                ", mRemainingTime=" + mRemainingTime +
                ", mPercentage=" + mPercentage +
                ", mName='" + mName + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mNote='" + mNote + '\'' +
                '}';
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public int getResId() {
        return mResId;
    }

    public void setResId(int mResId) {
        this.mResId = mResId;
    }

    public int getUsageTime() {
        return mUsageTime;
    }

    public void setUsageTime(int mUsageTime) {
        this.mUsageTime = mUsageTime;
    }

    public int getRemainingTime() {
        return mRemainingTime;
    }

    public void setRemainingTime(int mRemainingTime) {
        this.mRemainingTime = mRemainingTime;
    }

    public int getPercentage() {
        return mPercentage;
    }

    public void setPercentage(int mPercentage) {
        this.mPercentage = mPercentage;
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    public void setTotalTime(int mTotalTime) {
        this.mTotalTime = mTotalTime;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String mNote) {
        this.mNote = mNote;
    }
}
