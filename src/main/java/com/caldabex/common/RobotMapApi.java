/*
 * Decodes compressed map packets from a robot and hands the results to a GlobalView that draws the
 * map, and also offers helpers that turn a map grid into a bitmap. parseMapData queues parseCMDMsg
 * on the view's event queue; global packets then go to parseGlobalInfo, which reads a leading bit
 * mask and then, in a fixed order, one section for each set bit, storing each in a field.
 * updateMap then pushes only the sections named by that same mask to the view. Room links, room
 * enable flags and the room chain all build on the clean plan decoded before them, so the plan
 * must arrive in the same or an earlier packet. Most view-facing methods quietly do nothing until
 * initMapView has created the view, while the plain getters need it to exist.
 */
package com.caldabex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.mivevo.R;
import com.mivevo.common.ViewDataCommon;
import com.mivevo.utils.LogUtils;
import com.caldabex.bean.AreaByteInfo;
import com.caldabex.bean.AreaListInfo;
import com.caldabex.bean.CleanPlanInfo;
import com.caldabex.bean.CleanRoomChain;
import com.caldabex.bean.HistoryHeadInfo;
import com.caldabex.bean.HistoryPoseInfo;
import com.caldabex.bean.MapHeadInfo;
import com.caldabex.bean.MemoryMap;
import com.caldabex.bean.RobotChargeInfo;
import com.caldabex.bean.RobotPoseInfo;
import com.caldabex.bean.RoomEnableInfo;
import com.caldabex.bean.SpotInfo;
import com.caldabex.bean.StatusInfo;
import com.caldabex.glview.GlobalView;
import com.mivevo.glview.MapDataParseListener;
import com.caldabex.main.GridMap;
import com.mivevo.utils.MD5Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Keeps the last decoded section of each kind until a later packet replaces it, and owns at most
 * one GlobalView, created lazily by initMapView.
 */
public class RobotMapApi {
    private static final String TAG = "RobotMapApi";
    /**
     * addCleanArea and addWallArea add a rectangle only while the current count of that kind is
     * below this, so those two methods never take a kind past 10 areas.
     */
    public static final int MAX_AREA_NUM = 10;

    /**
     * Command codes passed as rs_cmd to parseMapData. Within this class parseCMDMsg acts only on
     * MAP_GET_GLOBAL_INFO, MAP_PUSH_GLOBAL_INFO, MAP_PUSH_POSITION_INFO,
     * MAP_PUSH_CHARGE_POSITION_INFO and MAP_ID_PUSH_ALL_GLOBAL_MAP_INFO; any other code passes
     * through the switch with no effect.
     */
    public static final int DEVICE_MAP_GLOBAL_DATA = 4001;    // 全局地图
    public static final int DEVICE_MAP_LIDAR_DATA = 4002;    // 激光数据
    public static final int DEVICE_MAP_POSITION_DATA = 4003;    // 实时点云
    public static final int DEVICE_MAP_PATH_DATA = 4004;    // 实时路径
    public static final int DEVICE_MAP_NAVIGATE_DATA = 4005;    // 导航设置点
    public static final int DEVICE_MAP_ROBOT_HISTORY = 4006;  //历史路线
    public static final int DEVICE_MAP_RESET = 4007;  //重定位
    public static final int DEVICE_COVER_PATH = 4008;  //覆盖路径自动解绑
    public static final int DEVICE_ROBOT_HISTORY_EXT = 4009;  //历史路线 开始和 结束 标志位 ext
    public static final int DEVICE_LOCAL_DATA_EXT = 4010;  //当前清扫路径 开始和 结束 标志位 ext
    public static final int DEVICE_COVER_PATH_EXT = 4011;  //覆盖路径图片ext
    public static final int DEVICE_MAP_CHARGE_POSITION = 4012;    // 返回充电点位置
    public static final int DEVICE_MAP_NAVIGATION_POSE = 4013;    // 设置导航点
    public static final int DEVICE_MAP_ROBOT_HISTORY_POSE  = 4014;  //路径坐标转换
    public static final int MAP_GET_GLOBAL_INFO = 4015;  //获取当前地图信息
    public static final int DEVICE_DELETE_HISTORY_MAP = 4020;//删除历史地图
    public static final int MAP_PUSH_GLOBAL_INFO        = 4016;  //推送当前地图信息
    public static final int MAP_PUSH_POSITION_INFO      = 4017;  //推送机器人当前位置信息(mc)
    public static final int MAP_PUSH_COVER_INFO         = 4018;  //推送清扫轨迹信息
    public static final int MAP_PUSH_CHARGE_POSITION_INFO = 4019;      // 推送充电点位置
    public static final int MAP_ID_PUSH_HAS_WAITING_BE_SAVED_INFO = 4021;
    public static final int MAP_ID_PUSH_ALL_GLOBAL_MAP_INFO = 4022;

    public static final int MAP_DATA_ALL = 0x38FF;
    public static final int MAP_DATA_AREA = 0x39FF;
    public static final int MAP_DATA_SPOT = 0x3AFF;
    public static final int MAP_DATA_IDLE_WALL = 0x3CFF;

    /**
     * Bits of the int that opens every global packet; a set bit means that section follows in the
     * buffer. Sections are read in parseGlobalInfo's call order, not in bit order: with mask
     * 0x0883 (STATUS, DATA, ROBOT, CLEAN_PLAN) the buffer holds status, then map head, then robot
     * pose, then clean plan, and MAP_CHAIN (0x4000) is read after MAP_ROOM_ENABLE (0x2000).
     */
    public static final int MAP_STATUS = 0x0001;
    public static final int MAP_DATA = 0x0002;
    public static final int MAP_HISTORY = 0x0004;
    public static final int MAP_CHARGE = 0x0008;
    public static final int MAP_WALL = 0x0010;
    public static final int MAP_AREA = 0x0020;
    public static final int MAP_SPOT = 0x0040;
    public static final int MAP_ROBOT = 0x0080;
    public static final int MAP_CLEAN_PLAN = 0x0800;
    public static final int MAP_ROOM_LINK = 0x1000;
    public static final int MAP_CHAIN = 0x4000;
    public static final int MAP_ROOM_ENABLE = 0x2000;
    public static final int MAP_IDLE_WALL = 0x0400;
    public static final int MAP_AREA_MEMORY = 0x0100;
    public static final int MAP_SPOT_MEMORY = 0x0200;


    /**
     * A section's field changes only when its bit is set in a packet, so a packet without that bit
     * leaves the earlier value in place; updateMap also checks the mask, so such a stale value is
     * not pushed to the view again.
     */
    private StatusInfo mStatusInfo;
    private MapHeadInfo mMapHeadInfo;
    private RobotPoseInfo mRobotPoseInfo;
    private HistoryHeadInfo mHistoryHeadInfo;
    private RobotChargeInfo mRobotChargeInfo;
    private AreaListInfo mWallListInfo;
    private AreaListInfo mAreaListInfo;
    private SpotInfo mSpotInfo;
    private CleanPlanInfo mCleanPlanInfo;

    private CleanRoomChain mCleanRoomChain ;

    private RoomEnableInfo mRoomEnableInfo ;

    /**
     * Created once by initMapView and reused by every later call; nothing here sets it back to
     * null.
     */
    private GlobalView mGlobalView;

    /**
     * Starts at -1. parseMapHead sets it from the map head, and parseCleanPlan, which runs later
     * in the same packet, overwrites it with the plan's id when both sections are present.
     */
    private int mMapHeadId = -1;


    private MapListener mMapListener ;

    private StatusListener mStatusListener  ;

    /**
     * Holds the still-compressed packet, not the decoded bytes, and only from packets whose mask
     * has both MAP_DATA and MAP_CLEAN_PLAN.
     */
    private byte[] mCacheGlobal ;

    /**
     * Pose id from the most recent history section, set in updateMap.
     */
    private int mPoseId;

    /**
     * Set by onPause and cleared when a MAP_GET_GLOBAL_INFO packet is handled.
     */
    private boolean mIsOnPause;

    private String mGlobalMd5 ;

    public boolean add_new_plan = false;

    public void setStatusListener(StatusListener statusListener) {
        this.mStatusListener = statusListener;
    }

    public void setMapListener(MapListener mapListener) {
        mMapListener = mapListener;
    }

    /**
     * Like the other listener setters below, this only forwards to an existing view; a listener
     * set before initMapView is dropped, not kept for later.
     */
    public void setRobotPoseDetectListener(GlobalView.RobotPoseDetectListener robotPoseDetectListener) {
        if (mGlobalView != null) {
            mGlobalView.setRobotPoseDetectListener(robotPoseDetectListener);
        }

    }

    public void setSpotDetectListener(GlobalView.SpotDetectListener spotDetectListener) {
        if (mGlobalView != null) {
            mGlobalView.setSpotDetectListener(spotDetectListener);
        }
    }

    public void setChargeBaseDetectListener(GlobalView.ChargeBaseDetectListener listener) {
        if (mGlobalView != null) {
            mGlobalView.setChargeBaseDetectListener(listener);
        }
    }

    public void setDeleteVWallRectListener(GlobalView.DeleteVWallRectListener listener) {
        if (mGlobalView != null) {
            mGlobalView.setDeleteVWallRectListener(listener);
        }
    }

    public void setMapDataParseListener(MapDataParseListener listener) {
        if (mGlobalView != null) {
            mGlobalView.setMapDataParseListener(listener);
        }
    }

    public void setRoomListener(GlobalView.RoomListener roomListener){
        if(mGlobalView != null){
            mGlobalView.setRoomListener(roomListener);

        }
    }

    /**
     * The same view is moved into whichever container is given. It must not still sit in a
     * different container at that time, because Android's addView rejects a child that already has
     * a parent. Calling again with the same layout just removes and re-adds it.
     */
    public void initMapView(Context context, FrameLayout frameLayout) {
        if (mGlobalView == null) {
            mGlobalView = new GlobalView(context);
        }
        // Removes every existing child, not only an earlier map view, so the container ends up
        // holding the map alone.
        if (frameLayout.getChildCount() != 0) {
            frameLayout.removeAllViews();
        }
        frameLayout.addView(mGlobalView);
    }

    /**
     * Builds a separate view that is never stored in mGlobalView, so parsed packets, listeners and
     * setters of this class never reach it; it shows the given map head once and is only reachable
     * through the layout.
     */
    public void initMemoryMapView(Context context, FrameLayout frameLayout,MapHeadInfo mapHeadInfo) {
        GlobalView globalView = new GlobalView(context);
        if (frameLayout.getChildCount() != 0) {
            frameLayout.removeAllViews();
        }
        frameLayout.addView(globalView);
        globalView.updateGlobalMap(mapHeadInfo);
        globalView.requestRender();
    }

    public GlobalView getGlobalView(){
        return mGlobalView;
    }
    public void resetMap() {
        LogUtils.i(TAG, "resetMap");
        if (mGlobalView != null) {
            mGlobalView.resetMap();
        }
    }

    public void resetChainMap() {

        if (mGlobalView != null) {
            mGlobalView.resetChainMap();
        }
    }
    public void clearMd5() {
        LogUtils.i(TAG, "clearMd5");

        if (mGlobalView != null) {
            mGlobalView.clearMd5();
        }
    }

    /**
     * Decoding runs later inside the queued event, not on the caller's thread, and buf is read at
     * that time, so the caller must not reuse the array afterwards. Without a view the packet is
     * dropped.
     */
    public void parseMapData(final int rs_cmd, final byte[] buf,final boolean parseChain) {
        if (mGlobalView == null) {
            return;
        }
        mGlobalView.queueEvent(new Runnable() {
            @Override
            public void run() {
                RobotMapApi.this.parseCMDMsg(rs_cmd, buf, mGlobalView, parseChain);
            }
        });
    }

    /**
     * Needs initMapView first. Because it uses the same queue as parseMapData, it runs after any
     * packets already queued.
     */
    public void updateGridMap(final List<Byte> roomIdList) {
        mGlobalView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mGlobalView.updateGridMap(roomIdList);
                mGlobalView.requestRender();
            }
        });
    }


    public void setBackground(Drawable background) {
        if (mGlobalView != null) {
            mGlobalView.setBackground(background);
        }
    }

    public void setCurrentCleanMode(int cleanMode, boolean showDraw) {
        LogUtils.i(TAG, "setCurrentCleanMode: " + showDraw);
        if (mGlobalView != null) {
            mGlobalView.setCleanMode(cleanMode, showDraw);
        }
    }

    public void setIsSelectRoom(boolean isSelectRoom) {

        if (mGlobalView != null) {
            mGlobalView.setIsSelectRoom(isSelectRoom);
        }
    }

    public void resetEnableRoom() {
        if (mGlobalView != null) {
            mGlobalView.resetEnableRoom();
        }
    }

    /**
     * Like the other plain getters and actions below without a null check, this needs initMapView
     * to have run.
     */
    public int getCleanMode(){
        return mGlobalView.getCleanMode();
    }

    public boolean getIsEdit(){
        return mGlobalView.getIsEdit();
    }

    public void setEdit(boolean isEdit) {
        if (mGlobalView != null) {
            mGlobalView.setAreaEdit(isEdit);
        }
    }

    /**
     * Returns 0 when there is no view, which addCleanArea and addWallArea also report in that
     * case.
     */
    public int getAreaNumber(boolean isWall) {
        if (mGlobalView != null) {
            return mGlobalView.getAreaNumber(isWall);
        } else {
            return 0;
        }
    }

    public void clearAreaMap() {
        if (mGlobalView != null) {
            mGlobalView.clearAreaMap();
        }
    }

    public void createRectMap(boolean isWall,int shape) {
        if (mGlobalView != null) {
            mGlobalView.addAreaRect(isWall,shape);
        }
    }

    public void updateAreaData(boolean isWall, int areaCount, Vector<Integer> ids, Vector<Integer> types, Vector<float[]> points) {
        if (mGlobalView != null) {
            mGlobalView.updateAreaData(isWall, areaCount, ids, types, points);
        }
    }

    public void setShowArea(boolean isShowArea){
        if (mGlobalView != null) {
            mGlobalView.setShowArea(isShowArea);
        }
    }

    public boolean isChangeArea(){
        if (mGlobalView != null) {
            return mGlobalView.isChangeArea();
        }else{
            return false;
        }

    }

    public void setShowArea(){

    }
    public void restoreWall(){
        if (mGlobalView != null) {
            mGlobalView.restoreArea();
        }
    }
    public boolean isMapInitialized(){
        if(mGlobalView != null){
            return mGlobalView.isMapInitialized();

        }else{
            return false;
        }
    }
    public void clearNavigationPose(){
        if(mGlobalView != null){
            mGlobalView.clearNavigationPose();
        }
    }

    /**
     * Returns the count before adding, with a fixed shape of 1. With 3 clean areas it adds one,
     * turns on editing and returns 3; with 10 it adds nothing and returns 10, so a caller can
     * compare the result with MAX_AREA_NUM to learn whether a rectangle was added.
     */
    public int addCleanArea(boolean isWall) {
        if (mGlobalView == null) {
            return 0;
        }
        int number = mGlobalView.getAreaNumber(isWall);
        if (number < MAX_AREA_NUM) {
            createRectMap(isWall,1);
            setEdit(true);
        }
        return number;
    }

    /**
     * Same count check and return value as addCleanArea, but the caller chooses the shape passed
     * to the view.
     */
    public int addWallArea(boolean isWall,int shape) {
        if (mGlobalView == null) {
            return 0;
        }
        int number = mGlobalView.getAreaNumber(isWall);
        if (number < MAX_AREA_NUM) {
            createRectMap(isWall,shape);
            setEdit(true);
        }
        return number;
    }


    public float[] userGetSettingNavigationPose() {
        return mGlobalView.getSettingNavigationPose();
    }

    public Vector<float[]> getAreaData() {
        return mGlobalView.getAreaData();
    }

    public List<AreaByteInfo> getAreaByteInfo(){
        return mGlobalView.getAreaByteInfo();
    }

    public void reLocation() {
        mGlobalView.reLocation();
    }

    public int getEventMode() {
        return mGlobalView.getEventMode();
    }

    public void setRoomText(String name) {
        mGlobalView.setRoomText(name);
    }



    /**
     * Null until the first non-empty clean-plan section has been decoded.
     */
    public CleanPlanInfo getCleanPlanInfo() {
        return mCleanPlanInfo;
    }

    public void setCurrentCleanPlanId(int roomCleanPlanId){
        if(mGlobalView !=null) {
            mGlobalView.setCurrentCleanPlanId(roomCleanPlanId);
        }
    }



    public void setRoomEnableEdit(boolean isEdit){
        if(mGlobalView != null){
            mGlobalView.setRoomEnableEdit(isEdit);
        }
    }

    /**
     * MAP_GET_GLOBAL_INFO has no break, so it clears the pause flag and then decodes exactly like
     * MAP_PUSH_GLOBAL_INFO. Position and charge pushes are dropped until the view reports an
     * initialized map, so a pose received before the first global map is lost, not queued. The
     * all-maps case catches any Exception, while the global case catches only OutOfMemoryError
     * here; parseGlobalInfo deals with its own exceptions.
     */
    private void parseCMDMsg(int cmd, byte[] bytes, GlobalView globalView,boolean parseChain) {
        LogUtils.w(TAG, "parseCMDMsg: cmd = " + cmd + "   , bytes.length = " + bytes.length);
        ByteBuffer byteBuffer;
        switch (cmd) {
            case MAP_GET_GLOBAL_INFO:
                mIsOnPause = false;
            case MAP_PUSH_GLOBAL_INFO:
                try{
                    parseGlobalInfo(bytes,parseChain);

                }catch (OutOfMemoryError e){
                    LogUtils.e(TAG,"parseGlobalInfo : " + e);
                }
                break;
            case MAP_PUSH_POSITION_INFO:
                if (globalView.isMapInitialized()) {
                    // Copies into a direct buffer in the device's native byte order, so the pose
                    // fields are read in that order and the sender must use the same one.
                    byteBuffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
                    byteBuffer.put(bytes).position(0);
                    RobotPoseInfo robotPoseInfo = new RobotPoseInfo(byteBuffer);
                    globalView.updateRobot(robotPoseInfo);
                }
                break;
            case MAP_PUSH_CHARGE_POSITION_INFO:
                if (globalView.isMapInitialized()) {
                    globalView.updateChargePosition(bytes);
                }
                break;
            case MAP_ID_PUSH_ALL_GLOBAL_MAP_INFO:
                try {
                    parseAllGlobalInfo(bytes);
                }catch (Exception e){
                    LogUtils.e(TAG,"parse all cleaninfo error=" + e);
                }

                break;

        }
    }

    public int getMapHeadId(){
        return mMapHeadId;
    }

    public byte[] getCacheGlobal() {
        return mCacheGlobal;
    }

    /**
     * Order of work: uncompress, read the mask, run the section readers in order on one shared
     * buffer, push to the view, then request a render. When uncompressing fails or runs out of
     * memory, it returns before rendering. An exception in any reader skips the remaining readers
     * and updateMap, but the sections already decoded stay in their fields and the render request
     * still runs.
     */
    public void parseGlobalInfo(byte[] data,boolean parseChain) {
        MD5Util.getMD5String(data);
        byte[] bytes = null;
        try {
            bytes = ViewDataCommon.uncompress(data);
        } catch (OutOfMemoryError e) {
            LogUtils.e(TAG, "parseGlobalInfo OutOfMemoryError", e);
        }
        if (bytes == null) {
            return;
        }
        LogUtils.i(TAG, "parseGlobalInfo bytes.length = " + bytes.length);
        // Native byte order, as for position packets; every section constructor reads from this
        // buffer in that order.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
        byteBuffer.put(bytes).position(0);

        // The first four bytes are the mask; every section reader below starts from the position
        // just after it.
        final int mask = byteBuffer.getInt();
        // A mask of 0x0802 is cached and 0x0002 alone is not: both MAP_DATA and MAP_CLEAN_PLAN
        // must be set.
        if((mask & MAP_DATA) > 0 && (mask & MAP_CLEAN_PLAN) > 0 ){
            mCacheGlobal = data;
        }
        LogUtils.w(TAG, "parseGlobalInfo mask : " + mask + " -> " + Integer.toBinaryString(mask));
        try {
            // This order has to match the packet layout, because each constructor advances the
            // shared buffer position; reading sections in another order would decode every later
            // section from the wrong bytes.
            parseStatus(mask, byteBuffer);
            parseMapHead(mask, byteBuffer);
            parseHistoryHead(mask, byteBuffer);
            parseRobotCharge(mask, byteBuffer);
            parseWallList(mask, byteBuffer);
            parseAreaList(mask, byteBuffer);
            parseSpot(mask, byteBuffer);
            parseRobotPose(mask, byteBuffer);
            parseCleanPlan(mask, byteBuffer);
            parseRoomLink(mask, byteBuffer);
            parseRoomEnable(mask,byteBuffer);
            // When parseChain is false the chain bytes are simply left unread; since the chain is
            // the last section, no later reader depends on them.
            if(parseChain) {
                parseChain(mask,byteBuffer);
            }
            updateMap(mask,parseChain);
        } catch (Exception e) {
            LogUtils.e(TAG, "parseGlobalInfo Exception", e);
        }catch (OutOfMemoryError e){
            LogUtils.e(TAG, "parseGlobalInfo --->OutOfMemoryError", e);
        }

        // Needs mGlobalView; the parseMapData path has already checked it, but a direct call
        // before initMapView does not.
        mGlobalView.requestRender();
    }

    /**
     * Also forwards the new status to the status listener through notifyStatus.
     */
    private void parseStatus(int mask, ByteBuffer byteBuffer) {
        if ((mask & MAP_STATUS) > 0) {
            mStatusInfo = new StatusInfo(byteBuffer);
            LogUtils.i(TAG, "StatusInfo -> " + mStatusInfo);
            notifyStatus(mStatusInfo);
        }
    }

    /**
     * Sets mMapHeadId, which parseCleanPlan may overwrite later in the same packet.
     */
    private void parseMapHead(int mask, ByteBuffer byteBuffer) {
        if ((mask & MAP_DATA) > 0) {
            mMapHeadInfo = new MapHeadInfo(byteBuffer);
            LogUtils.i(TAG, "MapHeadInfo -> " + mMapHeadInfo);
            mMapHeadId = mMapHeadInfo.getMapHeadId();
        }
    }

    private void parseHistoryHead(int mask, ByteBuffer byteBuffer) {
        if ((mask & MAP_HISTORY) > 0) {
            mHistoryHeadInfo = new HistoryHeadInfo(byteBuffer);
            LogUtils.i(TAG, "HistoryHeadInfo -> " + mHistoryHeadInfo);
        }
    }

    private void parseRobotCharge(int mask, ByteBuffer byteBuffer) {
        if ((mask & MAP_CHARGE) > 0) {
            mRobotChargeInfo = new RobotChargeInfo(byteBuffer);
            LogUtils.i(TAG, "RobotChargeInfo -> " + mRobotChargeInfo);
        }
    }

    private void parseWallList(int mask, ByteBuffer byteBuffer) {
        if ((mask & MAP_WALL) > 0) {
            mWallListInfo = new AreaListInfo(byteBuffer);
            LogUtils.i(TAG, "WallListInfo -> " + mWallListInfo);
        }
    }

    private void parseAreaList(int mask, ByteBuffer byteBuffer) {
        if ((mask & MAP_AREA) > 0) {
            mAreaListInfo = new AreaListInfo(byteBuffer);
            LogUtils.i(TAG, "AreaListInfo -> " + mAreaListInfo);
        }
    }

    private void parseSpot(int mask, ByteBuffer byteBuffer) {
        if ((mask & MAP_SPOT) > 0) {
            mSpotInfo = new SpotInfo(byteBuffer);
            LogUtils.i(TAG, "SpotInfo -> " + mSpotInfo);
        }
    }

    /**
     * Pushes the pose to the view right away; updateMap pushes the same object again after all
     * sections are read.
     */
    private void parseRobotPose(int mask, ByteBuffer byteBuffer) {
        if ((mask & MAP_ROBOT) > 0) {
            mRobotPoseInfo = new RobotPoseInfo(byteBuffer);
            LogUtils.i(TAG, "RobotPoseInfo -> " + mRobotPoseInfo);
            mGlobalView.updateRobotPosition(mRobotPoseInfo);
        }
    }

    /**
     * With its bit set but no bytes left, the earlier plan is kept and listeners are not told.
     * Otherwise the plan replaces the old one and its map head id becomes mMapHeadId.
     * onFirstCleanListener fires only when the plan has at least one room, before the map list and
     * plan list callbacks. An exception is logged and swallowed, and the next reader starts
     * wherever the constructor stopped.
     */
    private void parseCleanPlan(int mask, ByteBuffer byteBuffer) {
        if ((mask & MAP_CLEAN_PLAN) > 0) {
            try {
                if(byteBuffer.remaining() == 0){
                    LogUtils.i(TAG, "parseCleanPlan -> null");
                    return;
                }
                mCleanPlanInfo = new CleanPlanInfo(byteBuffer);
                LogUtils.i(TAG, "CleanPlanInfo -> " + mCleanPlanInfo);
                mMapHeadId = mCleanPlanInfo.getMapHeadId();
                if(mMapListener == null){
                    return;
                }
                Log.i(TAG, "parseCleanPlan: " + mCleanPlanInfo);
                if(mCleanPlanInfo.getCleanRoomList() != null && mCleanPlanInfo.getCleanRoomList().size() > 0) {
                    mMapListener.onFirstCleanListener();
                }
                mMapListener.onUpdateMapList(mCleanPlanInfo.getMapList());
                mMapListener.onUpdateCleanPlanList(mCleanPlanInfo.getCurrentCleanPlanId(),mCleanPlanInfo.getRoomCleanPlanList());
            } catch (Exception e) {
                LogUtils.e(TAG, "parseCleanPlan: Exception--> " + e);
            }
        }
    }

    /**
     * Reads a size by size byte matrix, where size is the number of rooms in the current plan and
     * row i lists the rooms linked to room i. With rooms 5, 7 and 9 and a first row of 0,1,1, room
     * 5 gets links [7, 9]. If the plan has no rooms, or fewer than size*size bytes remain (4 rooms
     * need 16), nothing is read. If no plan exists at all, the call on null throws and is caught
     * below.
     */
    private void parseRoomLink(int mask, ByteBuffer byteBuffer) {
        if ((mask & MAP_ROOM_LINK) > 0) {
            try {
                List<CleanPlanInfo.CleanRoom> roomList = mCleanPlanInfo.getCleanRoomList();
                if (roomList == null || roomList.isEmpty()) {
                    LogUtils.i(TAG, "parseRoomLink roomList : " + roomList);
                    return;
                }
                int size = roomList.size();
                int length = byteBuffer.remaining();
                if (length < size * size) {
                    LogUtils.e(TAG, "parseRoomLink error -> size : " + size + ", length : " + length);
                    return;
                }
                for (int i = 0; i < size; i++) {
                    CleanPlanInfo.CleanRoom cleanRoom = roomList.get(i);
                    List<Byte> linkArray = cleanRoom.getLinkRoomList();
                    // Clearing first keeps repeated packets from adding the same links again.
                    linkArray.clear();
                    for (int j = 0; j < size; j++) {
                        byte doorNumber = byteBuffer.get();
                        if (doorNumber != 0) {
                            byte roomId = roomList.get(j).getRoomId();
                            linkArray.add(roomId);
                        }
                    }
                    LogUtils.i(TAG, "parseRoomLink roomId : " + cleanRoom.getRoomId() + " -> " + linkArray.toString());
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "parseRoomLink: Exception--->" + e );
            }

        }
    }

    /**
     * Marks each plan room enabled when its id is in the received set and disabled otherwise. If
     * the constructor throws, the field keeps the value from an earlier packet and the rest of the
     * method works with that. The listener hears about the set before the plan's room list is
     * checked, but only when a plan exists.
     */
    private void parseRoomEnable(int mask, ByteBuffer byteBuffer) {
        if((mask & MAP_ROOM_ENABLE) > 0){
            try {
                mRoomEnableInfo = new RoomEnableInfo(byteBuffer);
            }catch (Exception e){
                LogUtils.e(TAG,"parseRoomEnable Exception : ",e);
            }

            LogUtils.i(TAG,"RoomEnableInfo -> " + mRoomEnableInfo);
            if(mRoomEnableInfo == null){
                return;
            }
            HashSet<Byte> roomIds = mRoomEnableInfo.getRoomId();
            if( roomIds == null || mCleanPlanInfo == null ){
                return;
            }
            if(mMapListener != null) {
                mMapListener.onRoomEnableInfo(mRoomEnableInfo.getMapHeadId(), mRoomEnableInfo.getSize(), roomIds);
            }
            List<CleanPlanInfo.CleanRoom> list = mCleanPlanInfo.getCleanRoomList();
            if(list == null || list.isEmpty()){
                return;
            }
            for (CleanPlanInfo.CleanRoom room : list){
               room.setEnable(roomIds.contains(room.getRoomId()));
            }

        }
    }

    /**
     * Works only when a plan exists and its current plan id matches one of its room plans;
     * otherwise it returns before reading the chain bytes. Rooms of that plan whose clean type
     * equals 1 are selected, the chain section is decoded, and the chain's point list is rebuilt
     * from the selected rooms' points alone. Each room's distinct point values other than -1 are
     * gathered, and any value found in two or more selected rooms is rewritten to -2 on every
     * point before the list goes to the view.
     */
    private void parseChain(int mask, ByteBuffer  byteBuffer) {
        if ((mask & MAP_CHAIN) > 0) {
          if(mCleanPlanInfo == null) {
              return ;
          }
            LogUtils.e(TAG,"MASK   = " + mask);
          LogUtils.i(TAG,"parseChain: mCleanPlanInfo +++ ");
          List<CleanPlanInfo.RoomCleanPlan.CleanRoomInfo> selectRoomList = new ArrayList<>();
          List<CleanPlanInfo.RoomCleanPlan> roomCleanPlanList = mCleanPlanInfo.getRoomCleanPlanList();
          CleanPlanInfo.RoomCleanPlan roomCleanPlan = null;
          // Linear search by plan id; the first match wins.
          for(int i = 0 ; i < roomCleanPlanList.size() ;i++){
              if(roomCleanPlanList.get(i).getRoomCleanPlanId() == mCleanPlanInfo.getCurrentCleanPlanId()){
                  roomCleanPlan = roomCleanPlanList.get(i);
                  break;
              }
          }
          if(roomCleanPlan == null){
              return ;
          }
          List<CleanPlanInfo.RoomCleanPlan.CleanRoomInfo> cleanRoomList = roomCleanPlan.getCleanRoomList();
          for(int i = 0 ; i < cleanRoomList.size() ;i++){
              CleanPlanInfo.RoomCleanPlan.CleanRoomInfo cleanRoomInfo = cleanRoomList.get(i);
              if(cleanRoomInfo.getCleanType() == 1){
                  selectRoomList.add(cleanRoomInfo);
              }
          }
            LogUtils.e(TAG,"parseChain: selectRoomList " + selectRoomList.size() +" , " + selectRoomList.toString());
            // Reads the rest of the buffer, which is why this reader is last.
            mCleanRoomChain = new CleanRoomChain(byteBuffer);
            List<CleanRoomChain.OneRoomChain> chainList = mCleanRoomChain.getChainList();
            // The chain keeps only the selected rooms' points, which updateMap pushes again.
            List<CleanRoomChain.ChainPoint> listPoint = mCleanRoomChain.getChainPointList();
            listPoint.clear();
            List<Byte> listLink = new ArrayList<>();
            for(int i = 0 ; i < chainList.size() ;i++){
                CleanRoomChain.OneRoomChain oneRoomChain = chainList.get(i);
              for(CleanPlanInfo.RoomCleanPlan.CleanRoomInfo item :selectRoomList){
                  if(item.getRoomId() == oneRoomChain.getRoomId()){
                      LogUtils.i(TAG,"CleanRoomChain -->" +oneRoomChain);
                      List<CleanRoomChain.ChainPoint> pointList = oneRoomChain.getPointList();
                      // The set removes repeats within one room, so a value counts once per room.
                      // For room A with values 3, 3, -1 and room B with 3, 4, listLink becomes [3,
                      // 3, 4].
                      Set<Byte> set = new HashSet<>();
                      for(int j = 0 ; j < pointList.size() ;j++){
                          byte value = pointList.get(j).getValue();
                          CleanRoomChain.ChainPoint point = pointList.get(j);
                          listPoint.add(point);
                          LogUtils.e(TAG,"eason test byte =" + value);
                          set.add(value);
                      }
                      LogUtils.i(TAG,"parseChain: --- "+set);
                      for(Byte door: set){
                          LogUtils.e(TAG,"eason test byte =" + door);

                          // door unboxes to its byte value here, so this is a numeric comparison
                          // with -1.
                          if(door != -1 ){

                              listLink.add(door);
                              LogUtils.e(TAG,"eason test door");
                          }
                      }

                  }
              }
            }
            LogUtils.e(TAG,"parseChain: ---<< linkList " + listLink.toString());
            int sum = listLink.size();
            // Any value seen a second time goes into repeatList. With listLink [3, 3, 4],
            // repeatList is [3], so every point valued 3 becomes -2 and the 4 stays. A value from
            // three rooms appears twice in repeatList, and rewriting it again changes nothing.
            List<Byte> repeatList = new ArrayList<Byte>();
            List<Byte> collectionList = new ArrayList<Byte>();
            for(int i = 0; i< sum; i++)
            {
                Byte door = listLink.get(i);
                if(collectionList.contains(door))
                {
                    repeatList.add(door);
                }
                collectionList.add(door);
            }
            LogUtils.e(TAG,"parseChain: repeat --> "+repeatList);
          // 重复出现的门标记为 -2
          for(Byte door :repeatList){
              // getValue() is compared with the unboxed door, so matching is by value.
              for(int i = 0 ; i < listPoint.size() ;i++ ){
                  CleanRoomChain.ChainPoint point = listPoint.get(i);
                  if(point.getValue() == door){
                      listPoint.get(i).setValue((byte) -2);
                  }
              }
          }
            mGlobalView.updateChain(listPoint);

        }
    }

    /**
     * The status reaches the listener on the main thread, where screens show it.
     */
    private void notifyStatus(final StatusInfo statusInfo) {
        // Copying the listener into a final local means a later setStatusListener call does not
        // change who receives this status; a new main-thread Handler is made for every status.
        final StatusListener listener = mStatusListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onStatusListener(statusInfo);
                }
            });
        }
    }

    public MapHeadInfo getMapInfo(){
        return mMapHeadInfo;
    }

    /**
     * Pushes only sections whose bit is in this mask and whose field is set, so stale fields from
     * earlier packets are not sent again. Room links and enable flags are not pushed here on their
     * own; they change the rooms inside mCleanPlanInfo, which reaches the view only when
     * MAP_CLEAN_PLAN is also set or updateCleanPlan() is called. Because the readers ran first,
     * the plan pushed here already carries those changes.
     */
    public void updateMap( int mask,boolean parseChain) {
        if ((mask & MAP_DATA) > 0) {
            if (mMapHeadInfo != null) {
                mGlobalView.updateGlobalMap(mMapHeadInfo);
            }
        }
        if ((mask & MAP_CLEAN_PLAN) > 0) {
            if (mCleanPlanInfo != null) {
                mGlobalView.updateCleanPlan(mCleanPlanInfo);
            }
        }
        if ((mask & MAP_HISTORY) > 0) {
            if (mHistoryHeadInfo != null) {
                List<HistoryPoseInfo> historyPoseList = mHistoryHeadInfo.getHistoryPoseInfo();
                mGlobalView.updateHistoryPath(historyPoseList);
                mPoseId = mHistoryHeadInfo.getPoseId();
            }
        }
        if ((mask & MAP_CHARGE) > 0) {
            if (mRobotChargeInfo != null) {
                mGlobalView.updateChargePosition(mRobotChargeInfo);
            }
        }
        if ((mask & MAP_WALL) > 0) {
            if (mWallListInfo != null) {
                mGlobalView.updateAreaData(true, mWallListInfo);
            }
        }
        if ((mask & MAP_AREA) > 0) {
            if (mAreaListInfo != null) {
                mGlobalView.updateAreaData(false, mAreaListInfo);
            }
        }
        if ((mask & MAP_SPOT) > 0) {
            if (mSpotInfo != null) {
                mGlobalView.updateNavigationPose(mSpotInfo);
            }
        }
        if ((mask & MAP_ROBOT) > 0) {
            if (mRobotPoseInfo != null) {
                mGlobalView.updateRobotPosition(mRobotPoseInfo);
            }
        }
        // The chain list goes to the view a second time here, with the same -2 markings parseChain
        // applied.
        if (parseChain && (mask & MAP_CHAIN) > 0) {
            if (mCleanRoomChain != null) {
                mGlobalView.updateChain(mCleanRoomChain.getChainPointList());
            }
        }
    }

    /**
     * Can pass null to the view if no plan has been decoded yet.
     */
    public void updateCleanPlan() {
        if (mGlobalView != null) {
            mGlobalView.updateCleanPlan(mCleanPlanInfo);
        }
    }

    public void onResume() {
    }

    /**
     * The flag is cleared again by the next MAP_GET_GLOBAL_INFO packet, not by onResume.
     */
    public void onPause() {
        mIsOnPause = true;
    }

    public void changeRoom(byte roomId, List<CleanPlanInfo.CleanRoom> cleanList) {
        if (mGlobalView != null) {
            mGlobalView.changeRoom(roomId, cleanList);
        }
    }

    /**
     * Returns null without a view, so callers must check the result before using it.
     */
    public float[] coverDrawPoint(float x, float y) {
        if (mGlobalView != null) {
            return mGlobalView.convertDrawPoint(x, y);

        } else {
            return null;
        }

    }
    public float[] coverDrawViewPoint(float x, float y) {
        if (mGlobalView != null) {
            return mGlobalView.mapPointToViewPointExt(x, y);

        } else {
            return null;
        }

    }

    public void resetSelectRoom() {
        if(mGlobalView != null) {
            mGlobalView.resetSelectRoom();
        }
    }

    /**
     * Acts on the given view instead of mGlobalView.
     */
    public void resetSelectRoom(GlobalView globalView) {
        if(globalView != null) {
            LogUtils.e(TAG,"clearRoomList: ----11----------" );
            globalView.resetSelectRoom();
        }
    }

    public void setMapSelectRoom(GlobalView  globalView,Set<Byte> roomSet){
        if(globalView != null) {
            globalView.setMapSelectRoom(roomSet);
        }
    }

    /**
     * These callbacks run on whichever thread runs the parse, which for parseMapData is the view's
     * queued event, not the main thread; only StatusListener is posted to the main looper.
     */
    public interface MapListener {
        void onMemoryMapList(ArrayList<MemoryMap> memoryMaps);// 解析出 历史地图list

        void onFirstCleanListener();

        void onUpdateMapList(List<CleanPlanInfo.MapInfo> mapList);
        void onUpdateCleanPlanList( int roomCleanPlanId,List<CleanPlanInfo.RoomCleanPlan> roomCleanPlanList);

        void  onRoomEnableInfo(int mapHeadId,int size,HashSet<Byte> roomId);
    }

    public interface StatusListener{
        void onStatusListener (StatusInfo statusInfo);
    }

    /**
     * Exceptions from the view's teardown are logged and swallowed, and mGlobalView stays assigned
     * afterwards.
     */
    public void onDestroy() {
        try {
            if (mGlobalView != null) {
                mGlobalView.onDestroy();
            }
        } catch (Exception e) {
            LogUtils.e(TAG,"onDestroy  " +e);
        }
    }


    private int mCtrlVersionCompare = -1;

    public void setCtrlVersionCompare(int compareInt){
        mCtrlVersionCompare = compareInt;
    }


    /**
     * Layout after uncompressing: an int map count, then one id and length pair of ints per map,
     * then each map's bytes of that length in the same order. Each map's bytes open with their own
     * mask and may hold a map head and a clean plan. Any invalid count or length, or a plan bit
     * with no bytes behind it, drops the whole list and the listener is not called; the listener
     * only gets the list after all maps are read.
     */
    public void parseAllGlobalInfo(byte[] data){
        byte[] bytes = null;
        try {
            bytes = ViewDataCommon.uncompress(data);
        } catch (OutOfMemoryError e) {
            LogUtils.e(TAG, "parseGlobalInfo OutOfMemoryError", e);
        }
        if (bytes == null) {
            return;
        }
        ArrayList<MemoryMap> memoryMapList = new  ArrayList<>();
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
        byteBuffer.put(bytes).position(0);
        int mapCount = byteBuffer.getInt();
        LogUtils.e(TAG,"parseAllGlobaInfo: --------->>>>> mapCount: " + mapCount);
        // Each id and length pair takes 8 bytes, so with 100 bytes left after the count at most 12
        // maps fit; a negative or larger count stops here before any arrays are allocated.
        if (mapCount < 0 || mapCount > byteBuffer.remaining() / 8) {
            LogUtils.e(TAG, "parseAllGlobaInfo invalid mapCount : " + mapCount + ", remaining : " + byteBuffer.remaining());
            return;
        }
        int []all_map_id_list = new int[mapCount];
        int []all_map_length_list = new int[mapCount];
        for (int i = 0 ; i < mapCount ; i ++){
            int mapId = byteBuffer.getInt();
            all_map_id_list[i] = mapId;
            int length = byteBuffer.getInt();
            all_map_length_list[i] = length;
            MemoryMap item = new MemoryMap(mapId,length);
            memoryMapList.add(item);
        }
        for(int i = 0 ;i < memoryMapList.size() ;i++){
            MemoryMap map = memoryMapList.get(i);
            int length = map.getmMapLength();
            // Checked before allocating, so a length beyond the bytes left, or a negative one,
            // stops the parse rather than throwing during the copy.
            if (length < 0 || length > byteBuffer.remaining()) {
                LogUtils.e(TAG, "parseAllGlobaInfo invalid map length : " + length + ", remaining : " + byteBuffer.remaining());
                return;
            }
            byte[] byteItem = new byte[length];
            byteBuffer.get(byteItem,0,byteItem.length);
            // Each map gets its own buffer, so a section that is read short inside one map cannot
            // shift where the next map starts.
            ByteBuffer mapBuffer = ByteBuffer.allocateDirect( byteItem.length).order(ByteOrder.nativeOrder());
            mapBuffer.put(byteItem).position(0);
            int mask = mapBuffer.getInt();
            if((mask & MAP_DATA)> 0 ){
                map.setMapHeadInfo(new MapHeadInfo(mapBuffer));
            }
            if((mask & MAP_CLEAN_PLAN)> 0 ){
                // Returning here drops the maps already read as well, not just this one.
                if(mapBuffer.remaining() == 0){
                    LogUtils.i(TAG, "CleanPlanInfo -> null");
                    return;
                }
                map.setCleanPlanInfo(new CleanPlanInfo(mapBuffer));
            }
        }
        LogUtils.e(TAG,"parseAllGlobaInfo: " + Arrays.toString(all_map_id_list) + " , " + Arrays.toString(all_map_length_list));
        if(mMapListener != null) {
            mMapListener.onMemoryMapList(memoryMapList);
        }
    }


    /**
     * Turns each grid byte into four bytes R, G, B, A. Bytes of 60 and up use ROOM_COLOR at index
     * (value minus 60) modulo the palette length, and bytes 10 to 59 use (value minus 10) the same
     * way, so 12 and 62 share a color. Values 0, 1, 2 and -1 get fixed colors, and any other value
     * keeps four zero bytes, which is fully transparent. Bytes are signed, so the top range only
     * reaches 127.
     */
    public Bitmap createBitmap(MapHeadInfo headInfo) {
        byte[] data = headInfo.getMap();
        byte[] pixelsMap = new byte[data.length * 4];
        for (int i = 0; i < data.length; i++) {
            if (data[i] >= 60) {
                int roomId = (data[i] - 60) % GridMap.ROOM_COLOR.length;
                setColorData(pixelsMap, i, GridMap.ROOM_COLOR[roomId]);
            } else if (data[i] >= 10 && data[i] < 60) {
                int roomId = data[i] - 10;
                if (data[i] >= 60) {
                    roomId = data[i] - 60;
                }
                setColorData(pixelsMap, i, GridMap.ROOM_COLOR[roomId % GridMap.ROOM_COLOR.length]);
            } else if (data[i] == 2 || data[i] == 1) {
                setColorData(pixelsMap, i, 0xffa2def1);
            } else if (data[i] == 0) {
                setColorData(pixelsMap, i, 0xffe2e3e5);
            } else if (data[i] == -1) {
                setColorData(pixelsMap, i, 0xff666666);
            }
        }
        return updateBitmap(headInfo.getSizeX(), headInfo.getSizeY(), pixelsMap);
    }

    /**
     * Splits an ARGB int into bytes stored as R, G, B, A; 0xff112233 becomes 0x11, 0x22, 0x33,
     * 0xff.
     */
    private void setColorData(byte[] data, int index, int color) {
        data[index * 4] = (byte) (color >> 16);
        data[index * 4 + 1] = (byte) (color >> 8);
        data[index * 4 + 2] = (byte) (color >> 0);
        data[index * 4 + 3] = (byte) (color >> 24);
    }

    /**
     * Returns null when either side is 0. data must hold at least sx*sy*4 bytes, so for
     * createBitmap the grid needs at least sx*sy cells. Each group of four bytes is joined back
     * into an ARGB int; the & 0xff undoes sign extension, so byte 0xff gives 255, not -1.
     */
    private Bitmap updateBitmap(int sx, int sy, byte[] data) {
        if (sx == 0 || sy == 0) {
            LogUtils.i(TAG, "sx == 0 or sy == 0");
            return null;
        } else {
            LogUtils.i(TAG, "createBitmap  sx: " + sx + " , sy: " + sy);
            Bitmap bitmap = Bitmap.createBitmap(sx, sy, Bitmap.Config.ARGB_8888);
            int[] pixels = new int[sx * sy];
            for (int i = 0; i < pixels.length; i++) {
                int R = data[i * 4] & 0xff;
                int G = data[i * 4 + 1] & 0xff;
                int B = data[i * 4 + 2] & 0xff;
                int A = data[i * 4 + 3] & 0xff;
                pixels[i] = A << 24 | R << 16 | G << 8 | B;
            }

            if (!bitmap.isRecycled()) {
                bitmap.setPixels(pixels, 0, sx, 0, 0, sx, sy);
            }
            return bitmap;
        }
    }

    /**
     * Scaling y by -1 flips the image top to bottom into a new bitmap; the source is not recycled.
     */
    public Bitmap mirrorConvert(Bitmap sourceBitmap) {
        Matrix m = new Matrix();
        m.setScale(1, -1);
        return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), m, true);
    }

    /**
     * The source is recycled unless createBitmap gave back the source object itself, which Android
     * can do when nothing changes, such as a factor of 1 on an immutable bitmap, so callers must
     * only use the returned bitmap.
     */
    private Bitmap scaleBitmap(Bitmap sourceBitmap, float scaleFactor) {
        if (sourceBitmap == null) {
            return null;
        }
        // 图片原宽高
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        // 缩放图片动作
        Matrix matrix = new Matrix();
        matrix.preScale(scaleFactor, scaleFactor);
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, false);
        if (bitmap.equals(sourceBitmap)) {
            return bitmap;
        } else {
            //回收Bitmap的内存
            sourceBitmap.recycle();
            return bitmap;
        }

    }

    /**
     * Cuts a centered region whose sides keep the ratio w to h, using integer division; w and h
     * must be nonzero. A 400x300 bitmap with w=16, h=9 gives tmpH=225, so y=37 and a 400x225 crop;
     * with w=h=1 tmpH=400 is too tall, so tmpW=300, x=50 and a 300x300 crop.
     */
    public static Bitmap imageCrop(Bitmap bitmap, int w, int h, boolean isRecycled) {
        if (bitmap == null) {
            return null;
        }
        int x = 0;
        int y = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > height) {
            int tmpH = width * h / w;
            if (height > tmpH) {
                y = (height - tmpH) / 2;
                height = tmpH;
            } else {
                int tmpW = w * height / h;
                x = (width - tmpW) / 2;
                width = tmpW;
            }
        } else {
            // For a portrait or square source, e.g. 300x400 with w=h=1: tmpW=400, width 300 fits,
            // so tmpH=300, y=50 and a 300x300 crop.
            int tmpW = height * w / h;
            if (width <= tmpW) {
                int tmpH = width * h / w;
                y = (height - tmpH) / 2;
                height = tmpH;
            } else {
                x = (width - tmpW) / 2;
                width = tmpW;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(bitmap, x, y, width, height, null, false);
        // The source is recycled only on request, and not when the crop returned the source object
        // itself.
        if (isRecycled && bitmap != null && !bitmap.equals(bmp) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return bmp;
    }

    /**
     * Width and height scale separately, so 200x100 to 100x100 uses factors 0.5 and 1.0. The
     * source is recycled whenever it has not been already, so callers must not use it after this
     * call.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null) {
            return null;
        }
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return bmp;
    }


    /**
     * 返回地图有效区域的中心点和宽高，无有效区域时返回 null
     */
    public int[] getValidArea(MapHeadInfo info) {
        int sx = info.getSizeX();
        int sy = info.getSizeY();
        byte[] data = info.getMap();
        int left = sx;
        int right = 0;
        int top = sy;
        int bottom = 0;
        for (int y = 0; y < sy; y++) {
            for (int x = 0; x < sx; x++) {
                byte value = data[x + y * sx];
                if (value != 0) {
                    if (x < left) {
                        left = x;
                    }
                    if (x > right) {
                        right = x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (y > bottom) {
                        bottom = y;
                    }
                }
            }
        }
        LogUtils.i(TAG, "getValidArea -> left : " + left + ", right : " + right + ", top : " + top + ", bottom : " + bottom);
        int[] rect = null;
        if (left < right && top < bottom) {
            float x = (left + right) / 2;
            float y = (top + bottom) / 2;
            int sw = right - left;
            int sh = bottom - top;
            rect = new int[]{(int) x, (int) y, sw, sh};
        }
        return rect;
    }

    /**
     * Maps a grid column linearly onto the range from min to max and then scales by screen
     * resolution over map resolution; with sizeX 100, minX -5 and maxX 5, column 50 maps to 0
     * before scaling.
     */
    private float getGlX(int x, MapHeadInfo info) {
        return (x * (info.getMaxX() - info.getMinX()) / info.getSizeX() + info.getMinX()) * GlobalView.mScreenResolution / info.getResolution();
    }

    private float getGlY(int y, MapHeadInfo info) {
        return (y * (info.getMaxY() - info.getMinY()) / info.getSizeY() + info.getMinY()) * GlobalView.mScreenResolution / info.getResolution();
    }

    /**
     * Converts each room's world position into a bitmap pixel; y is measured down from maxY
     * because image rows grow downward. With minX -5, maxY 5 and resolution 0.05, a room at (0, 0)
     * lands at pixel (100, 100). The bitmap must be mutable, since Android's Canvas rejects an
     * immutable one.
     */
    public void createRoomTexture(CleanPlanInfo planInfo, Context context, Bitmap bitmap, float resolution, float minX, float maxX, float maxY) {

        if (planInfo == null) {
            LogUtils.e(TAG, "createRoomTexture planInfo -> null");
            return;
        }
        List<CleanPlanInfo.CleanRoom> roomList = planInfo.getCleanRoomList();
        LogUtils.i(TAG, "createRoomTexture :  ,roomList = " + roomList);
        if (roomList == null) {
            return;
        }
        for (int i = 0; i < roomList.size(); i++) {
            CleanPlanInfo.CleanRoom cleanRoom = roomList.get(i);
            String name = cleanRoom.getCleanName();
            int x = (int) ((cleanRoom.getX() - minX) / resolution);
            int y = (int) ((maxY - cleanRoom.getY()) / resolution);
            LogUtils.i(TAG, "updateCleanPlan -> i : " + i + ", name : " + name);
            createRoomBitmap(context, bitmap, name, x, y);
        }
    }

    /**
     * Text size is 12% of the row height resource. offx works out to half of recPadding, and the
     * text starts at x minus offx/2; with recPadding 20 the name is drawn from x-5, with y as the
     * text baseline. An empty or null name draws nothing.
     */
    private void createRoomBitmap(Context context, Bitmap bitmap, String name, int x, int y) {
        float ratio = 0.12f;
        int recHeight = context.getResources().getDimensionPixelSize(R.dimen.room_item_height_map_manage);
        int recPadding = context.getResources().getDimensionPixelSize(R.dimen.room_item_padding_map_manage);

        int textSize = (int) (recHeight * ratio);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xff514e4e);
        int textWidth = Math.round(textPaint.measureText(name));
        Canvas canvas = new Canvas(bitmap);

        int width = recPadding + textWidth;
        int offx = (width - textWidth) / 2;
        int offy = (recHeight - textSize) / 2;

        if (!TextUtils.isEmpty(name)) {
            canvas.drawText(name, x - offx / 2, y, textPaint);//清扫名称
        }
        canvas.save();
        canvas.restore();
    }
}
