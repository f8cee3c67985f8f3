/*
 * Holds one task record (task id, start and end times, area, rate, type, status, eco mode and
 * repeat setting) and carries it between Android components as a Parcelable or through Java
 * serialization. A Parcel round trip runs writeToParcel, then CREATOR, then the protected Parcel
 * constructor, which reads the fields back in the same fixed order. The getters and setters only
 * store and return plain values, with no checks.
 */
package com.welnorex.cleanrobot.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class HistoryMapInfo implements Parcelable, Serializable {

    /**
     * Android uses CREATOR to rebuild instances from a Parcel: createFromParcel delegates to the
     * protected constructor, and newArray returns an array filled with nulls.
     */
    public static final Creator<HistoryMapInfo> CREATOR = new Creator<HistoryMapInfo>() {
        @Override
        public HistoryMapInfo createFromParcel(Parcel in) {
            return new HistoryMapInfo(in);
        }

        @Override
        public HistoryMapInfo[] newArray(int size) {
            return new HistoryMapInfo[size];
        }
    };
    private long beginTime;
    private int cleanRate;
    private int cleanType;
    private long endTime;
    private int Status;
    private long taskId;
    private int totalArea;
    private int ecoMode;
    private int repeatClean;

    /**
     * Reads the values in exactly the order writeToParcel writes them: three longs, then six ints.
     * Parcel values carry no names, so reordering or adding a field on only one side shifts every
     * later read.
     */
    protected HistoryMapInfo(Parcel in) {
        taskId = in.readLong();
        beginTime = in.readLong();
        endTime = in.readLong();
        totalArea = in.readInt();
        cleanRate = in.readInt();
        cleanType = in.readInt();
        Status = in.readInt();
        ecoMode = in.readInt();
        repeatClean = in.readInt();
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public int getCleanRate() {
        return cleanRate;
    }

    public void setCleanRate(int cleanRate) {
        this.cleanRate = cleanRate;
    }

    public int getCleanType() {
        return cleanType;
    }

    public void setCleanType(int cleanType) {
        this.cleanType = cleanType;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getTotalArea() {
        return totalArea;
    }

    public void setTotalArea(int totalArea) {
        this.totalArea = totalArea;
    }

    public int getEcoMode() {
        return ecoMode;
    }

    public void setEcoMode(int ecoMode) {
        this.ecoMode = ecoMode;
    }

    public int getRepeatClean() {
        return repeatClean;
    }

    public void setRepeatClean(int repeatClean) {
        this.repeatClean = repeatClean;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(taskId);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeInt(totalArea);
        dest.writeInt(cleanRate);
        dest.writeInt(cleanType);
        dest.writeInt(Status);
        dest.writeInt(ecoMode);
        dest.writeInt(repeatClean);
    }

    @Override
    public String toString() {
        // Lists the fields in a different order from the Parcel layout; this order affects only
        // the text.
        return "HistoryMapInfo{" +
                "beginTime=" + beginTime +
                ", taskId=" + taskId +
                ", endTime=" + endTime +
                ", totalArea=" + totalArea +
                ", cleanRate=" + cleanRate +
                ", cleanType=" + cleanType +
                ", Status=" + Status +
                ", ecoMode=" + ecoMode +
                ", repeatClean=" + repeatClean +
                '}';
    }
}
