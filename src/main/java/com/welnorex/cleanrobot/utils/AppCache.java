/*
 * Keeps app-wide state in public static fields that any code reads and writes directly. The only
 * locking is what Vector gives. init() clears uid, sessionId, did, alia, devsn, searchDevices,
 * times and ip. It leaves the wall data, devId, isConnected, the device name, the type fields and
 * the version fields as they were.
 */
package com.welnorex.cleanrobot.utils;

import com.welnorex.cleanrobot.bean.DeviceStore;

import java.util.ArrayList;
import java.util.Vector;

/**
 * description: 缓存类
 */
public class AppCache {
    /**
     * Each Vector call is synchronized on its own, but a read followed by a write on wallInfo or
     * wallId is not atomic.
     */
    public static Vector<float[]> wallInfo = new Vector<float[]>();
    public static Vector<Integer> wallId = new Vector<>();
    public static int devId = 0;
    public static boolean isConnected = false;

    //用户ID
    public static int uid = -1;
    //用户SessionID
    public static String sessionId = "";
    //设备索引号
    public static int did = -1;
    //用户昵称
    public static String alia = "";
    //设备SN
    public static String devsn = "";
    //设备版本
    public static String version = "";
    //局域网下搜索的设备列表
    public static ArrayList<DeviceStore.DeviceDetail> searchDevices = new ArrayList<>();
    //触发做图次数
    public static int times = 0;
    //做图设备IP
    public static String ip = "";
    //设备名称
    public static String deviceName = "";

    public static int devTypeChoose = 0;

    //设备类型
    public static int deviceType = 0;

    //主控版本号
    public static String ctrlVersion = "";

    //应用app版本号
    public static String appVersion = "";


    /**
     * 重置用户和设备相关的缓存
     */
    public static void init() {
        uid = -1;
        sessionId = "";
        did = -1;
        alia = "";
        devsn = "";
        if (searchDevices != null)
            searchDevices.clear();
        times = 0;
        ip = "";
    }
}
