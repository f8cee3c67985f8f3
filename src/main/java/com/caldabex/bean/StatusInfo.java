/*
 * Decodes a status snapshot from a ByteBuffer as eleven consecutive ints, 44 bytes, holding map
 * header id, history-map flag, working mode, battery, charge state, fault type and code, cleaning
 * preference, repeat-clean value, cleaning time and cleaning size. Values are kept raw: no field
 * is checked or converted, and the getters only return them.
 */
package com.caldabex.bean;

import java.nio.ByteBuffer;

public class StatusInfo {
    int mMapHeadId;
    int mHasHistoryMap;
    int mWorkingMode;
    int mBatteryPercent;
    int mChargeState;
    int mFaultType;
    int mFaultCode;
    int mCleanPreference;
    int mRepeatClean;
    int mCleanTime;
    int mCleanSize;

    /**
     * Each field takes the next four bytes, so the order of these reads is the wire layout:
     * mBatteryPercent comes from bytes 12 to 15 of the record. Reordering these lines would
     * silently swap values rather than fail.
     */
    public StatusInfo(ByteBuffer reader) {
        mMapHeadId = reader.getInt();
        mHasHistoryMap = reader.getInt();
        mWorkingMode = reader.getInt();
        mBatteryPercent = reader.getInt();
        mChargeState = reader.getInt();
        mFaultType = reader.getInt();
        mFaultCode = reader.getInt();
        mCleanPreference = reader.getInt();
        mRepeatClean = reader.getInt();
        mCleanTime = reader.getInt();
        mCleanSize = reader.getInt();
    }

    /**
     * The getters are listed in a different order from the reads; that order has no effect on
     * decoding.
     */
    public int getMapHeadId() {
        return mMapHeadId;
    }

    public int getCleanSize() {
        return mCleanSize;
    }

    public int getCleanTime() {
        return mCleanTime;
    }

    public int getRepeatClean() {
        return mRepeatClean;
    }

    public int getCleanPreference() {
        return mCleanPreference;
    }

    public int getFaultCode() {
        return mFaultCode;
    }

    public int getFaultType() {
        return mFaultType;
    }

    public int getChargeState() {
        return mChargeState;
    }

    public int getBatteryPercent() {
        return mBatteryPercent;
    }

    public int getWorkingMode() {
        return mWorkingMode;
    }

    public int getHasHistoryMap() {
        return mHasHistoryMap;
    }


    @Override
    public String toString() {
        return "StatusInfo{" +
                "mMapHeadId=" + mMapHeadId +
                ", mHasHistoryMap=" + mHasHistoryMap +
                ", mWorkingMode=" + mWorkingMode +
                ", mBatteryPercent=" + mBatteryPercent +
                ", mChargeState=" + mChargeState +
                ", mFaultType=" + mFaultType +
                ", mFaultCode=" + mFaultCode +
                ", mCleanPreference=" + mCleanPreference +
                ", mRepeatClean=" + mRepeatClean +
                ", mCleanTime=" + mCleanTime +
                ", mCleanSize=" + mCleanSize +
                '}';
    }
}
