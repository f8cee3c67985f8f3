/*
 * One entry of cleaning history: task id, begin and end times, area, rate, clean type, completion
 * status, eco mode, repeat cleaning, water level, and map and plan names. The same class also
 * serves the list layout. flag says whether an entry is shown as a data row or only as a time
 * header, and titleTime, dataTime and infoList hold the header text and the grouped entries. A
 * Parcel carries only the task fields. Java serialization keeps every field, including the nested
 * list.
 */
package com.welnorex.cleanrobot.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/** 历史记录*/
public class HistoryInfo implements Parcelable, Serializable {
    public static final int FLAG_INFO = 0; //布局中将数据显示
    public static final int FLAG_TITLE = 1;//布局中只将表头显示

    /**
     * New entries default to data rows; an entry becomes a header only through
     * setFlag(FLAG_TITLE).
     */
    private int flag = FLAG_INFO;

    private String titleTime; //时间头部
    private String dataTime;  //时间数据
    /**
     * Nested entries of the same type. Java serialization writes the whole tree, so a header that
     * holds its rows serializes them as well.
     */
    private ArrayList<HistoryInfo> infoList; //历史记录列表

    private long taskId;
    private long beginTime;
    private long endTime;
    private int totalArea;
    private int cleanRate;
    private int cleanType;  //清扫类型
    /**
     * Field name starts with a capital S; getStatus and setStatus access it.
     */
    private int Status;     //任务完成状态
    private int ecoMode;    //节能模式
    private int repeatClean;
    private int waterLevel; //水量等级
    private int mapId;
    private String mapName;
    private String planName;

    public HistoryInfo() {
    }

    /**
     * Reads in the writeToParcel order: three longs, eight ints, then two strings. flag,
     * titleTime, dataTime and infoList are not read, so a parcelled entry comes back as a
     * FLAG_INFO data row with those fields null.
     */
    public HistoryInfo(Parcel in) {
        this.taskId = in.readLong();
        this.beginTime = in.readLong();
        this.endTime = in.readLong();
        this.totalArea = in.readInt();
        this.cleanRate = in.readInt();
        this.cleanType = in.readInt();
        this.Status = in.readInt();
        this.ecoMode = in.readInt();
        this.repeatClean = in.readInt();
        this.waterLevel = in.readInt();
        this.mapId = in.readInt();
        this.mapName = in.readString();
        this.planName = in.readString();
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

    public String getTitleTime() {
        return titleTime;
    }

    public void setTitleTime(String titleTime) {
        this.titleTime = titleTime;
    }

    public String getDataTime() {
        return dataTime;
    }

    public void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public ArrayList<HistoryInfo> getInfoList() {
        return infoList;
    }

    public void setInfoList(ArrayList<HistoryInfo> infoList) {
        this.infoList = infoList;
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    @Override
    public String toString() {
        // Lists the task fields only; flag, the header texts and infoList are left out.
        return "HistoryInfo{" +
                "taskId=" + taskId +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", totalArea=" + totalArea +
                ", cleanRate=" + cleanRate +
                ", cleanType=" + cleanType +
                ", Status=" + Status +
                ", ecoMode=" + ecoMode +
                ", repeatClean=" + repeatClean +
                ", waterLevel=" + waterLevel +
                ", mapId=" + mapId +
                ", mapName='" + mapName + '\'' +
                ", planName='" + planName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Type and order must match the Parcel constructor field for field. For example, writing
        // an int where a long is read would shift every later value.
        dest.writeLong(taskId);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeInt(totalArea);
        dest.writeInt(cleanRate);
        dest.writeInt(cleanType);
        dest.writeInt(Status);
        dest.writeInt(ecoMode);
        dest.writeInt(repeatClean);
        dest.writeInt(waterLevel);
        dest.writeInt(mapId);
        dest.writeString(mapName);
        dest.writeString(planName);
    }

    public static final Creator<HistoryInfo> CREATOR = new Creator<HistoryInfo>() {
        @Override
        public HistoryInfo createFromParcel(Parcel source) {
            return new HistoryInfo(source);
        }

        @Override
        public HistoryInfo[] newArray(int size) {
            return new HistoryInfo[size];
        }
    };
}
