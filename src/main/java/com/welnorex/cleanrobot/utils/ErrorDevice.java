package com.welnorex.cleanrobot.utils;

/**
 * Fault types, UI statuses and fault codes overlap in value. 0 is FAULT_TYPE_ERROR, STATUS_NONE
 * and FAULT_NONE alike, so which kind a number is must be known before reading it.
 */
public class ErrorDevice {
    //错误类型
    public static final int FAULT_TYPE_ERROR = 0;//错误类型 提示并阻止清扫流程
    public static final int FAULT_TYPE_EXCEPTION = 1;//系统异常 直接执行回充
    public static final int FAULT_TYPE_STATUS = 3;//状态地址
    public static final int FAULT_TYPE_WARNING = 2; //警告类型
    public static final int FAULT_TYPE_EXTRA = 9;//额外地址
    ;

    //状态
    public static final int STATUS_NONE = 0;//无状态
    public static final int STATUS_CONNECTING = 1;//连接中
    public static final int STATUS_AREA_EDIT_TIP = 2;//编辑区域提示
    public static final int STATUS_WALL_EDIT_TIP = 3;//绘制禁区提示
    ;

    //错误枚举 下标和项目中保持一致
    public static final int FAULT_NONE = 0;

    public static final int FAULT_HWDRIVER = 100;  //驱动报错
    /**
     * 500 to 526 are all used with no gap, declared out of numeric order.
     */
    public static final int FAULT_LOW_START_BATTERY = 502;//电量不足 无法进入清扫
    public static final int FAULT_WHEEL_UP = 501;//车轮悬起
    public static final int FAULT_LIDAR_TIME_OUT = 500;//雷达异常
    public static final int FAULT_GEOMAGETISM_STRUCT = 504;//地磁异常
    public static final int FAULT_DUSTBOX_NOT_EXIST = 503;//尘盒异常
    public static final int FAULT_START_DOCK_FAILED = 505;//起点充电失败 异常模式
    public static final int FAULT_FOLLOWE_IR_EXCEPTION = 506;//跟随式红外异常
    public static final int FAULT_RELOCALIZATION_FAILED = 507;//重定位失败 责无法重新定位到地图
    public static final int FAULT_SLOPE_START_FAILED = 508;//陡坡起点失败 车子倾斜重置时出现
    public static final int FAULT_CLIFF_IR_STRUCT = 509;//跌落式红外异常
    public static final int FAULT_BUMPER_STRUCT = 510;//碰撞模块异常 碰撞轮 轮子无法转动
    public static final int FAULT_GO_DOCK_FAILED = 511;//回充失败 无法找到充电桩停车 无法充电
    public static final int FAULT_PUT_MACHINE_DOCK = 512;//请正确停车到充电桩上 !!!
    public static final int FAULT_NAVIGATION_FAILED = 513;//规划导航失败
    public static final int FAULT_ESCAPE_FAILED = 514;//被困逃生失败

    public static final int FAULT_DOCK_CLIP_EXCEPTION = 515;//充电铜柱弯折！
    public static final int FAULT_BATTERY_TEMPATURE = 516;//电池温度过高\过低!
    public static final int FAULT_SYSTEM_UPGRADE = 517;//系统升级中
    public static final int FAULT_WAIT_CHARGE_FINISH = 518;//等待充电完成后启动
    public static final int FAULT_ROLL_BRUSH_STALL = 519;//滚刷卡顿
    public static final int FAULT_SIDE_BRUSH_STALL = 520;//边刷卡顿
    public static final int FAULT_WATER_BOX_NOT_EXIST = 521;//水箱异常
    public static final int FAULT_MOPPING_NOT_EXIST = 522;//拖布异常
    public static final int FAULT_HANDPPEN_DUST_BOX_FULL = 523;//手机APP打开,尘盒收尘,请在手机APP端操作
    public static final int FAULT_POWER_SWITCH_NOT_OPEN = 524;//电源开关未打开
    public static final int FAULT_WATER_TRUNK_EMPTY = 525;//拖地水箱异常
    public static final int FAULT_DISHCLOTH_DIRTY = 526;//拖地抹布脏了，请清洗干净
    /**
     * 2101 and 2106 belong with the 2100 to 2111 block below.
     */
    public static final int FAULT_BROKEN_CHARING = 2101;//断点续充
    public static final int FAULT_BROKEN_CHARGING_WAIT = 2106;//断点续充等待


    //遥控
    public static final int FAULT_BRUSH_LEFT_BLOCK = 2001;//左刷卡顿 滚刷卡顿一样的
    public static final int FAULT_BRUSH_RIGHT_BLOCK = 2002;//右刷卡顿 滚刷卡顿一样的
    public static final int FAULT_NO_POWER_PLAN_DIS = 2003;//禁区阻碍敬礼执行清扫 使用红外
    public static final int FAULT_BROKEN_GO_HOME = 2100;//正在返回充电桩中哦 主动返回后提示

    public static final int FAULT_DUSBOX_FULL = 2000;  //点击开始吸会进行提示

    //关闭采用状态的方式

    //其他
    public static final int FAULT_ROBOT_GLOBAL_GO_HOME = 2102;//返回充电桩
    public static final int FAULT_AREA_UNREACHABLE_RECHARGING = 2111;//区域不可达
    public static final int FAULT_ROBOT_CHARGE_FINISH = 2105; //充电完成
    public static final int FAULT_GLOBAL_APPOINT_CLEAN = 2107;//预约中不可点
    public static final int FAULT_ROBOT_CHANGING = 2103; //更换中
    public static final int FAULT_ROBOT_USER_GO_HOME = 2104; //主动返回
    public static final int FAULT_ROBOT_REPEAT_CLEAN_ING = 2109; //重复拖地中
    public static final int FAULT_ROBOT_SELF_CHECK_ING = 2110; //自检中
    public static final int FAULT_ROBOT_RELOCALITION_ING = 2108; //重定位中

}
