/*
 * Collects fixed string keys and integer codes shared across the app; nothing here holds state.
 */
package com.welnorex.cleanrobot.utils;

public class Constant {
    //设备SN
    public static final String DEVICE_SN = "sn";
    //机器人名称
    public static final String ROBOT_DEVICE_NAME = "robot_device_name";
    //机器人列表
    public static final String ROBOT_DEVICE_LIST = "robot_device_list";
    //用户信息
    public static final String USER = "user";
    //设备类型
    public static final String DEVICE_TYPE = "deviceType";

    public static final String INFO = "info";

    public static final String EVENT = "event";

    public static final String DEFAULT = "default";
    //设备版本
    public static final String VERSION = "version";
    //主控版本
    public static final String CTRL_VERSION = "ctrlversion";
    //mac地址
    public static final String ROBOT_MAC = "mac";
    //用户ID
    public static final String USER_ID = "user_id";
    //设备ID
    public static final String DEVICE_ID = "deviceID";
    //用户名称
    public static final String ALIAS = "alias";
    //密码
    public static final String PASSWORD = "password";
    //电量值
    public static final String POWER_VALUE = "power_value";

    /**
     * The four values from here to LOGIN share one prefix and differ only in their suffix.
     */
    public static final String BINDING = "3irobotics_BINDING";

    public static final String RENAME = "3irobotics_RENAME";

    public static final String FINISH = "3irobotics_FINISH";

    public static final String LOGIN = "3irobotics_LOGIN";

    /**
     * Server choices are plain ints from 0 to 3 rather than an enum, so any stored or compared
     * value is the bare number, and renumbering changes what it means.
     */
    public static final int SERVER_NK = 0;
    public static final int SERVER_EU = 1;
    public static final int SERVER_US = 2;
    public static final int SERVER_AU = 3;

    public static final int NAME_MAX_SIZE= 32;//名称最大长度
}
