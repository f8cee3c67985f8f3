/*
 * Holds app-wide constants: host and port pairs for a command service and a map service, two more
 * SSL port numbers, and a long run of string keys that other code uses as lookup names. It has no
 * methods, so other classes read these fields directly. A handful of fields are not final and act
 * as shared mutable settings, so their value at any moment is whatever was last assigned anywhere
 * in the process.
 */
package com.welnorex.cleanrobot.utils;

public class UrlInfo {
    /**
     * CMD_HOST/CMD_PORT and MAP_HOST/MAP_PORT currently name the same host with different ports.
     * PORT_SSL and PORT_SSL_MAP are bare ints with no host field of their own.
     */
    public static final String HOST_LOCAL = "172.18.39.238";
    public static final int LOCAL_PORT = 8111;
    public static final String CMD_HOST = "cloud.robot-service.example";
    public static final int CMD_PORT = 4020;
    public static final String MAP_HOST = "cloud.robot-service.example";
    public static final int MAP_PORT = 4030;
    public static final int PORT_SSL = 5020;
    public static final int PORT_SSL_MAP = 5030;


    //配置信息
    public static final String appConfigue = "appConfigue";
    /**
     * Most keys from here down use their own field name as the string value, but a few differ:
     * forceUpgrade's value is all lowercase, app_language and app_is_force drop their prefixes,
     * and CacheDevId starts lowercase. When matching stored data, go by the value, not the field
     * name.
     */
    public static final String uid = "uid";
    public static final String user = "user";
    public static final String password = "password";
    public static final String mobile = "mobile";
    public static final String email = "email";
    public static final String nickname = "nickname";
    public static final String sessionid = "sessionid";
    public static final String deviceList = "deviceList";
    public static final String dftDev = "dftDev";
    public static final String repeatClean = "repeatClean";
    public static final String autoUpgrade = "autoUpgrade";
    public static final String weeks = "weeks";
    public static final String remoteUrl = "remoteUrl";
    public static final String firstPlan = "firstPlan";
    public static final String planFile = "planFile";
    public static final String planTimeFile = "planTimeFile";
    public static final String historyMap = "historyMap";
    public static final String globalMap = "globalMap";
    public static final String wuraoEnable = "wuraoEnable";
    public static final String memoryMap = "memoryMap";
    public static final String versionCode = "versionCode";
    public static final String systemVersion = "systemVersion";
    public static final String newVersion = "newVersion";
    public static final String packageSize = "packageSize";
    public static final String chargePositionMap = "chargePositionMap";
    public static final String ssid = "ssid";
    /**
     * Not final: WIFI_SSID_SUFFIX starts equal to the G85 suffix and can be reassigned at runtime,
     * so readers see whichever suffix was set last.
     */
    public static String WIFI_SSID_SUFFIX = "ROBOT-G85-";
    public static String WIFI_SSID_SUFFIX_G85 = "ROBOT-G85-";
    public static String WIFI_SSID_SUFFIX_G90 = "ROBOT-X-G90-";
    public static final String cleanContinue = "cleanContinue";
    public static final String cleanRobot = "cleanRobot";
    public static final String twiceEnable = "twiceEnable";
    public static final String ecoMode = "ecoMode";
    public static final String quietStart = "quietStart";
    public static final String quietEnd = "quietEnd";
    public static final String quietEnable = "quietEnable";
    public static final String voiceMode = "voiceMode";
    public static final String volume = "volume";
    public static final String isFirstDevice = "isFirstDevice";
    public static final String user_info = "user_info";
    public static final String user_privacy = "user_privacy";
    /**
     * The value ends with an open query parameter, so a package name must be appended to form a
     * complete address.
     */
    public static final String mAppDownUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=";
    public static final String otaPackageVersion = "otaPackageVersion";
    public static final String historyMapEnable = "historyMapEnable";
    public static final String forceUpgrade = "forceupgrade";
    public static final String isFirstClean = "isFirstClean";
    public static final String carpetTurboEnable = "carpetTurboEnable";

    public static final String QR_code = "QR_code";
    public static final String app_language = "language";
    /**
     * These statics are process-wide mutable defaults. Nothing in this class resets them, so a
     * value set during one flow stays until something assigns it again.
     */
    public static boolean isAddDevice = true;
    public static int deviceType = 0;
    public static String user_account = "";
    public static String factoryID = "1012";
    public static boolean isChineseVersion = true;
    public static final String brokenEnable = "brokenEnable";

    public static final String CacheDevId = "cacheDevId";
    public static final String mLocalIp = "mLocalIp";

    public static final String sLocalIp = "sLocalIp";
    public static final String app_is_force = "is_force";
}
