/*
 * Serializable holder for a device's settings (voice, volume, repeat cleaning, eco mode) and for
 * update data such as OTA package version, size and URL; it has no accessors.
 */
package com.welnorex.cleanrobot.bean;

import java.io.Serializable;

/**
 * 功能描述：<br>
 * 设备信息实体类
 */
public class DeviceInfo implements Serializable {
    private int voiceMode; // 语音
    private int volume; // 音量
    private int repeatClean; // 重复清扫
    private int ecoMode; // 节能
    private int newVersion;
    private String otaPackageVersion;
    private String packageSize;
    private String remoteUrl;
    private String systemVersion;
    private String taskList;
}
