/*
 * Keeps the state of one memory map on screen and turns touches into edits of it. Robot messages
 * arrive through the update methods. These store the data under the view's lock, push poses and
 * the grid to the parts of GlobalRender, and call requestRender. The renderer reads shapes and the
 * view transform back through getShapes and getTransform. Touches go through onTouchEvent to
 * pickShape, drag, zoom and onTap, which edit the same fields. Listener callbacks are made after
 * the lock is released, and taps, fitting and coordinate conversion do nothing until
 * updateGlobalMap has supplied a map.
 */
package com.caldabex.glview;

import android.content.Context;
import android.view.MotionEvent;

import com.caldabex.bean.AreaByteInfo;
import com.caldabex.bean.AreaListInfo;
import com.caldabex.bean.CleanPlanInfo;
import com.caldabex.bean.CleanRoomChain;
import com.caldabex.bean.HistoryPoseInfo;
import com.caldabex.bean.MapHeadInfo;
import com.caldabex.bean.RobotChargeInfo;
import com.caldabex.bean.RobotPoseInfo;
import com.caldabex.bean.SpotInfo;
import com.caldabex.main.GlobalRender;
import com.mivevo.glview.BaseView;
import com.mivevo.glview.MapDataParseListener;
import com.mivevo.utils.LogUtils;
import com.mivevo.utils.MD5Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The map view of the memory-map robots. It holds the map, rooms, robot, charger, navigation
 * point, clean areas and virtual walls as plain state, which the renderer draws and touches edit.
 * Positions are in metres; the view shows mFocusX, mFocusY at its centre with mScale pixels per
 * metre. Map messages update it on the GL thread, touches on the main thread, so its state is
 * guarded by the view itself.
 */
public class GlobalView extends BaseView implements GlobalRender.Scene {
    private static final String TAG = "GlobalView";

    /** Modes of the home screen and the map edit screens. */
    private static final int MODE_AREA = 9;
    private static final int MODE_WALL = 10;
    private static final int MODE_NAVIGATION = 11;
    private static final int MODE_MERGE = 22;
    private static final int MODE_SPLIT = 23;
    private static final int MODE_ROOM_NAME = 24;
    private static final int MODE_PLAN_EDIT = 25;
    private static final int MODE_PLAN_SELECT = 26;
    private static final int MODE_PLAN_MAP_SELECT = 28;

    /** A coordinate of 1100 means "no position". */
    private static final float NO_POSE = 1100;
    /** Shape type of a rectangle, the only shape the views add. */
    private static final int SHAPE_RECT = 1;
    /**
     * Pixels a finger may move from the down point before the touch counts as a drag instead of a
     * tap.
     */
    private static final float TOUCH_SLOP = 12;
    /**
     * Pixel distance from a shape corner within which a touch grabs that corner.
     */
    private static final float HANDLE_RADIUS = 40;

    public interface RobotPoseDetectListener {
        void robotPoseDetect();
    }

    public interface SpotDetectListener {
        void spotDetect();
    }

    public interface ChargeBaseDetectListener {
        void chargeBaseDetect();
    }

    public interface DeleteVWallRectListener {
        /** A shape was deleted by touch; number is how many of its kind are left. */
        void deleteVWallRect(int number);
    }

    public interface RoomListener {
        /** A room was tapped in room naming mode; rect is its box in view pixels, state 1 when it sits low in the view. */
        void clickRoomRect(int[] rect, byte roomId, int state);

        void setSelect(byte roomId, boolean selected);

        void setModeStatus(int mode);
    }

    /**
     * Draws the scene; this view is its GlobalRender.Scene and hands it poses, the grid and the
     * resolution.
     */
    private final GlobalRender mRender;
    private RobotPoseDetectListener mRobotPoseDetectListener;
    private SpotDetectListener mSpotDetectListener;
    private ChargeBaseDetectListener mChargeBaseDetectListener;
    private DeleteVWallRectListener mDeleteVWallRectListener;
    private MapDataParseListener mMapDataParseListener;
    private RoomListener mRoomListener;

    /**
     * Last accepted map head: null until the first valid map and after resetMap. Most methods
     * below do nothing without it.
     */
    private MapHeadInfo mMapHead;
    /**
     * MD5 of the last grid bytes, used to skip rebuilding the grid when the same map comes again.
     */
    private String mMapMd5;
    private CleanPlanInfo mCleanPlan;
    /**
     * Rooms drawn on the grid: from the clean plan, or the list given to changeRoom.
     */
    private List<CleanPlanInfo.CleanRoom> mRooms;
    private List<CleanRoomChain.ChainPoint> mChain;
    /**
     * Room ids highlighted on the grid; only changed while the view's lock is held.
     */
    private final Set<Byte> mSelectRooms = new HashSet<>();
    /**
     * Room last tapped in naming mode. 0 means none, which is also what roomAt returns off any
     * room.
     */
    private byte mClickRoomId;
    /**
     * Plan whose rooms selectPlanRooms picks; -1 matches no plan until it is set.
     */
    private int mCleanPlanId = -1;

    /**
     * Each pose is {x, y, phi} in metres, or null when unknown. The renderer gets clones, so these
     * arrays stay as the view set them.
     */
    private float[] mRobotPose;
    private float[] mChargePose;
    private float[] mNavPose;

    /**
     * Live shapes that touches edit in place; the mSaved lists keep the last robot copy for
     * restoreArea.
     */
    private final List<AreaByteInfo> mWalls = new ArrayList<>();
    private final List<AreaByteInfo> mAreas = new ArrayList<>();
    private final List<AreaByteInfo> mSavedWalls = new ArrayList<>();
    private final List<AreaByteInfo> mSavedAreas = new ArrayList<>();
    /**
     * Chooses which list edits, picks and getAreaData use: walls when true, clean areas otherwise.
     */
    private boolean mEditWall;
    /**
     * True once the live shapes may differ from the saved ones; cleared when shapes come from the
     * robot or are restored.
     */
    private boolean mChangeArea;
    private boolean mShowArea = true;

    /**
     * One of the MODE_ constants; decides what a tap does.
     */
    private int mCleanMode;
    private boolean mAreaEdit;
    private boolean mIsSelectRoom;
    private boolean mRoomEnableEdit;
    private int mEventMode;

    private int mViewWidth;
    private int mViewHeight;
    private float mScale;
    private float mFocusX;
    private float mFocusY;
    /**
     * True once fitMap has run for the current map, so later updates of the same map keep the
     * user's pan and zoom.
     */
    private boolean mFitted;

    /**
     * Touch tracking in view pixels: the down point for the slop test, the last point for drag
     * deltas, the last pinch finger distance for zoom.
     */
    private float mDownX, mDownY, mLastX, mLastY, mLastDistance;
    private boolean mMoved;
    /**
     * Shape grabbed at ACTION_DOWN, edited by drag and released in endDrag; mResizing tells a
     * corner drag from a move.
     */
    private AreaByteInfo mTouchShape;
    private boolean mResizing;

    public GlobalView(Context context) {
        super(context);
        mRender = new GlobalRender(context, this);
        setRenderer(mRender);
        // The view redraws only when requestRender is called, which is why every change below ends
        // with it.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setRobotPoseDetectListener(RobotPoseDetectListener listener) {
        mRobotPoseDetectListener = listener;
    }

    public void setSpotDetectListener(SpotDetectListener listener) {
        mSpotDetectListener = listener;
    }

    public void setChargeBaseDetectListener(ChargeBaseDetectListener listener) {
        mChargeBaseDetectListener = listener;
    }

    public void setDeleteVWallRectListener(DeleteVWallRectListener listener) {
        mDeleteVWallRectListener = listener;
    }

    public void setMapDataParseListener(MapDataParseListener listener) {
        mMapDataParseListener = listener;
    }

    public void setRoomListener(RoomListener listener) {
        mRoomListener = listener;
    }

    // ---- map data ----

    public void updateGlobalMap(MapHeadInfo info) {
        // Heads with no cells or a non-positive resolution are dropped, because fitMap and roomAt
        // divide by them.
        if (info == null || info.getSizeX() <= 0 || info.getSizeY() <= 0 || info.getResolution() <= 0) {
            return;
        }
        boolean otherMap;
        synchronized (this) {
            // A different map head id counts as another map even when the grid bytes match.
            otherMap = mMapHead != null && mMapHead.getMapHeadId() != info.getMapHeadId();
            String md5 = MD5Util.getMD5String(info.getMap());
            // Example: the same map arriving again with an identical grid keeps the existing grid
            // and only passes the resolution on.
            boolean same = md5.equals(mMapMd5) && !otherMap;
            mMapHead = info;
            mMapMd5 = md5;
            mRender.setResolution(info.getResolution());
            if (!same) {
                refreshGrid();
            }
            // Fitting only the first map or a new one leaves the user's pan and zoom alone on
            // later updates. If the view has no size yet, fitMap returns without setting mFitted,
            // and onSizeChanged fits instead.
            if (!mFitted || otherMap) {
                fitMap();
            }
        }
        // Listeners run outside the lock. callRefreshMap runs only when the map id changed; the
        // other two run on every accepted map.
        MapDataParseListener listener = mMapDataParseListener;
        if (listener != null) {
            if (otherMap) {
                listener.callRefreshMap();
            }
            listener.isGetGlobalData(true);
            listener.callGetLidarMap();
        }
        requestRender();
    }

    public synchronized boolean isMapInitialized() {
        return mMapHead != null;
    }

    public synchronized void updateCleanPlan(CleanPlanInfo planInfo) {
        mCleanPlan = planInfo;
        // Plan rooms replace any rooms given by changeRoom; the selection then follows
        // mCleanPlanId.
        mRooms = planInfo == null ? null : planInfo.getCleanRoomList();
        selectPlanRooms();
        refreshGrid();
        requestRender();
    }

    public synchronized void setCurrentCleanPlanId(int planId) {
        mCleanPlanId = planId;
        selectPlanRooms();
        refreshGrid();
    }

    /**
     * Selects the rooms that the current clean plan cleans (not while rooms are picked to merge or
     * split).
     */
    private void selectPlanRooms() {
        // When no plan has mCleanPlanId, the loop below matches nothing and the selection stays as
        // it was.
        if (mCleanPlan == null || mCleanMode == MODE_MERGE || mCleanMode == MODE_SPLIT) {
            return;
        }
        for (CleanPlanInfo.RoomCleanPlan plan : mCleanPlan.getRoomCleanPlanList()) {
            // If several plans share the id, the last one decides, since each match clears the set
            // first.
            if (plan.getRoomCleanPlanId() == mCleanPlanId) {
                mSelectRooms.clear();
                for (CleanPlanInfo.RoomCleanPlan.CleanRoomInfo room : plan.getCleanRoomList()) {
                    if (room.getCleanType() == 1) {
                        mSelectRooms.add(room.getRoomId());
                    }
                }
            }
        }
    }

    public synchronized void updateHistoryPath(List<HistoryPoseInfo> list) {
        // Paths that arrive before a map are dropped.
        if (mMapHead != null && list != null) {
            mRender.getPathMap().updateHistoryPath(list);
            requestRender();
        }
    }

    public synchronized void updateChargePosition(RobotChargeInfo info) {
        // The stored pose is kept apart from the renderer's clone, so detectCover tests the
        // position as received.
        mChargePose = new float[]{info.getPoseX(), info.getPoseY(), info.getPosePhi()};
        mRender.getChargeMap().processPose(mChargePose.clone());
        requestRender();
    }

    /**
     * A pushed charger position, laid out as RobotChargeInfo (16 bytes).
     */
    public void updateChargePosition(byte[] data) {
        if (data == null || data.length < 16) {
            return;
        }
        updateChargePosition(new RobotChargeInfo(ByteBuffer.wrap(data).order(ByteOrder.nativeOrder())));
    }

    public synchronized void updateRobotPosition(RobotPoseInfo info) {
        // Both coordinates at NO_POSE means the robot is lost, so its marker is cleared rather
        // than moved.
        if (info.getPoseX() == NO_POSE && info.getPoseY() == NO_POSE) {
            reLocation();
            return;
        }
        mRobotPose = new float[]{info.getPoseX(), info.getPoseY(), info.getPosePhi()};
        mRender.getRobotMap().processPose(mRobotPose.clone());
        requestRender();
    }

    /**
     * A pushed robot pose: moves the robot and extends the travelled path.
     */
    public synchronized void updateRobot(RobotPoseInfo info) {
        updateRobotPosition(info);
        // mRobotPose is null after a NO_POSE message, so a lost pose never extends the path. The
        // third value given to the path is the update flag, not the heading.
        if (mMapHead != null && mRobotPose != null) {
            mRender.getPathMap().processPose(new float[]{info.getPoseX(), info.getPoseY(), info.getUpdate()});
        }
    }

    public synchronized void updateNavigationPose(SpotInfo info) {
        // A NO_POSE point clears the navigation marker.
        if (info.getPoseX() == NO_POSE && info.getPoseY() == NO_POSE) {
            clearNavigationPose();
            return;
        }
        setNavigationPose(new float[]{info.getPoseX(), info.getPoseY(), info.getPosePhi()});
    }

    /**
     * Callers hold the lock. The renderer gets a clone, so its array and mNavPose are separate.
     */
    private void setNavigationPose(float[] pose) {
        mNavPose = pose;
        mRender.getPointMap().processPose(pose.clone());
        requestRender();
    }

    public synchronized void updateChain(List<CleanRoomChain.ChainPoint> list) {
        mChain = list;
        refreshGrid();
        requestRender();
    }

    /**
     * Highlights the given rooms.
     */
    public synchronized void updateGridMap(List<Byte> roomIdList) {
        mSelectRooms.clear();
        if (roomIdList != null) {
            mSelectRooms.addAll(roomIdList);
        }
        refreshGrid();
    }

    /**
     * Shows these rooms on the map with only roomId selected.
     */
    public synchronized void changeRoom(byte roomId, List<CleanPlanInfo.CleanRoom> cleanList) {
        mRooms = cleanList;
        mSelectRooms.clear();
        mSelectRooms.add(roomId);
        refreshGrid();
        requestRender();
    }

    /**
     * Callers hold the view's lock. Without a map the grid is emptied; otherwise it is rebuilt
     * from the map cells, rooms, selection and outline points.
     */
    private void refreshGrid() {
        if (mMapHead == null) {
            mRender.getGridMap().clear();
            return;
        }
        mRender.getGridMap().update(mMapHead.getSizeX(), mMapHead.getSizeY(), mMapHead.getMinX(), mMapHead.getMinY(),
                mMapHead.getResolution(), mMapHead.getMap(), mRooms, mSelectRooms, mChain);
        requestRender();
    }

    /**
     * Unlike the partial resets below, this also drops the saved shapes and clears mFitted, so the
     * next map starts fitted and with no shapes to restore.
     */
    public void resetMap() {
        synchronized (this) {
            mMapHead = null;
            mMapMd5 = null;
            mCleanPlan = null;
            mRooms = null;
            mChain = null;
            mSelectRooms.clear();
            mRobotPose = null;
            mChargePose = null;
            mNavPose = null;
            mWalls.clear();
            mAreas.clear();
            mSavedWalls.clear();
            mSavedAreas.clear();
            mChangeArea = false;
            mFitted = false;
            mRender.getGridMap().clear();
            mRender.getRobotMap().resetMap();
            mRender.getChargeMap().resetMap();
            mRender.getPointMap().clearPose();
            mRender.getPathMap().resetMap();
        }
        requestRender();
    }

    public synchronized void resetChainMap() {
        mChain = null;
        refreshGrid();
    }

    /**
     * Forgets the last map, so the same map is drawn again when it comes next.
     */
    public synchronized void clearMd5() {
        mMapMd5 = null;
    }

    /**
     * Clears the robot position.
     */
    public synchronized void reLocation() {
        mRobotPose = null;
        mRender.getRobotMap().resetMap();
        requestRender();
    }

    /**
     * Centres the map in the view again at the scale that fits it.
     */
    public synchronized void resetLocation() {
        fitMap();
        requestRender();
    }

    /**
     * Drops every listener first, so no callback reaches a closing screen, then releases the
     * renderer through queueEvent rather than on the calling thread.
     */
    public void onDestroy() {
        mRobotPoseDetectListener = null;
        mSpotDetectListener = null;
        mChargeBaseDetectListener = null;
        mDeleteVWallRectListener = null;
        mMapDataParseListener = null;
        mRoomListener = null;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRender.onDestroy();
            }
        });
    }

    // ---- modes ----

    public synchronized void setCleanMode(int mode, boolean showDraw) {
        LogUtils.i(TAG, "setCleanMode : " + mode + ", " + showDraw);
        if (mode != mCleanMode && (mode == MODE_MERGE || mode == MODE_SPLIT)) {
            // The rooms to merge or split are picked from none, as the edit screen counts them.
            mSelectRooms.clear();
            refreshGrid();
        }
        mCleanMode = mode;
        mAreaEdit = showDraw;
        // Only wall, plan-select and area modes choose the shape list; any other mode keeps the
        // last choice.
        if (mode == MODE_WALL || mode == MODE_PLAN_SELECT) {
            mEditWall = true;
        } else if (mode == MODE_AREA) {
            mEditWall = false;
        }
        requestRender();
    }

    public void setCleanMode(int mode) {
        setCleanMode(mode, false);
    }

    public synchronized int getCleanMode() {
        return mCleanMode;
    }

    public synchronized boolean getIsEdit() {
        return mAreaEdit;
    }

    public synchronized void setAreaEdit(boolean isEdit) {
        mAreaEdit = isEdit;
    }

    public synchronized void setIsSelectRoom(boolean isSelectRoom) {
        mIsSelectRoom = isSelectRoom;
    }

    /**
     * While on, a tap turns a room on or off.
     */
    public synchronized void setRoomEnableEdit(boolean isEdit) {
        mRoomEnableEdit = isEdit;
    }

    /**
     * Turns every room back on, undoing taps made while room enable editing was on.
     */
    public synchronized void resetEnableRoom() {
        if (mRooms != null) {
            for (CleanPlanInfo.CleanRoom room : mRooms) {
                room.setEnable(true);
            }
        }
        refreshGrid();
    }

    public synchronized void setShowArea(boolean isShowArea) {
        mShowArea = isShowArea;
        requestRender();
    }

    /**
     * 1 while a shape is being dragged, else 0.
     */
    public synchronized int getEventMode() {
        return mEventMode;
    }

    // ---- areas and walls ----

    private List<AreaByteInfo> shapes(boolean isWall) {
        // Returns the live list itself, so callers must hold the lock while they use it.
        return isWall ? mWalls : mAreas;
    }

    public synchronized int getAreaNumber(boolean isWall) {
        return shapes(isWall).size();
    }

    /**
     * Adds a rectangle at the centre of the view, a quarter of its shorter side wide.
     */
    public void addAreaRect(boolean isWall, int shape) {
        synchronized (this) {
            mEditWall = isWall;
            // half is in metres, so the square is a quarter of the shorter view side in pixels.
            // Example: a 1000 x 800 view at 100 px per metre gives half 1 m, a 2 m square of 200
            // px. While mScale is still 0, half falls back to 0.5 m.
            float half = mScale > 0 ? Math.min(mViewWidth, mViewHeight) / 8f / mScale : 0.5f;
            List<AreaByteInfo> list = shapes(isWall);
            // The new id is one more than the largest present, and at least 1: ids 1 and 4 give 5,
            // and an empty list gives 1.
            int id = 1;
            for (AreaByteInfo area : list) {
                id = Math.max(id, area.getId() + 1);
            }
            list.add(rect(id, shape, mFocusX - half, mFocusY - half, mFocusX + half, mFocusY + half));
            mChangeArea = true;
        }
        // Runs after the lock is released, because it takes the lock itself and then calls
        // listeners.
        detectCover(false);
        requestRender();
    }

    /**
     * Normalises two opposite corners into four points in the order left-bottom, right-bottom,
     * right-top, left-top. Index 2, 3 is therefore always the bottom-right corner and 6, 7 the
     * top-left. Example: corners (2, 3) and (0, 1) give left 0, right 2, bottom 1, top 3.
     */
    private static AreaByteInfo rect(int id, int type, float x0, float y0, float x1, float y1) {
        float left = Math.min(x0, x1);
        float right = Math.max(x0, x1);
        float bottom = Math.min(y0, y1);
        float top = Math.max(y0, y1);
        return new AreaByteInfo(id, type, 4, new float[]{left, bottom, right, bottom, right, top, left, top});
    }

    /**
     * Clears the clean areas.
     */
    public synchronized void clearAreaMap() {
        // The saved areas go too, so restoreArea cannot bring the cleared areas back; walls stay.
        mAreas.clear();
        mSavedAreas.clear();
        requestRender();
    }

    /**
     * Drops the edits since the shapes last came from the robot.
     */
    public synchronized void restoreArea() {
        copy(mSavedWalls, mWalls);
        copy(mSavedAreas, mAreas);
        mChangeArea = false;
        requestRender();
    }

    /**
     * Deep copy into new objects with cloned point arrays. drag writes into point arrays in place,
     * and the copy keeps those writes away from the saved lists.
     */
    private static void copy(List<AreaByteInfo> from, List<AreaByteInfo> to) {
        to.clear();
        for (AreaByteInfo area : from) {
            to.add(new AreaByteInfo(area.getId(), area.getType(), area.getCount(), area.getPoint().clone()));
        }
    }

    public synchronized boolean isChangeArea() {
        return mChangeArea;
    }

    public void updateAreaData(boolean isWall, AreaListInfo info) {
        // A null list clears both the live and the saved shapes of that kind.
        setShapes(isWall, info == null ? new ArrayList<AreaByteInfo>() : info.getAreaList());
    }

    /**
     * Shapes as the robot confirmed them; null vectors clear them.
     */
    public void updateAreaData(boolean isWall, int areaCount, Vector<Integer> ids, Vector<Integer> types, Vector<float[]> points) {
        List<AreaByteInfo> list = new ArrayList<>();
        if (ids != null && types != null && points != null) {
            // Loops over points, so ids and types need at least as many entries. The count of each
            // shape is its float count / 2, so 8 floats give 4 points.
            for (int i = 0; i < points.size(); i++) {
                float[] xy = points.get(i);
                list.add(new AreaByteInfo(ids.get(i), types.get(i), xy.length / 2, xy));
            }
        }
        setShapes(isWall, list);
    }

    /**
     * The saved and the live list each get their own copies, so the view never shares point arrays
     * with the caller.
     */
    private synchronized void setShapes(boolean isWall, List<AreaByteInfo> list) {
        copy(list, isWall ? mSavedWalls : mSavedAreas);
        copy(list, shapes(isWall));
        mChangeArea = false;
        requestRender();
    }

    /**
     * The shapes being edited (walls in wall modes, else clean areas), each
     * [id, type, count, x0, y0, …] in metres.
     */
    public synchronized Vector<float[]> getAreaData() {
        Vector<float[]> data = new Vector<>();
        // Follows mEditWall, the last kind chosen by a mode or by addAreaRect. Example: a
        // rectangle with id 2 and type 1 gives 11 floats: 2, 1, 4, then its 8 coordinates.
        for (AreaByteInfo area : shapes(mEditWall)) {
            float[] point = area.getPoint();
            float[] item = new float[3 + point.length];
            item[0] = area.getId();
            item[1] = area.getType();
            item[2] = area.getCount();
            System.arraycopy(point, 0, item, 3, point.length);
            data.add(item);
        }
        return data;
    }

    /**
     * The virtual walls.
     */
    public synchronized List<AreaByteInfo> getAreaByteInfo() {
        List<AreaByteInfo> list = new ArrayList<>();
        copy(mWalls, list);
        return list;
    }

    @Override
    public synchronized List<float[]> getShapes(boolean isWall) {
        List<float[]> list = new ArrayList<>();
        if (mShowArea) {
            for (AreaByteInfo area : shapes(isWall)) {
                list.add(area.getPoint().clone());
            }
        }
        return list;
    }

    /**
     * Tells the listeners when a wall covers the robot, the charger or the navigation point.
     */
    private void detectCover(boolean spotOnly) {
        // spotOnly limits the test to the navigation point; onTap uses it after placing that
        // point.
        boolean robot = false, charge = false, spot = false;
        synchronized (this) {
            for (AreaByteInfo wall : mWalls) {
                // The flags are OR-ed over all walls, so any one wall covering a position is
                // enough.
                robot |= !spotOnly && mRobotPose != null && contains(wall.getPoint(), mRobotPose[0], mRobotPose[1]);
                charge |= !spotOnly && mChargePose != null && contains(wall.getPoint(), mChargePose[0], mChargePose[1]);
                spot |= mNavPose != null && contains(wall.getPoint(), mNavPose[0], mNavPose[1]);
            }
        }
        // Listeners are called after the lock is released, at most once per kind per call.
        if (robot && mRobotPoseDetectListener != null) {
            mRobotPoseDetectListener.robotPoseDetect();
        }
        if (charge && mChargeBaseDetectListener != null) {
            mChargeBaseDetectListener.chargeBaseDetect();
        }
        if (spot && mSpotDetectListener != null) {
            mSpotDetectListener.spotDetect();
        }
    }

    /**
     * Even-odd ray test: for each edge that crosses the horizontal line through y, a crossing to
     * the right of x flips inside. Example: for the square 0..2 and the point (1, 1), the right
     * edge crosses at x 2 and flips it, while the left edge crosses at x 0 and does not, so the
     * point is inside. The first half of the test excludes horizontal edges, so the division never
     * has yj equal to yi.
     */
    private static boolean contains(float[] polygon, float x, float y) {
        boolean inside = false;
        int n = polygon.length / 2;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = polygon[2 * i], yi = polygon[2 * i + 1];
            float xj = polygon[2 * j], yj = polygon[2 * j + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    // ---- navigation point ----

    /**
     * {x, y, phi} in metres of the point the user set, or null.
     */
    public synchronized float[] getSettingNavigationPose() {
        // A clone, so callers cannot change the view's point.
        return mNavPose == null ? null : mNavPose.clone();
    }

    public synchronized void clearNavigationPose() {
        mNavPose = null;
        mRender.getPointMap().clearPose();
        requestRender();
    }

    // ---- rooms ----

    public synchronized void setMapSelectRoom(Set<Byte> roomSet) {
        mSelectRooms.clear();
        if (roomSet != null) {
            mSelectRooms.addAll(roomSet);
        }
        refreshGrid();
    }

    public synchronized void resetSelectRoom() {
        mSelectRooms.clear();
        refreshGrid();
    }

    /**
     * Names the room tapped last in room naming mode.
     */
    public synchronized void setRoomText(String name) {
        // Every room with that id gets the name. With no tapped room (0) nothing is renamed, but
        // the grid is still rebuilt.
        if (mRooms != null && mClickRoomId != 0) {
            for (CleanPlanInfo.CleanRoom room : mRooms) {
                if (room.getRoomId() == mClickRoomId) {
                    room.setCleanName(name);
                }
            }
        }
        refreshGrid();
    }

    /**
     * The room of the grid cell under this point, or 0.
     */
    private byte roomAt(float x, float y) {
        if (mMapHead == null) {
            return 0;
        }
        // Metres to cell index: (x - minX) / resolution, floored, so points left of or below the
        // map give negative cells and return 0.
        int cx = (int) Math.floor((x - mMapHead.getMinX()) / mMapHead.getResolution());
        int cy = (int) Math.floor((y - mMapHead.getMinY()) / mMapHead.getResolution());
        if (cx < 0 || cy < 0 || cx >= mMapHead.getSizeX() || cy >= mMapHead.getSizeY()) {
            return 0;
        }
        // Cells are stored row by row, sizeX per row, with y as the row.
        byte value = mMapHead.getMap()[cx + cy * mMapHead.getSizeX()];
        // Cells of 60 and above give value - 50, cells of 10 to 59 give the value itself, and
        // lower or negative bytes give 0. For example, 65 gives 15, 12 gives 12 and 5 gives 0.
        return value >= 60 ? (byte) (value - 50) : value >= 10 ? value : 0;
    }

    /**
     * {left, top, right, bottom} of the room in view pixels.
     */
    private int[] roomRect(byte roomId) {
        // Scans every cell for the id or id + 50, the two forms roomAt accepts, so a room found by
        // roomAt always has at least one cell here.
        int sx = mMapHead.getSizeX();
        int left = sx, right = -1, bottom = mMapHead.getSizeY(), top = -1;
        byte[] grid = mMapHead.getMap();
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] == roomId || grid[i] == roomId + 50) {
                left = Math.min(left, i % sx);
                right = Math.max(right, i % sx);
                bottom = Math.min(bottom, i / sx);
                top = Math.max(top, i / sx);
            }
        }
        float res = mMapHead.getResolution();
        // Row top + 1 is the upper edge in metres, which lands nearer the top of the view because
        // y is flipped. Column right + 1 with row bottom gives the opposite corner.
        float[] lt = mapPointToViewPointExt(mMapHead.getMinX() + left * res, mMapHead.getMinY() + (top + 1) * res);
        float[] rb = mapPointToViewPointExt(mMapHead.getMinX() + (right + 1) * res, mMapHead.getMinY() + bottom * res);
        return new int[]{(int) lt[0], (int) lt[1], (int) rb[0], (int) rb[1]};
    }

    private void onTap(float viewX, float viewY) {
        // null before a map is shown, so taps do nothing until then.
        float[] point = convertDrawPoint(viewX, viewY);
        if (point == null) {
            return;
        }
        // Navigation mode places the point with heading 0 and only checks it against walls.
        if (getCleanMode() == MODE_NAVIGATION) {
            synchronized (this) {
                setNavigationPose(new float[]{point[0], point[1], 0});
            }
            detectCover(true);
            return;
        }
        // Read once before the lock, so all callbacks below go to the same listener.
        RoomListener listener = mRoomListener;
        byte roomId;
        synchronized (this) {
            roomId = roomAt(point[0], point[1]);
            if (roomId == 0) {
                return;
            }
            // Enable editing takes priority: the tap flips the room and nothing is selected.
            if (mRoomEnableEdit && mRooms != null) {
                for (CleanPlanInfo.CleanRoom room : mRooms) {
                    if (room.getRoomId() == roomId) {
                        room.setEnable(!room.isEnable());
                    }
                }
                refreshGrid();
                return;
            }
            if (mCleanMode == MODE_ROOM_NAME) {
                mClickRoomId = roomId;
                int[] rect = roomRect(roomId);
                if (listener != null) {
                    // rect[1] is the room's top edge in pixels; when it lies below the middle of
                    // the view, the listener gets 1.
                    listener.clickRoomRect(rect, roomId, rect[1] > mViewHeight / 2 ? 1 : 0);
                }
                return;
            }
            // Outside the room-picking modes, a tap on a room selects only after
            // setIsSelectRoom(true).
            if (!mIsSelectRoom && mCleanMode != MODE_MERGE && mCleanMode != MODE_SPLIT && mCleanMode != MODE_PLAN_EDIT
                    && mCleanMode != MODE_PLAN_SELECT && mCleanMode != MODE_PLAN_MAP_SELECT) {
                return;
            }
        }
        // The toggle state is read outside the lock and then applied by selectRoom, which calls
        // the listener outside the lock.
        boolean selected = !isRoomSelected(roomId);
        if (selected && getCleanMode() == MODE_SPLIT) {
            // Split works on one room: selecting another one lets the first go.
            for (Byte other : selectedRooms()) {
                selectRoom(other, false, listener);
            }
        }
        selectRoom(roomId, selected, listener);
    }

    /**
     * A copy, so selectRoom can change the set while the split loop runs.
     */
    private synchronized List<Byte> selectedRooms() {
        return new ArrayList<>(mSelectRooms);
    }

    private synchronized boolean isRoomSelected(byte roomId) {
        return mSelectRooms.contains(roomId);
    }

    private void selectRoom(byte roomId, boolean selected, RoomListener listener) {
        synchronized (this) {
            if (selected) {
                mSelectRooms.add(roomId);
            } else {
                mSelectRooms.remove(roomId);
            }
            refreshGrid();
        }
        if (listener != null) {
            listener.setSelect(roomId, selected);
        }
    }

    // ---- coordinates ----

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (this) {
            mViewWidth = w;
            mViewHeight = h;
            // The first size change fits a map that arrived before the view had a size.
            if (!mFitted) {
                fitMap();
            }
        }
    }

    /**
     * Centres the cells that hold anything and scales them to 80 % of the view.
     */
    private void fitMap() {
        // Needs both a map and a view size; otherwise mFitted stays false, so a later call fits.
        if (mMapHead == null || mViewWidth == 0 || mViewHeight == 0) {
            return;
        }
        int sx = mMapHead.getSizeX();
        int left = sx, right = -1, bottom = mMapHead.getSizeY(), top = -1;
        byte[] grid = mMapHead.getMap();
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] != 0) {
                left = Math.min(left, i % sx);
                right = Math.max(right, i % sx);
                bottom = Math.min(bottom, i / sx);
                top = Math.max(top, i / sx);
            }
        }
        // When no cell is non-zero, the whole grid is used instead.
        if (right < 0) {
            left = 0;
            right = sx - 1;
            bottom = 0;
            top = mMapHead.getSizeY() - 1;
        }
        float res = mMapHead.getResolution();
        float width = (right - left + 1) * res;
        float height = (top - bottom + 1) * res;
        // Example: occupied columns 10..29 and rows 20..39 at 0.05 m make a 1 m by 1 m box, and in
        // a 1000 x 800 view the scale is 0.8 * min(1000, 800) = 640 px per metre. With minX -2.5,
        // the centre x is -2.5 + 40 * 0.05 / 2 = -1.5, the middle of columns 10 to 29.
        mScale = 0.8f * Math.min(mViewWidth / width, mViewHeight / height);
        mFocusX = mMapHead.getMinX() + (left + right + 1) * res / 2;
        mFocusY = mMapHead.getMinY() + (bottom + top + 1) * res / 2;
        mFitted = true;
    }

    @Override
    public synchronized float[] getTransform() {
        // The renderer gets {focusX, focusY, scale, width, height}; null tells it there is nothing
        // to place yet.
        if (mMapHead == null || mScale <= 0) {
            return null;
        }
        return new float[]{mFocusX, mFocusY, mScale, mViewWidth, mViewHeight};
    }

    /**
     * View pixels to metres, or null before a map is shown.
     */
    public synchronized float[] convertDrawPoint(float viewX, float viewY) {
        if (mMapHead == null || mScale <= 0) {
            return null;
        }
        // View y grows downward and map y upward, hence the minus. Example: in a 1000 x 800 view
        // with focus (0, 0) and scale 100, pixel (600, 300) is (1, 1) m.
        return new float[]{mFocusX + (viewX - mViewWidth / 2f) / mScale, mFocusY - (viewY - mViewHeight / 2f) / mScale};
    }

    /**
     * Metres to view pixels.
     */
    public synchronized float[] mapPointToViewPointExt(float x, float y) {
        // Inverse of convertDrawPoint. It does not check for a map, so while mScale is 0 every
        // point lands on the view centre.
        return new float[]{mViewWidth / 2f + (x - mFocusX) * mScale, mViewHeight / 2f - (y - mFocusY) * mScale};
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mMoved = false;
                // Shapes are taken on down, before it is known whether this is a tap, so a down on
                // a delete corner deletes at once.
                pickShape(x, y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mLastDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a finger passes TOUCH_SLOP from the down point, the gesture stays a drag.
                // Earlier moves still update mLastX and mLastY, so the drag starts from the latest
                // point, not from the down point.
                if (Math.abs(x - mDownX) > TOUCH_SLOP || Math.abs(y - mDownY) > TOUCH_SLOP) {
                    mMoved = true;
                }
                // With two or more fingers only zoom runs; pan and shape drags are skipped.
                if (event.getPointerCount() > 1) {
                    zoom(event);
                } else if (mMoved) {
                    drag(x, y);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Only a gesture that never passed the slop counts as a tap.
                if (!mMoved) {
                    onTap(x, y);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel releases a held shape as up does, but never taps.
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * In edit mode a touch on a shape takes it: its top-left corner deletes it, its bottom-right
     * corner resizes it, elsewhere it moves.
     */
    private void pickShape(float x, float y) {
        int left = -1;
        synchronized (this) {
            mTouchShape = null;
            float[] point = convertDrawPoint(x, y);
            if (!mAreaEdit || point == null) {
                return;
            }
            List<AreaByteInfo> list = shapes(mEditWall);
            // Searches from the last shape added and stops at the first hit.
            for (int i = list.size() - 1; i >= 0 && mTouchShape == null; i--) {
                AreaByteInfo area = list.get(i);
                float[] p = area.getPoint();
                if (p.length < 8) {
                    continue;
                }
                // Index 6, 7 is the top-left corner from rect. It is tested before the resize
                // corner, so on a tiny shape with both corners in reach the touch deletes.
                if (near(p[6], p[7], x, y)) {
                    list.remove(i);
                    mChangeArea = true;
                    // The count reported is the number of shapes left of the kind being edited.
                    left = list.size();
                    break;
                }
                if (near(p[2], p[3], x, y)) {
                    mTouchShape = area;
                    mResizing = true;
                } else if (contains(p, point[0], point[1])) {
                    mTouchShape = area;
                    mResizing = false;
                }
            }
            mEventMode = mTouchShape != null ? 1 : 0;
        }
        // The listener is called after the lock, as every callback here is.
        if (left >= 0 && mDeleteVWallRectListener != null) {
            mDeleteVWallRectListener.deleteVWallRect(left);
        }
        requestRender();
    }

    private boolean near(float wx, float wy, float viewX, float viewY) {
        float[] v = mapPointToViewPointExt(wx, wy);
        // The distance is in pixels, so the grab radius is the same on screen at every zoom.
        return Math.hypot(v[0] - viewX, v[1] - viewY) < HANDLE_RADIUS;
    }

    private synchronized void drag(float x, float y) {
        if (mScale <= 0) {
            return;
        }
        // Pixel deltas become metres; y is negated because view y grows downward.
        float dx = (x - mLastX) / mScale;
        float dy = -(y - mLastY) / mScale;
        if (mTouchShape == null) {
            // Panning moves the focus against the finger, so the map follows it.
            mFocusX -= dx;
            mFocusY -= dy;
        } else {
            float[] p = mTouchShape.getPoint();
            if (mResizing) {
                float[] to = convertDrawPoint(x, y);
                // The top-left corner stays put and the finger becomes the opposite corner. rect
                // sorts the corners, so dragging past the anchor flips the shape rather than
                // inverting it. Only the points are copied, so the shape keeps its id and type.
                AreaByteInfo resized = rect(0, 0, p[6], p[7], to[0], to[1]);
                System.arraycopy(resized.getPoint(), 0, p, 0, 8);
            } else {
                for (int i = 0; i < p.length; i += 2) {
                    p[i] += dx;
                    p[i + 1] += dy;
                }
            }
            // Any move or resize marks the shapes as changed, even one that ends back at the
            // start.
            mChangeArea = true;
        }
        requestRender();
    }

    private void endDrag() {
        boolean edited;
        synchronized (this) {
            edited = mTouchShape != null;
            mTouchShape = null;
            mEventMode = 0;
        }
        if (edited) {
            // The cover check runs only after a shape edit, not after a pan.
            detectCover(false);
        }
    }

    private synchronized void zoom(MotionEvent event) {
        float distance = distance(event);
        if (mLastDistance > 0 && distance > 0 && mScale > 0) {
            // Zoom scales about the view centre, since the focus does not change. Example: fingers
            // going from 200 to 300 px apart turn 50 into 75 px per metre. The scale never drops
            // below 1.
            mScale = Math.max(1f, mScale * distance / mLastDistance);
            requestRender();
        }
        // Stored even when the step is not applied, so the next move compares with this distance.
        mLastDistance = distance;
    }

    private static float distance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            // Returns 0 with one finger, which makes zoom skip the step.
            return 0;
        }
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
