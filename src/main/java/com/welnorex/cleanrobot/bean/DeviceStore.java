/*
 * Lazily created singleton that tracks the currently selected device and passes changes on. On
 * construction it subscribes to UserStore, whose notifications decide the current DeviceDetail. A
 * String argument becomes a new DeviceDetail for that serial, which is stored and then sent to
 * this store's own observers. A null argument clears the current device without notifying anyone.
 * DeviceDetail is a public-field value type for one device, identified by its serial, with int
 * codes for the robot's state.
 */
package com.welnorex.cleanrobot.bean;

import android.text.TextUtils;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Device维护逻辑,当账号切换时对机器进行相关切换
 */

public class DeviceStore extends Observable implements Observer {
    private static final String TAG = "UserStore";
    public DeviceDetail currentDeviceDetail;
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed store.
     */
    private static volatile DeviceStore instance = null;

    public static DeviceStore getInstance() {
        // The outer check avoids locking once the store exists. The inner check, made under the
        // lock, stops two threads from both creating a store, which would also register two
        // observers with UserStore.
        if (instance == null)
            synchronized (DeviceStore.class) {
                if (instance == null) {
                    instance = new DeviceStore();
                }
            }
        return instance;
    }

    private DeviceStore() {
        // Registration happens on the first getInstance call; UserStore changes before that are
        // not seen.
        UserStore.getInstance().addObserver(this);
    }

    /**
     * 观察UserStore：收到null时清空当前设备；收到设备序列号时创建新的DeviceDetail并通知观察者
     */
    @Override
    public void update(Observable o, Object arg) {
        // A null clears the device but calls neither setChanged nor notifyObservers, so observers
        // of this store keep their last DeviceDetail. Arguments that are neither null nor a String
        // are ignored.
        if (arg == null) {
            changeDevice(null);
        }
        if (arg instanceof String) {
            currentDeviceDetail = new DeviceDetail((String) arg);
            changeDevice(currentDeviceDetail);
            Log.d(TAG, "new DeviceDetail By User changing the ID : " + arg);
            // setChanged must come before notifyObservers, because java.util.Observable delivers
            // only while the changed flag is set and clears it afterwards.
            setChanged();
            notifyObservers(currentDeviceDetail);
        }
    }

    public static class DeviceDetail {
        public String devmac;
        public String softversion;
        public String hardversion;
        public String devsn;
        public String ipaddr;
        public int devtype;
        public int port;

        /**
         * Plain int state codes 0 to 7; nothing in this class checks a value against them.
         */
        public static final int DEVICE_IDLE = 0;
        public static final int DEVICE_AUTO_CONTROL = 1;
        public static final int DEVICE_MANU_CONTROL = 2;
        public static final int DEVICE_PARTIAL_CLEAN = 3;
        public static final int DEVICE_AUTO_PAUSED = 4;
        public static final int DEVICE_CHARGING = 5;
        public static final int DEVICE_CLEAN_POINT = 6;
        public static final int DEVICE_MOVE_POINT = 7;

        @Override
        public String toString() {
            return "DeviceDetail{" +
                    "devmac='" + devmac + '\'' +
                    ", softversion='" + softversion + '\'' +
                    ", hardversion='" + hardversion + '\'' +
                    ", devsn='" + devsn + '\'' +
                    ", ipaddr='" + ipaddr + '\'' +
                    ", devtype=" + devtype +
                    ", PORT=" + port +
                    '}';
        }

        @Override
        public boolean equals(Object obj) {
            // Equality uses only devsn, and two null serials count as equal; hashCode below agrees
            // with this.
            if (obj instanceof DeviceDetail) {
                if (TextUtils.equals(((DeviceDetail) obj).devsn, this.devsn)) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public int hashCode() {
            return devsn == null ? 0 : devsn.hashCode();
        }

        public String getDevmac() {
            return devmac;
        }

        public void setDevmac(String devmac) {
            this.devmac = devmac;
        }

        public String getDevsn() {
            return devsn;
        }

        public void setDevsn(String devsn) {
            this.devsn = devsn;
        }

        public int getDevtype() {
            return devtype;
        }

        public void setDevtype(int devtype) {
            this.devtype = devtype;
        }

        public String getHardversion() {
            return hardversion;
        }

        public void setHardversion(String hardversion) {
            this.hardversion = hardversion;
        }

        public String getIpaddr() {
            return ipaddr;
        }

        public void setIpaddr(String ipaddr) {
            this.ipaddr = ipaddr;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getSoftversion() {
            return softversion;
        }

        public void setSoftversion(String softversion) {
            this.softversion = softversion;
        }

        public DeviceDetail(String deviceSN) {
            this.devsn = deviceSN;
        }

        public void updateStatus(int dockingStatus, int workType, int cleanRate, boolean triggerError, int
                warnLightCnt, int workMode, JSONObject jsonObject) {
        }

        public void updateInfo(String systemVer, String dspVer, int volume, int vioceOpen, int autoBack) {

        }

        public void updateAbnormal(FromAbnormal status, long triggerTime) {

        }
    }

    public void changeDevice(DeviceDetail detail) {
        currentDeviceDetail = detail;
        Log.d(TAG, "new DeviceDetail" + (detail == null ? "null" : detail.devsn));
    }


    public void updateAbnormal(FromAbnormal abnormal, long triggerTime) {
        // Precondition: a current device must be set. With none, dereferencing currentDeviceDetail
        // throws NullPointerException.
        currentDeviceDetail.updateAbnormal(abnormal, triggerTime);
    }

    public String getCurrentDevsn() {
        // Returns null when no device is selected, instead of throwing.
        return currentDeviceDetail != null ? currentDeviceDetail.devsn : null;
    }

    public void deviceOnline(boolean deviceConnectStatus) {
    }


    public void removeObserver() {
        // After this call, UserStore changes no longer update this store. The singleton stays in
        // place, and nothing here registers it again.
        UserStore.getInstance().deleteObserver(this);
    }
}
