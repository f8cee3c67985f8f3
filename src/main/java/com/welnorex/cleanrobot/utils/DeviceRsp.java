/*
 * Defines the integer codes the app uses as a shared vocabulary. These include map data types,
 * device model numbers, device parameter-setting indices and saved-file type codes 4001–4013. The
 * rest are message codes split into bands with Begin/End markers: client 1000–1999, user
 * 2000–2999, device 3000–3999 and records 50000–59999. Small numbers repeat across groups: 1 is at
 * once a global map type, a model number, a parameter index, a verification-code type and the
 * common error. So a value means something only together with the field it came from.
 */
package com.welnorex.cleanrobot.utils;

/**
 * Holds only compile-time int constants, which javac copies into each class that reads them; after
 * changing a value, every such class must be recompiled or it keeps the old number.
 */
public class DeviceRsp {
    /**
     * Map type values run 0–4 and then 6; they share the numbers 0–4 with the parameter indices
     * and other groups below.
     */
    public static final int TYPE_NONE_MAP=0;  //无地图
    public static final int TYPE_GLOBAL_MAP=1; //全局地图（存完整的地图数据）
    public static final int TYPE_PATH_MAP=2;   //路径地图（存扫描仪位置走过的轨迹点数据）
    public static final int TYPE_NAVIGATE_MAP=3; //导航地图
    public static final int TYPE_ROBOT_POSITION_INFO=4; //机器人位置信息

    public static final int TYPE_NAVIGATION_LOAD_MAP =6; //接收设备端定时上传的是否有在使用的地图 6 (是的话就提示用户是否重连)

    //设备模块
    public static final int DEVICE_TYPE_100 =1; //设备型号 100
    /**
     * Model codes run from 1 to 5; no model uses 0, the value an unset int field holds in Java.
     */
    public static final int DEVICE_TYPE_200 =2; //设备型号200
    public static final int DEVICE_TYPE_200A =3; //设备型号 200A
    public static final int DEVICE_TYPE_200S =4; //设备型号 200S
    public static final int DEVICE_TYPE_300 =5; //设备型号 300

    //设备参数设置项
    public static final int DEVICE_PARAMS_SET_ECO = 0;
    /**
     * Parameter-setting items are consecutive indices 0–7, so a new item would take 8, and
     * renumbering changes which item each existing value selects.
     */
    public static final int DEVICE_PARAMS_SET_HIGH_PERFORMANCE = 1;
    public static final int DEVICE_PARAMS_SET_REPEAT = 2;
    public static final int DEVICE_PARAMS_SET_VOICE = 3;
    public static final int DEVICE_PARAMS_SET_VOICE_VALUE = 4;
    public static final int DEVICE_PARAMS_SET_BROKEN_VALUE = 5;
    public static final int DEVICE_PARAMS_SET_CARPET_TURBO = 6;
    public static final int DEVICE_PARAMS_SET_HISTORY_MAP = 7;

    /**
     * Saved-file type codes run 4001–4013 without gaps, above the client, user and device bands,
     * so they cannot equal a message code from those bands.
     */
    public static final int DEVICE_MAP_GLOBAL_DATA = 4001; //设备保存地图文件 4001
    public static final int DEVICE_MAP_LIDAR_DATA = 4002;  //设备保存雷达文件 4002
    public static final int DEVICE_MAP_POSITION_DATA = 4003; //设备保存地图位置信息文件 4003
    public static final int DEVICE_MAP_PATH_DATA = 4004; //设备保存路径数据文件 4004
    public static final int DEVICE_MAP_NAVIGATE_DATA = 4005; //设备保存导航文件 4005
    public static final int DEVICE_MAP_ROBOT_HISTORY = 4006; //设备保存历史扫描仪位置文件 4006
    public static final int DEVICE_MAP_RESET = 4007; //设备保存重置地图再生成文件 4007
    public static final int DEVICE_COVER_PATH = 4008; //设备保存覆盖路径文件 4008
    public static final int DEVICE_ROBOT_HISTORY_EXT = 4009; //设备保存历史扫描仪位置文件 4009
    public static final int DEVICE_LOCAL_DATA_EXT = 4010; //设备保存历史扫描仪位置文件 4010
    public static final int DEVICE_COVER_PATH_EXT = 4011; //设备保存覆盖路径文件 4011
    public static final int DEVICE_MAP_CHARGE_POSITION = 4012; //设备充电桩位置信息文件 4012
    public static final int DEVICE_MAP_NAVIGATION_POSE = 4013; //设备保存扫描仪位置信息文件 4013
    /**
     * These two bound the span 50000–59999; DeviceGetCleanRecordImage (50001) lies inside it.
     */
    public static final int RecordBegin = 50000;  //开始
    public static final int RecordEnd = 59999; //结束

    // 通用错误码0-999

    public static final int COMMON_ZEO = 0;  //COMMON ZEO
    /**
     * COMMON_ERROR and CommonError both equal 1, and COMMON_ZEO and None both equal 0; Java
     * rejects two case labels with the same value in one switch, so only one name per value can
     * appear there.
     */
    public static final int COMMON_ERROR = 1; //通用错误

    // 对应ERROR_XXXX(导致不能再正常执行）
    public static final int CommonError = 1;

    // 对应SUCCESS_XXXX(一般不做处理，可继续正常执行）
    public static final int None = 0;

    // 客户端定义的错误码1000-1999
    public static final int ClientNetStatus = 2;
    /**
     * ClientOnLine through ClientNewestVersion sit inside the ClientBegin–ClientEnd band.
     */
    public static final int ClientOnLine = 1001;  //客户端上线 1001
    public static final int ClientOffline = 1002; //客户端下线 1002
    public static final int ClientNewestVersion = 1003;
    /**
     * 0xB4 is 180 and 0xA0 is 160, so both fall below ClientBegin although they are declared in
     * the client group.
     */
    public static final int NEW_USER_NORMAL_REGISTER = 0xB4;  //新用户注册
    public static final int START_SEARCHIP   =  0xA0;     //自动查找设备IP - 发送报文 160

    // 所有客户端统一定义错误码从1000开始 默认0全局通用错误码，1预留给设备端错误码（不能删除）
    public static final int ClientBegin = 1000;
    public static final int ClientEnd = 1999;

    //验证码类型
    public static final int CODE_TYPE_REGISTER_MOBILE = 1;
    /**
     * Verification-code types pair a purpose (register, login, reset password) with a channel: odd
     * values are mobile, even values are email.
     */
    public static final int CODE_TYPE_REGISTER_EMAIL = 2;
    public static final int CODE_TYPE_LOGIN_MOBILE = 3;
    public static final int CODE_TYPE_LOGIN_EMAIL = 4;
    public static final int CODE_TYPE_RESET_MOBILE_PWD = 5;
    public static final int CODE_TYPE_RESET_EMAIL_PWD = 6;

    /**
     * 10011 is the same number as ErrorCode.ERR_USER_AUTHCODE_WRONG_OR_EXPIRED, so either constant
     * matches that result.
     */
    public static final int USER_CODE_EXPIRED_OR_NOT_EXISTS = 10011; //验证码过期或不存在

    // 用户模块
    public static final int UserBegin = 2000;
    public static final int UserLogin = 2001; //用户登录请求应答  2001
    public static final int UserAuthLogin = 2002; //用户BY授权登录请求应答 2002
    public static final int UserLoginAuthCode = 2003; //用户通过验证码登录请求应答  2003
    public static final int UserLogout = 2004;
    public static final int UserChangePwd = 2005; //用户修改密码请求 2005
    public static final int UserResetPwd = 2006;  //用户重设密码请求--直接修改密码  2006
    public static final int UserResetPwdAuthCode = 2007;
    public static final int UserSyncProperty = 2008;
    public static final int UserModifyProperty = 2009;
    public static final int UserRegisterAuthCode = 2010;  //注册验证码
    public static final int UserRegister = 2011;  //用户注册
    //用户设备绑定模块
    public static final int UserAddDevice = 2013;  //添加设备
    public static final int UserDeleteDevice = 2014; //删除设备
    /**
     * Numbered 2012 but declared after 2013 and 2014, so declaration order does not follow numeric
     * order in this group.
     */
    public static final int UserSyncDeviceList = 2012; //用户同步设备列表
    public static final int UserBindEmail = 2015; // 绑定邮箱
    public static final int UserBindEmailAuthCode = 2016;  //绑定邮箱验证码 2016
    public static final int UserUnbindEmail = 2017;  //解除绑定邮箱
    public static final int UserKickout = 2018;
    public static final int UserCheckNameExit = 2019;
    public static final int UserCheckOnline = 2020;
    public static final int UserBindPhone = 2021;
    public static final int UserGetDeviceOnlineStatus = 2022; //获取设备状态
    public static final int UserModifyDeviceName = 2023;
    public static final int UserSetDefaultOptionDevice = 2024;
    public static final int UserGetLanguage = 2025;
    public static final int UserSetLanguage = 2026;
    public static final int AppNewestVersion = 2027; //获取app最新版本号 2027

    /**
     * Sharing codes come in request/confirm pairs where the confirm is the request plus one:
     * 2028/2029, 2030/2031, 2032/2033.
     */
    public static final int UserSharingAsking = 2028;  //分享设备的用户
    public static final int UserSharingAskingConfirm = 2029;  //分享设备的用户确认
    public static final int UserSharingRemove = 2030; //移除或者取消绑定 2030
    public static final int UserSharingRemoveConfirm = 2031; //移除或者取消绑定时确认
    public static final int UserSharingAdminTransfer = 2032;  //设备权限转移   非管理员是取消绑定
    public static final int UserSharingAdminTransferConfirm = 2033; //设备权限转移确认    非管理员是取消绑定

    public static final int UserSharingAdminGetUserlist = 2034;
    public static final int UserDeleteAccount = 2040; //添加删除账号API  2040

    public static final int UserEnd = 2999;

    // 设备模块设备端递增
    public static final int DeviceBegin = 3000;

    /**
     * Device codes count up from DeviceBegin; all of them down to DeviceTickoutUser, including the
     * 3500 series declared further down, fall within DeviceBegin–DeviceEnd, except
     * DeviceGetCleanRecordImage.
     */
    public static final int DeviceSyncInfo = 3001;
    public static final int DeviceSyncStatus = 3002;
    public static final int DeviceSyncWlanInfo = 3003;
    public static final int DeviceGetFaultInfo = 3004;
    public static final int DeviceQueryCleanRecords = 3005;

    public static final int DeviceDeleteCleanRecords = 3006;
    public static final int DeviceGetIDBySn = 3007;
    public static final int DeviceBackCharge = 3008;

    public static final int DeviceCleanArea = 3009;
    public static final int DeviceCleanAuto = 3010;
    public static final int DeviceCleanNavi = 3011;
    public static final int DeviceCleanManual = 3012;
    public static final int DeviceCleanPoint = 3013;

    public static final int DeviceConfReset = 3014;
    public static final int DeviceCtrlLock = 3015;
    public static final int DeviceCtrlUnlock = 3016;
    public static final int DeviceQueryOrderList = 3017;
    public static final int DeviceSetOrderList = 3018;
    public static final int DeviceModifyOrderList = 3019;
    public static final int DeviceDeleteOrder = 3020;
    public static final int DeviceUpdateInfo = 3021;
    public static final int DeviceGlobalInfo = 3022;
    public static final int DeviceUpdate = 3023;
    public static final int DeviceGetPreferenceInfo = 3024;
    public static final int DeviceModifyPreferenceInfo = 3025;
    public static final int DeviceGetCtrlInfo = 3026;
    public static final int DeviceModifyCtrlInfo = 3027;
    public static final int DeviceSyncTime = 3028;

    public static final int DeviceSetTime = 3029;
    public static final int DeviceGetTime = 3030;
    public static final int DeviceGetAreaInfo = 3031;
    public static final int DeviceSetAreaInfo = 3032;
    public static final int UserMapCtrl = 3033;

    public static final int DeivceZeroCalibration = 3034;
    public static final int DeivceSetQuietHours = 3035;
    public static final int DeivceGetQuietHours = 3036;
    public static final int DeivceSetVirwallList = 3037;
    public static final int DeivceGetVirwallList = 3038;
    public static final int DeivceSetVirwallListExt = 3039;

    // ---------------边刷设置-----------------------------
    public static final int DeviceGetConsumablesParams = 3516; //获取界面边刷消耗的时间 3516
    // ---------------边刷设置-----------------------------

    public static final int DeviceSetCleanPreference = 3044; //设置清扫参数 3044
    /**
     * 3514–3516 are declared here out of numeric order and the rest of the 3500 series further
     * down, so check the whole class for a free value before adding one.
     */
    public static final int DeviceSetWindAndWaterLevel = 3514; //设置清扫风力和水流
    public static final int DeviceGetGlobalParams = 3515; //获取全局参数

    public static final int DeviceEnd = 3999;



    // 设备模块设备端递增历史地图编号

    public static final int MapIdSetVirWallInfo = 3501;//设置禁区虚拟墙
    public static final int MapIdSetAreaCleanInfo = 3502;//设置区域清扫框
    public static final int MapIdSetNavigatePositionInfo = 3503;//设置导航点

    public static final int MapIdSetClearHistoryMap = 3504; //MAP_ID_SET_CLEAR_HISTORY_MAP  //清除历史地图
    public static final int MapIdSetPlanParams = 3505;//设置清扫方案
    public static final int MapIdSetNameParams = 3506;//设置地图名称

    public static final int MapIdSelectHistoryMapParams = 3507; //MAP_ID_SELECT_HISTORY_MAP_PARAMS  //选用其他历史地图
    public static final int MapIdSelectMapPlan = 3508;


    public static final int MapIdPushWorkStatusInfo = 3500; //推送工作状态

    public static final int DeviceGetCleanRecordImage = 50001;  // 获取清扫图片

    /**
     * Get comes before Set here: Get is 3509 and Set 3510, and for order info Get is 3511, Set
     * 3512 and Delete 3513.
     */
    public static final int DeviceSetCheckStatus = 3510;  // 设置APP目前的页面状态  3510
    public static final int DeviceGetCheckStatus = 3509; //获取上一次在上面设置的方式 3509

    public static final int DeviceSetOrderInfo = 3512;  //预约New任务-预约导航
    public static final int DeviceGetOrderInfo = 3511;  //预约New任务-获取关于预约清扫的信息

    public static final int DeviceDeleteOrderInfo = 3513; //删除APP预约的清扫信息 3513

    public  static final int DeviceForcerebuildMap = 3522; //重新建图 3522
    public  static final int DeviceGetAllGlobalMap= 3523; //无覆盖路径回传时获取全局地图
    public  static final int DeviceSetWaitingMap= 3520; //指定waiting地图   3520

    /**
     * Room order codes use the same Get/Set/Delete layout as order info: Get 3524, Set 3525,
     * Delete 3526.
     */
    public  static final int DeviceSetOrderRoomsInfo= 3525; //设置按编号选择房间进行清扫的信息

    public  static final int DeviceGetOrderRoomsInfo= 3524; //获取按照编号选择房间进行预约清扫的信息

    public  static final int DeviceDeleteOrderRoomsInfo= 3526; //删除房间清扫的相关信息

    public  static final int DeviceGetIntoModeIdle= 3521; //抄进入空闲状态

    public  static final int DeviceIgnoreFirstMapName= 3519; //按任意键进行忽略waiting的编号  3519

    public  static final int DeviceResetConsumablesParams= 3517; //设置重置耗材时间 //3517

    public  static final int DeviceArrangeRoom= 3518; //整理房间  3518

    /**
     * 3040–3043 continue the 3000 series after DeivceSetVirwallListExt (3039), and
     * DeviceSetCleanPreference takes 3044.
     */
    public static final int DeivceSeekLocaltion= 3040; //设备设置寻找机器
    public static final int DeviceBorderClean= 3041;  //设备设置边扫
    public static final int DeviceMopfloorClean= 3042; //设备设置扫地
    public static final int DeviceScrewClean= 3043; //设备设置拖地

    /**
     * 3990 stays inside the device band, below DeviceEnd, and apart from the consecutive 3001–3044
     * codes.
     */
    public static final int DeviceTickoutUser = 3990; //踢除用户
}
