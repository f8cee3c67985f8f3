/*
 * Wraps a single GlobalView map view behind one entry point: initMapView creates it once and
 * places it as the only child of a host layout, and every later call forwards to that same
 * instance. Device map packets arrive through parseMapData, which queues a task on the view that
 * runs parseCMDMsg to route each command code to the matching view update. Area editing (clean
 * areas, wall rectangles, the navigation point) goes through the same view, with addCleanArea and
 * addWallArea capping the count at MAX_AREA_NUM. Most methods do nothing or return 0 until
 * initMapView has run, and onDestroy detaches the listeners before the view is torn down.
 */
package com.mivevo.common;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.mivevo.glview.GlobalView;
import com.mivevo.glview.MapDataParseListener;
import com.mivevo.utils.LogUtils;

import java.util.Vector;

public class RobotMapApi {
    private static final String TAG = RobotMapApi.class.getSimpleName();

    /**
     * Created lazily by the first initMapView and kept for the life of this object; later
     * initMapView calls reattach the same instance instead of making a new one.
     */
    private GlobalView mGlobalView;


    /**
     * Clean mode codes for setCurrentCleanMode; they are forwarded unchanged to the view's
     * setCleanModel.
     */
    public final static int APP_MODEL_AUTO_CLEAN = 1;
    public final static int APP_MODEL_POINT_CLEAN = 2;
    public final static int APP_MODEL_NAVIGATION_CLEAN = 3;
    public final static int APP_MODEL_AREA_CLEAN = 4;
    public final static int APP_MODEL_VWALL_CLEAN = 5;

    /**
     * 地图数据命令
     */
    public static final int DEVICE_MAP_GLOBAL_DATA = 4001;// 设备返回地图数据命令
    /**
     * Command codes matched in parseCMDMsg; 4005 and 4013 both go to updateNavigationPose, and
     * 4004 is accepted but has no handler.
     */
    public static final int DEVICE_MAP_LIDAR_DATA = 4002;// 设备本地图
    public static final int DEVICE_MAP_POSITION_DATA = 4003;// 设备定位数据
    public static final int DEVICE_MAP_PATH_DATA = 4004;// 设备路径数据
    public static final int DEVICE_MAP_NAVIGATE_DATA = 4005;// 设备导航点数据
    public static final int DEVICE_MAP_ROBOT_HISTORY = 4006;// 历史足迹数据
    public static final int DEVICE_MAP_RESET = 4007;// 重置地图
    public static final int DEVICE_COVER_PATH = 4008;//新协议新增
    public static final int DEVICE_ROBOT_HISTORY_EXT = 4009;//新协议新增
    public static final int DEVICE_LOCAL_DATA_EXT = 4010;//新协议新增
    public static final int DEVICE_COVER_PATH_EXT = 4011;//新协议新增
    public static final int DEVICE_MAP_CHARGE_POSITION = 4012;//新协议新增
    public static final int DEVICE_MAP_NAVIGATION_POSE = 4013;//新协议新增
    public static final int DEVICE_MAP_ROBOT_HISTORY_POSE = 4014;//新协议新增

    /**
     * 设置和生成不同的区域布局界面 最多允许设置出上限的数量
     */
    public static final int MAX_AREA_NUM = 10;

    /**
     * Calling again with a layout other than the one the view already sits in makes addView throw,
     * since an Android view can have only one parent; reusing the same layout works because
     * removeAllViews detaches the view first.
     */
    public void initMapView(Context context, FrameLayout frameLayout) {
        if (mGlobalView == null) {
            mGlobalView = new GlobalView(context);
        }

        // Emptying the layout leaves the map view as its only child, dropping any previous views,
        // including this same instance from an earlier call.
        if (frameLayout.getChildCount() != 0) {
            frameLayout.removeAllViews();
        }

        frameLayout.addView(mGlobalView);
    }

    /**
     * @return 获取初始化上的全局地图view
     */
    public GlobalView getGlobalView() {
        return mGlobalView;
    }

    /**
     * @param rs_cmd 参考{@link #DEVICE_MAP_GLOBAL_DATA}
     * @param buf    数据流
     */
    public void parseMapData(final int rs_cmd, final byte[] buf) {
        // Packets that arrive before initMapView are dropped, not buffered.
        if (mGlobalView == null) {
            return;
        }
        // Parsing is handed to the view's queueEvent instead of being done here; buf is captured
        // by reference, not copied, so if the task runs after this returns, writes to that array
        // in the meantime change what gets parsed.
        mGlobalView.queueEvent(new Runnable() {

            @Override
            public void run() {
                parseCMDMsg(rs_cmd, buf, mGlobalView);// 解析数据
            }
        });
    }

    /**
     * @param nSelectFuncModel 清扫模式，参考{@link #APP_MODEL_AUTO_CLEAN}等
     */
    public void setCurrentCleanMode(int nSelectFuncModel, boolean isH5) {
        if (mGlobalView != null) {
            mGlobalView.setCleanModel(nSelectFuncModel, isH5);
        }
    }

    /**
     * @param flag 是否可以编辑 参考{@link #setCurrentCleanMode}中的设置
     */
    public void setEdit(boolean flag) {
        if (mGlobalView != null) {
            mGlobalView.setAreaEdit(flag);
        }
    }

    /**
     * 获取当前已经设置的虚拟矩形数目
     */
    public int getVirtualWallNum() {
        if (mGlobalView != null) {
            return mGlobalView.getSettingVWallNum();
        }
        return 0;
    }


    /**
     * 清除所有区域数据
     */
    public void clearAllAreaMap() {
        if (mGlobalView != null) {
            mGlobalView.clearAllAreaMap();
        }
    }


    /**
     * 添加可以设置的虚拟矩形区域
     */
    public void createRectMap(boolean bSetTypeVWall, int nRectType) {
        if (mGlobalView != null) {
            mGlobalView.addVWallRect(bSetTypeVWall, nRectType);
        }
    }


    /**
     * 更新虚拟墙数据
     */
    public void updateVWallData(boolean hasArea, int len, Vector<Integer> types, Vector<float[]> points) {
        if (mGlobalView != null) {
            mGlobalView.updateVWallData(hasArea, len, types, points);
        }
    }

    /**
     * Unlike the forwarding methods above, this method, setMapDataParseListener and the two
     * userGet methods use mGlobalView without a check, so they must be called after initMapView.
     */
    public void setRobotPoseDetectListener(GlobalView.RobotPoseDetectListener listener) {
        mGlobalView.setRobotPoseDetectListener(listener);
    }

    public void setMapDataParseListener(MapDataParseListener listener) {
        mGlobalView.setMapDataParseListener(listener);
    }

    /**
     * 显示所有的虚拟墙
     */
    public void showVWallRect(boolean flag) {
        if (mGlobalView != null) {
            mGlobalView.showVWallRect(flag);
        }
    }

    /**
     * 清除前一个存在点扫命令
     */
    public void clearNavigationPose() {
        if (mGlobalView != null) {
            mGlobalView.clearNavigationPose();
        }
    }


    /**
     * Returns the count read before adding, not after: with 9 areas set a clean-area rectangle of
     * type 1 is added, editing is turned on and 9 is returned; with 10 nothing is added and 10 is
     * returned, so callers compare the result with MAX_AREA_NUM to tell which happened. Returns 0
     * when there is no view.
     */
    public int addCleanArea() {
        if (mGlobalView != null) {
            final int number = mGlobalView.getSettingVWallNum(); // 当前已设置数目
            if (number < MAX_AREA_NUM) {
                //调用添加区域方法
                createRectMap(false, 1);// 设置清扫区域
                setEdit(true);
            }
            return number;
        }
        return 0;
    }


    /**
     * Same cap and return rule as addCleanArea, but the rectangle is created with bSetTypeVWall
     * true and the caller's type; both methods read the same getSettingVWallNum count, so clean
     * areas and walls share the one limit.
     */
    public int addWallArea(int type) {
        if (mGlobalView != null) {
            final int number = mGlobalView.getSettingVWallNum(); // 当前已设置数目
            if (number < MAX_AREA_NUM) {
                //调用添加区域方法
                createRectMap(true, type);// 设置区域禁区
                setEdit(true);
            }
            return number;
        }
        return 0;
    }


    /**
     * @return 获取点扫导航的虚拟墙信息
     */
    public float[] userGetSettingNavigationPose() {
        return mGlobalView.getSettingNavigationPose();
    }


    /**
     * @return 获取禁区和围栏的虚拟墙信息
     */
    public Vector<float[]> userGetSettingVWallData() {
        return mGlobalView.getSettingVWallData();
    }

    /**
     * Runs as the queued task from parseMapData. bytes must be non-null, since its length is
     * logged first. Global map data and reset are applied unconditionally; every other handled
     * code is skipped while isMapInitialized is false, so those packets are dropped until the view
     * reports a map. Unknown codes fall through with no effect.
     */
    private void parseCMDMsg(int cmd, byte[] bytes, GlobalView view) {
        LogUtils.i(TAG, "ParseCMDMsg: cmd = " + cmd + "   , bytes.length = " + bytes.length);
        switch (cmd) {
            case DEVICE_MAP_GLOBAL_DATA:
                // An OutOfMemoryError while building the global map is logged and swallowed so it
                // does not propagate out of the queued task.
                try {
                    view.updateGlobalMap(bytes);
                } catch (OutOfMemoryError e) {
                    LogUtils.e(TAG, "updateGlobalMap : " + e);
                }

                break;
            case DEVICE_MAP_POSITION_DATA:
                if (!view.isMapInitialized()) {
                    Log.d(TAG, "ParseCMDMsg: DEVICE_MAP_POSITION_DATA isMapInitialized is false");
                    return;
                }

                view.updateRobotPosition(bytes);

                break;
            case DEVICE_MAP_LIDAR_DATA:

                if (view.isMapInitialized()) {
                    view.updateLocalMap(bytes);
                }

                break;
            case DEVICE_MAP_PATH_DATA:
                //无逻辑
                break;
            case DEVICE_MAP_NAVIGATE_DATA:
                if (view.isMapInitialized()) {
                    view.updateNavigationPose(bytes);
                }
                break;
            case DEVICE_MAP_ROBOT_HISTORY:

                if (view.isMapInitialized()) {
                    view.updateCoverPath(bytes);
                } else {
                    Log.d(TAG, "ParseCMDMsg: DEVICE_MAP_ROBOT_HISTORY isMapInitialized is false");
                    return;
                }

                break;

            case DEVICE_COVER_PATH:

                if (view.isMapInitialized()) {
                    view.updateCoverMap(bytes);
                } else {
                    Log.d(TAG, "ParseCMDMsg: DEVICE_COVER_PATH isMapInitialized is false");
                    return;
                }
                break;


            //新增协议：
            case DEVICE_ROBOT_HISTORY_EXT:

                if (view.isMapInitialized()) {
                    view.updateHistoryCoverMap(bytes);
                } else {
                    Log.d(TAG, "ParseCMDMsg: DEVICE_ROBOT_HISTORY_EXT isMapInitialized is false");
                    return;
                }
                break;

            case DEVICE_LOCAL_DATA_EXT:

                if (view.isMapInitialized()) {
                    view.updateLocalMapExt(bytes);
                } else {
                    Log.d(TAG, "ParseCMDMsg: DEVICE_LOCAL_DATA_EXT isMapInitialized is false");
                    return;
                }

                break;
            case DEVICE_COVER_PATH_EXT:

                if (view.isMapInitialized()) {
                    view.updateCoverMapExt(bytes);
                } else {
                    Log.d(TAG, "ParseCMDMsg: DEVICE_COVER_PATH_EXT isMapInitialized is false");
                    return;
                }

                break;

            case DEVICE_MAP_CHARGE_POSITION:
                if (view.isMapInitialized()) {
                    view.updateChargePosition(bytes);
                }
                break;
            case DEVICE_MAP_NAVIGATION_POSE:
                if (view.isMapInitialized()) {
                    view.updateNavigationPose(bytes);
                }
                break;
            case DEVICE_MAP_ROBOT_HISTORY_POSE:
                if (view.isMapInitialized()) {
                    view.updateHistoryCoverPose(bytes);
                }
                break;

            case DEVICE_MAP_RESET:
                // Reset is not gated on isMapInitialized, so it also runs before any map has
                // arrived.
                view.resetMap(true);
                Log.d(TAG, "ParseCMDMsg: startGetMap DEVICE_MAP_RESET TYPE_GLOBAL_MAP");
                break;
            default:
                break;
        }
    }


    public void onResume() {
        if (mGlobalView != null) {

        }
    }

    public void onPause() {
        if (mGlobalView != null) {

        }
    }

    /**
     * Listeners are cleared before the view's own onDestroy so the view no longer holds the
     * caller's listeners once it is torn down.
     */
    public void onDestroy() {
        if (mGlobalView != null) {
            mGlobalView.setMapDataParseListener(null);
            mGlobalView.setRobotPoseDetectListener(null);
            mGlobalView.onDestroy();
        }
    }


}
