/*
 * Device record keyed by serial number. equals and hashCode use only devsn, so lists and sets
 * treat two entries with the same serial as one device, whatever their other fields hold. It can
 * be passed between Android components as a Parcel, stored through Java serialization, or copied
 * with clone. The Parcel form carries only serial, id, ctime, status, defaultID, alias and
 * version, in a fixed order. Java serialization keeps every non-static field.
 */
package com.welnorex.cleanrobot.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

public class Device implements Parcelable, Serializable, Cloneable{
    // The id the class had before hashCode, so device lists cached earlier still read.
    private static final long serialVersionUID = 4657887949378428287L;
    private String devsn;// 机器编号
    private int devid;
    private int ctime;
    private int status;
    private int defaultID;
    private String alias;// 设备名
    private String version;// 版本信息
    private String ctrlversion;//主控版本信息
    private int deviceType;
    private int imageRes;
    private int power_value;//电量值

    public int getPowerValue(){
        return power_value;
    }
    public void setPowerValue(int value){
        this.power_value = value;
    }
    public String getCtrlVersion(){
        return ctrlversion;
    }
    public void setCtrlVersion(String str){
        this.ctrlversion = str;
    }
    private int device_admin;

    public void setDevice_admin(int device_admin) {
        this.device_admin = device_admin;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public int getDevice_admin() {
        return device_admin;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getImageRes() {
        return imageRes;
    }

    @Override
    public Device clone() {
        try {
            return (Device) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public Device() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. deviceType, imageRes,
     * power_value, ctrlversion and device_admin are not in the Parcel, so they come back as 0 or
     * null.
     */
    protected Device(Parcel in) {
        this.devsn = in.readString();
        this.devid = in.readInt();
        this.ctime = in.readInt();
        this.status = in.readInt();
        this.defaultID = in.readInt();
        this.alias = in.readString();
        this.version = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null serials as equal, so two devices without a serial
        // compare equal. Every call writes a debug log line.
        if (o instanceof Device) {
            if (TextUtils.equals(((Device) o).getDevsn(),devsn)) {
                Log.d("Device","broadcastReceiver equal true");
                return true;
            }
        }
        Log.d("Device","broadcastReceiver equal false");
        return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal serials give equal hashes, and a null serial maps to 0.
        return devsn == null ? 0 : devsn.hashCode();
    }

    @Override
    public String toString() {
        // Type, image, power, ctrlversion and admin values are not included in this text.
        return "Device{" +
                "alias=" + alias +
                ", version='" + version + '\'' +
                ", devsn='" + devsn + '\'' +
                ", devid='" + devid + '\'' +
                ", ctime=" + ctime +
                ", status=" + status +
                ", defaultID=" + defaultID +
                '}';
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getCtime() {
        return ctime;
    }

    public void setCtime(int ctime) {
        this.ctime = ctime;
    }

    public int getDevid() {
        return devid;
    }

    public void setDevid(int devid) {
        this.devid = devid;
    }

    public String getDevsn() {
        return devsn;
    }

    public void setDevsn(String devsn) {
        this.devsn = devsn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDefaultID() {
        return defaultID;
    }

    public void setDefaultID(int defaultID) {
        this.defaultID = defaultID;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor. A new field must be written and
        // read at the same position in both.
        dest.writeString(this.devsn);
        dest.writeInt(this.devid);
        dest.writeInt(this.ctime);
        dest.writeInt(this.status);
        dest.writeInt(this.defaultID);
        dest.writeString(this.alias);
        dest.writeString(this.version);
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
