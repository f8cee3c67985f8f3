// Part of the stand-in of the native bridge library and its cloud/robot (no native library, cloud
// or robot exists here). The static API the app calls; each method hands its work to the bridge
// thread (StandIn), and every answer comes back later through BridgeService.onNativeMessage.
// A method with an empty body is not answered yet.
package com.welnorex.cleanrobot.nativecaller;

public class NativeCaller {

    // ---- network and session ----

    public static boolean NetConnctStatus() {
        return StandIn.connected;
    }

    public static boolean NetOnlinetStatus() {
        return StandIn.connected && StandIn.uid > 0;
    }

    /** type 0: the phone has no network (the bridge is offline); 1 Wi-Fi, 2 mobile. */
    public static void SetNetStatus(int type, String ssid, String ip) {
        StandIn.connected = type != 0;
    }

    /** uid 0 and "" sign the bridge out. */
    public static void SetUserInfo(int uid, String sessionId) {
        StandIn.sessionId = sessionId == null ? "" : sessionId;
        StandIn.uid = uid;
    }

    public static void SetClientInfo(int factoryId, String appVersion) {
    }

    // ---- cloud: accounts ----

    public static void UserLogin(String account, String password, int factoryId) {
        StandIn.post(() -> StandIn.cloud.login(account, password));
    }

    public static void UserAuthLogin(String account, String code, int factoryId) {
        StandIn.post(() -> StandIn.cloud.codeLogin(account, code));
    }

    /** type 3/4 log-in code by mobile/e-mail, 5/6 reset code; lang 1 zh, 2 en, 0 unsaid. */
    public static void UserLoginAuthCode(String account, int type, int factoryId, int lang) {
        StandIn.post(() -> StandIn.cloud.sendCode(account, type));
    }

    public static void UserLogout(int uid, String sessionId) {
        StandIn.post(() -> StandIn.cloud.logout(uid, sessionId));
    }

    public static void UserChangePwd(String oldPassword, String newPassword) {
        StandIn.signedIn(2005, uid -> StandIn.cloud.changePassword(uid, oldPassword, newPassword));
    }

    public static void UserResetPwd(String account, String code, String password, int factoryId) {
        StandIn.post(() -> StandIn.cloud.resetPassword(account, code, password));
    }

    public static void UserDeleteAccount(String reason) {
        StandIn.signedIn(2040, uid -> StandIn.cloud.deleteAccount(uid));
    }

    public static void UserGetPropertyInfo() {
        StandIn.signedIn(2008, uid -> StandIn.cloud.property(uid));
    }

    public static void UserBindEmailAuthCode(String email) {
        StandIn.signedIn(2016, uid -> StandIn.cloud.sendBindCode(uid, email));
    }

    public static void UserBindEmail(String email, String code) {
        StandIn.signedIn(2015, uid -> StandIn.cloud.bindEmail(uid, email, code));
    }

    public static void UserUnBindEmail() {
        StandIn.signedIn(2017, uid -> StandIn.cloud.unbindEmail(uid));
    }

    public static void QueryAppNewestVersion(int factoryId, String appVersion) {
        StandIn.post(() -> StandIn.cloud.newestApp(factoryId));
    }

    // ---- cloud: devices ----

    public static void UserGetDeviceLists(int deviceType) {
        StandIn.signedIn(2012, uid -> StandIn.cloud.deviceList(uid, deviceType));
    }

    public static void UserAddDevice(String ssid, String password) {
        StandIn.signedIn(2013, uid -> StandIn.cloud.addDevice(uid, ssid, password));
    }

    public static void UserDeleteDevice(int devid) {
        StandIn.signedIn(2014, uid -> StandIn.cloud.deleteDevice(uid, devid));
    }

    public static void UserModifyDeviceName(int did, String name) {
        StandIn.signedIn(2023, uid -> StandIn.cloud.renameDevice(uid, did, name));
    }

    public static void UserSetDefaultOptdevice(int did) {
        StandIn.signedIn(2024, uid -> StandIn.cloud.setDefaultDevice(uid, did));
    }

    // ---- robot: selection ----

    /** 0 lets the robot go. */
    public static void SelectedDeviceId(int did) {
        if (did == 0) StandIn.robot.selected = 0;
        else StandIn.signedIn(3015, uid -> StandIn.robot.select(uid, did));
    }

    public static void ClearupDeviceInfo() {
        StandIn.robot.selected = 0;
    }

    // ---- robot: status, settings, cleaning ----

    public static void GetdeviceGlobalInfo(int did) {
        StandIn.signedIn(3022, uid -> StandIn.robot.settings(uid, did));
    }

    public static void GetDeviceWorkStatus() {
        StandIn.signedIn(3500, uid -> StandIn.robot.status());
    }

    public static void DeviceParamsSetting(int kind, int value) {
        StandIn.signedIn(3027, uid -> StandIn.robot.params(kind, value));
    }

    public static void DeviceBackCharge(int did, boolean charge) {
        StandIn.signedIn(3008, uid -> StandIn.robot.dock(uid, did, charge));
    }

    /** 3008 on the selected robot: true go to the dock, false cancel. */
    public static void DeviceBackCharge(boolean charge) {
        StandIn.signedIn(3008, uid -> StandIn.robot.dock(charge));
    }

    public static void DeviceAutoClean(int did, int action) {
        StandIn.signedIn(3010, uid -> StandIn.robot.clean(uid, did, action));
    }

    /** 3010 on the selected robot; action 1 start, 2 pause, 3 pause to edit, 0 stop. */
    public static void DeviceCleanAuto(int action) {
        StandIn.signedIn(3010, uid -> StandIn.robot.clean(3010, StandInRobot.Job.AUTO, action));
    }

    public static void DeviceCleanArea(int action) {
        StandIn.signedIn(3009, uid -> StandIn.robot.clean(3009, StandInRobot.Job.AREA, action));
    }

    public static void DeviceCleanNavi(int action, float x, float y) {
        StandIn.signedIn(3011, uid -> StandIn.robot.stopNavigation(action));
    }

    public static void DeviceCleanPoint(int action) {
        StandIn.signedIn(3013, uid -> StandIn.robot.clean(3013, StandInRobot.Job.POINT, action));
    }

    public static void DeviceBorderClean(int action) {
        StandIn.signedIn(3041, uid -> StandIn.robot.clean(3041, StandInRobot.Job.EDGE, action));
    }

    public static void DeviceMopfloorClean(int action) {
        StandIn.signedIn(3042, uid -> StandIn.robot.clean(3042, StandInRobot.Job.MOP, action));
    }

    public static void DeviceScrewClean(int action) {
        StandIn.signedIn(3043, uid -> StandIn.robot.clean(3043, StandInRobot.Job.SPIRAL, action));
    }

    /** kind 1: preference 1 eco / 2 normal / 3 turbo; kind 2: twice clean 1/0. */
    public static void DeviceSetCleanPreference(int kind, int value) {
        StandIn.signedIn(3044, uid -> StandIn.robot.preference(kind, value));
    }

    public static void DeviceManualCtrl(int did, int direction) {
        StandIn.signedIn(3012, uid -> StandIn.robot.drive(uid, did, direction));
    }

    public static void DeivceSeekLocaltion(int did) {
        StandIn.signedIn(3040, uid -> StandIn.robot.locate(uid, did));
    }

    public static void DeivceSetQuietHours(int enable, int startMinute, int endMinute) {
        StandIn.signedIn(3035, uid -> StandIn.robot.quietHours(enable, startMinute, endMinute));
    }

    public static void DeviceSetTime(long epochSecond, int zoneOffsetSecond, boolean apply) {
        StandIn.signedIn(3029, uid -> StandIn.robotSettings.setTime(uid, zoneOffsetSecond, apply));
    }

    public static void UserGetDeviceTime() {
        StandIn.signedIn(3030, uid -> StandIn.robotSettings.time(uid));
    }

    public static void DeviceConfReset() {
        StandIn.signedIn(3014, uid -> StandIn.robotSettings.reset(uid));
    }

    public static void DeivceZeroCalibration() {
        StandIn.signedIn(3034, uid -> StandIn.robotSettings.zeroCalibration(uid));
    }

    public static void DeviceUpdate() {
        StandIn.signedIn(3023, uid -> StandIn.robotSettings.upgrade(uid));
    }

    public static void DeviceGetAutoInstallParams() {
        StandIn.signedIn(3509, uid -> StandIn.robotSettings.autoUpgrade(uid));
    }

    public static void DeviceSetAutoInstallParams(int open) {
        StandIn.signedIn(3510, uid -> StandIn.robotSettings.autoUpgrade(uid, open));
    }

    // ---- robot: consumables ----

    public static void DeviceGetConsumablesParams(int did) {
        StandIn.signedIn(3516, uid -> StandIn.robotSettings.consumables(uid, did));
    }

    public static void DeviceResetConsumables(int type) {
        StandIn.signedIn(3517, uid -> StandIn.robotSettings.resetConsumable(uid, type));
    }

    // ---- robot: maps ----

    public static void DeviceMapIDGetGlobalMapData(int mask) {
        StandIn.signedIn(4015, uid -> StandIn.robot.map(mask));
    }

    public static void DeviceGetAllGlobalMap() {
        StandInRobotMaps.on(4022, StandInRobotMaps::allMaps);
    }

    public static void DeviceMapIDClearHisttoryMap() {
        StandIn.signedIn(3504, uid -> StandIn.robot.clearMap());
    }

    public static void DeviceMapIDNavigateMove(int mapHeadId, int action, float x, float y, int angle) {
        StandIn.signedIn(3503, uid -> StandIn.robot.navigate(mapHeadId, action, x, y));
    }

    public static void DeviceSetMapIDAreaCleanInfo(int mapHeadId, int kind, int[] types, int[] ids, int[] counts,
                                                   float[] points, int n) {
        StandIn.signedIn(3502, uid -> StandIn.robot.shapes(3502, mapHeadId, types, ids, counts, points, n));
    }

    public static void DeviceSetMapIDVirwallListInfo(int mapHeadId, int kind, int[] types, int[] ids, int[] counts,
                                                     float[] points, int n) {
        StandIn.signedIn(3501, uid -> StandIn.robot.shapes(3501, mapHeadId, types, ids, counts, points, n));
    }

    public static void DeviceArrageRoom(int mapId, int kind, int length, byte[] roomData) {
        StandInRobotMaps.on(3518, r -> StandInRobotMaps.merge(r, mapId, roomData));
    }

    public static void DeviceSplitRoom(int mapId, int kind, int roomId, int lineType, float startX, float startY,
                                       float endX, float endY) {
        StandInRobotMaps.on(3518, r -> StandInRobotMaps.split(r, mapId, roomId, startX, startY, endX, endY));
    }

    public static void UserSetPlanParams(int mapId, int planId, String planName, String mapName, int roomCount,
                                         byte[] rooms, int wallCount, byte[] walls) {
        StandInRobotMaps.on(3505, r -> StandInRobotMaps.savePlan(r, mapId, planId, planName, mapName, roomCount, rooms));
    }

    // ---- robot: records ----

    public static void DeviceQueryCleanRecords() {
        StandInRobotMaps.on(3005, StandInRobotRecords::list);
    }

    /** kind "Time": records from first to last (epoch seconds); "TaskId": the task first (= last). */
    public static void DeviceDeleteCleanRecords(String kind, int first, int last) {
        StandInRobotMaps.on(3006, r -> StandInRobotRecords.delete(r, kind, first, last));
    }

    public static void GetdeviceCleanRecordImage(int taskId) {
        StandInRobotMaps.on(StandInRobotRecords.IMAGE, r -> StandInRobotRecords.image(r, taskId));
    }

    public static void DeviceSetHistoryMap(int mapId, int taskId) {
        StandInRobotMaps.on(3507, r -> StandInRobotMaps.useRecordMap(r, mapId, taskId));
    }

    // ---- robot: schedules ----

    public static void DeviceSetOrderList(int did, int orderId, boolean enable, boolean repeat, int dayMinute,
                                          int weekdays) {
        StandIn.signedIn(3018, uid -> StandInRobotPlans.set(uid, did, orderId, enable, repeat, dayMinute, weekdays));
    }

    public static void UserDeletedeviceOrderRecord(int did, int orderId) {
        StandIn.signedIn(3020, uid -> StandInRobotPlans.delete(uid, did, orderId));
    }

    public static void DeviceMapIDGetOrderRoomsCleanTask() {
        StandInRobotMaps.on(3524, StandInRobotMaps::schedules);
    }

    public static void DeviceMapIDAddOrderCleanRoomsTask(byte[] roomIds, byte[] roomNames, byte[] options) {
        StandInRobotMaps.on(3525, r -> StandInRobotMaps.setSchedule(r, roomIds, roomNames, options));
    }

    public static void DeviceMapIDDeleteOrderCleanTask(int orderId) {
        StandInRobotMaps.on(3513, r -> StandInRobotMaps.deleteSchedule(r, orderId));
    }
}
