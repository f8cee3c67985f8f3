/*
 * Keeps the map state of one robot and hands it to a GlobalRender that draws it on a GL surface.
 * Incoming messages (compressed grid, poses, cover path and cover map, confirmed shapes) are
 * parsed, stored in fields under the view's monitor and passed to the render's layers. Every
 * change ends in requestRender, because frames are drawn only on request. The same monitor guards
 * the getters the UI reads and the two Scene methods, getShapes and getTransform. In navigation
 * mode, a tap is turned from screen pixels into map metres with that transform and becomes the
 * navigation point.
 */
package com.mivevo.glview;

import android.content.Context;
import android.view.MotionEvent;

import com.caldabex.main.GlobalRender;
import com.mivevo.common.ViewDataCommon;
import com.mivevo.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The map view of the older robots (messages 4001–4014). Grids come zlib-compressed as
 * ViewDataCommon structures; poses as float x, y, phi in metres; paths as float x, y pairs.
 * Virtual walls and clean areas are kept as {type, x0, y0, …, x3, y3}; type 0 is a clean area.
 */
public class GlobalView extends BaseView implements GlobalRender.Scene {
    private static final String TAG = "GlobalView";
    /** Clean model in which a tap sets the navigation point. */
    private static final int MODEL_NAVIGATION = 3;
    /**
     * Largest move in pixels, on each axis, between finger down and finger up for the touch to
     * count as a tap; a move of 5 px right and 15 px down is therefore no tap.
     */
    private static final float TOUCH_SLOP = 12;

    public interface RobotPoseDetectListener {
        void robotPoseDetect();
    }

    private final GlobalRender mRender;
    private RobotPoseDetectListener mRobotPoseDetectListener;
    private MapDataParseListener mMapDataParseListener;

    private ViewDataCommon.MapHead mMapHead;
    private ViewDataCommon.LocalMap mLocalMap;
    private ViewDataCommon.CoverMapHead mCoverMap;
    /**
     * Last robot pose {x, y, phi}; it is null until the first pose arrives and again after
     * resetMap, and getters hand out copies of it.
     */
    private float[] mRobotPose;
    private float[] mChargePose;
    private float[] mNavPose;
    private final List<float[]> mShapes = new ArrayList<>();
    private boolean mShowVWall = true;
    private int mCleanModel;
    private boolean mAreaEdit;
    private float mDownX, mDownY;

    public GlobalView(Context context) {
        super(context);
        mRender = new GlobalRender(context, this);
        setRenderer(mRender);
        // RENDERMODE_WHEN_DIRTY draws a frame only after requestRender, which is why every setter
        // below ends by calling it.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setRobotPoseDetectListener(RobotPoseDetectListener listener) {
        mRobotPoseDetectListener = listener;
    }

    public void setMapDataParseListener(MapDataParseListener listener) {
        mMapDataParseListener = listener;
    }

    /**
     * Only MODEL_NAVIGATION lets onTouchEvent place a navigation point, and the model is checked
     * when the tap ends, not when it starts.
     */
    public synchronized void setCleanModel(int model, boolean isH5) {
        mCleanModel = model;
        requestRender();
    }

    public synchronized void setAreaEdit(boolean flag) {
        mAreaEdit = flag;
    }

    // ---- virtual walls and areas ----

    public synchronized int getSettingVWallNum() {
        return mShapes.size();
    }

    public synchronized void clearAllAreaMap() {
        mShapes.clear();
        requestRender();
    }

    /**
     * Adds a 1 m square at the map centre: a virtual wall of rectType, or a clean area.
     */
    public void addVWallRect(boolean isVWall, int rectType) {
        boolean covers;
        // Building the shape and checking the robot hold the monitor; the listener and
        // requestRender run after it is released, so a listener may call back into the view.
        synchronized (this) {
            float cx = 0, cy = 0;
            if (mMapHead != null) {
                // With no map yet the square sits at (0, 0). For example, min_x -2, max_x 4, min_y
                // 0 and max_y 2 give centre (1, 1) and corners (0.5, 0.5), (1.5, 0.5), (1.5, 1.5),
                // (0.5, 1.5).
                cx = (mMapHead.min_x + mMapHead.max_x) / 2;
                cy = (mMapHead.min_y + mMapHead.max_y) / 2;
            }
            float[] shape = {isVWall ? rectType : 0, cx - 0.5f, cy - 0.5f, cx + 0.5f, cy - 0.5f, cx + 0.5f, cy + 0.5f, cx - 0.5f, cy + 0.5f};
            mShapes.add(shape);
            // A wall laid over the robot is reported, meaning the robot is within 0.5 m of the
            // centre on both axes, e.g. robot at (1.3, 0.6) for centre (1, 1); clean areas never
            // are.
            covers = isVWall && mRobotPose != null && Math.abs(mRobotPose[0] - cx) <= 0.5f && Math.abs(mRobotPose[1] - cy) <= 0.5f;
        }
        if (covers && mRobotPoseDetectListener != null) {
            mRobotPoseDetectListener.robotPoseDetect();
        }
        requestRender();
    }

    /**
     * Shapes as the robot confirmed them: types and their four corners; hasArea false clears them.
     */
    public synchronized void updateVWallData(boolean hasArea, int len, Vector<Integer> types, Vector<float[]> points) {
        // This replaces the shapes rather than merging them, so any shape added locally and not
        // yet confirmed is dropped. Only as many entries as both len and points.size() allow are
        // read, each type paired with the corner array at the same index.
        mShapes.clear();
        if (hasArea && types != null && points != null) {
            for (int i = 0; i < Math.min(len, points.size()); i++) {
                float[] corners = points.get(i);
                float[] shape = new float[1 + corners.length];
                shape[0] = types.get(i);
                System.arraycopy(corners, 0, shape, 1, corners.length);
                mShapes.add(shape);
            }
        }
        requestRender();
    }

    public synchronized Vector<float[]> getSettingVWallData() {
        Vector<float[]> data = new Vector<>();
        for (float[] shape : mShapes) {
            data.add(shape.clone());
        }
        return data;
    }

    public synchronized void showVWallRect(boolean flag) {
        mShowVWall = flag;
        requestRender();
    }

    @Override
    public synchronized List<float[]> getShapes(boolean isWall) {
        List<float[]> list = new ArrayList<>();
        for (float[] shape : mShapes) {
            // Type 0 selects clean areas (isWall false) and any other type selects walls; hiding
            // shapes empties both lists. Entries shorter than nine floats are skipped, since eight
            // corner values are copied from index 1.
            if (mShowVWall && (shape[0] != 0) == isWall && shape.length >= 9) {
                float[] corners = new float[8];
                System.arraycopy(shape, 1, corners, 0, 8);
                list.add(corners);
            }
        }
        return list;
    }

    // ---- navigation point ----

    public synchronized void clearNavigationPose() {
        mNavPose = null;
        mRender.getPointMap().clearPose();
        requestRender();
    }

    public synchronized float[] getSettingNavigationPose() {
        return mNavPose == null ? null : mNavPose.clone();
    }

    // ---- map messages ----

    public void updateGlobalMap(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        // Decompression and parsing run before the monitor is taken, so a large map does not block
        // the getters meanwhile.
        ViewDataCommon.MapHead head = new ViewDataCommon.MapHead(ViewDataCommon.uncompress(data));
        // A map without cells, or with a resolution of 0 or less, is logged and dropped, and the
        // previous map stays in place; BaseMap needs a positive resolution to turn metres into
        // cells.
        if (head.mapData == null || head.size_x == 0 || head.size_y == 0 || head.resolution <= 0) {
            LogUtils.e(TAG, "updateGlobalMap no map : " + head);
            return;
        }
        synchronized (this) {
            mMapHead = head;
            mRender.setResolution(head.resolution);
            mRender.getGridMap().update(head.size_x, head.size_y, head.min_x, head.min_y, head.resolution, head.mapData,
                    null, null, null);
        }
        // The listener is read once into a local because onDestroy may null the field between the
        // check and the calls.
        MapDataParseListener listener = mMapDataParseListener;
        if (listener != null) {
            listener.isGetGlobalData(true);
            listener.callGetLidarMap();
        }
        requestRender();
    }

    public synchronized boolean isMapInitialized() {
        return mMapHead != null;
    }

    public synchronized ViewDataCommon.MapHead getMapHead() {
        return mMapHead;
    }

    /**
     * Reads two or three native-order floats: 8 bytes give {x, y, 0} and 12 or more give {x, y,
     * phi}. Extra bytes are ignored, and fewer than 8 return null, which every caller treats as no
     * update.
     */
    private static float[] readPose(byte[] data) {
        if (data == null || data.length < 8) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        return new float[]{buffer.getFloat(), buffer.getFloat(), data.length >= 12 ? buffer.getFloat() : 0};
    }

    public synchronized void updateRobotPosition(byte[] data) {
        float[] pose = readPose(data);
        if (pose != null) {
            mRobotPose = pose;
            // The layer gets a copy, so it never shares the array that getRobotPose copies from.
            mRender.getRobotMap().processPose(pose.clone());
            requestRender();
        }
    }

    public synchronized float[] getRobotPose() {
        return mRobotPose == null ? null : mRobotPose.clone();
    }

    public synchronized void updateNavigationPose(byte[] data) {
        float[] pose = readPose(data);
        if (pose != null) {
            mNavPose = pose;
            mRender.getPointMap().processPose(pose.clone());
            requestRender();
        }
    }

    public synchronized void updateChargePosition(byte[] data) {
        float[] pose = readPose(data);
        if (pose != null) {
            mChargePose = pose;
            mRender.getChargeMap().processPose(pose.clone());
            requestRender();
        }
    }

    public synchronized void updateLocalMap(byte[] data) {
        mLocalMap = new ViewDataCommon.LocalMap(ViewDataCommon.uncompress(data));
        requestRender();
    }

    public void updateLocalMapExt(byte[] data) {
        updateLocalMap(data);
    }

    /**
     * The travelled path from scratch, as float x, y pairs.
     */
    public synchronized void updateCoverPath(byte[] data) {
        // The path is rebuilt from scratch on each message; for example, 20 bytes give two points
        // and the last 4 bytes are ignored.
        mRender.getPathMap().resetMap();
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        while (buffer.remaining() >= 8) {
            mRender.getPathMap().processPose(new float[]{buffer.getFloat(), buffer.getFloat(), 1});
        }
        requestRender();
    }

    public synchronized void updateCoverMap(byte[] data) {
        mCoverMap = new ViewDataCommon.CoverMapHead(ViewDataCommon.uncompress(data));
        requestRender();
    }

    public void updateHistoryCoverMap(byte[] data) {
        updateCoverMap(data);
    }

    public void updateCoverMapExt(byte[] data) {
        updateCoverMap(data);
    }

    public synchronized void updateHistoryCoverPose(byte[] data) {
        mRender.getPathMap().updateHistoryCoverPose(data);
        requestRender();
    }

    /**
     * Clears robot, path, navigation point and charger; with resetAll also the map and shapes.
     */
    public synchronized void resetMap(boolean resetAll) {
        // The local and cover maps are dropped as well; without resetAll, the grid, the map head
        // and the shapes stay.
        mRobotPose = null;
        mNavPose = null;
        mChargePose = null;
        mLocalMap = null;
        mCoverMap = null;
        mRender.getRobotMap().resetMap();
        mRender.getChargeMap().resetMap();
        mRender.getPointMap().clearPose();
        mRender.getPathMap().resetMap();
        if (resetAll) {
            mMapHead = null;
            mShapes.clear();
            mRender.getGridMap().clear();
        }
        requestRender();
    }

    public void onDestroy() {
        mRobotPoseDetectListener = null;
        mMapDataParseListener = null;
        // Queued on the render thread, where the GL context is current, because freeing textures
        // needs it. The listeners are cleared first so later messages reach none.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRender.onDestroy();
            }
        });
    }

    // ---- view ----

    /**
     * The map centred and fitted to 90 % of the view.
     */
    @Override
    public synchronized float[] getTransform() {
        // Returns {centre x, centre y, pixels per metre, view width, view height}, or null before
        // the first map or the first layout. For a 10 m × 5 m map in a 1000 × 800 view, min(100,
        // 160) = 100, and times 0.9 gives 90 px per metre.
        if (mMapHead == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        float width = mMapHead.max_x - mMapHead.min_x;
        float height = mMapHead.max_y - mMapHead.min_y;
        float scale = 0.9f * Math.min(getWidth() / width, getHeight() / height);
        return new float[]{(mMapHead.min_x + mMapHead.max_x) / 2, (mMapHead.min_y + mMapHead.max_y) / 2, scale, getWidth(), getHeight()};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the gesture coming to this view after ACTION_DOWN,
        // so the ACTION_UP arrives.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - mDownX) < TOUCH_SLOP && Math.abs(event.getY() - mDownY) < TOUCH_SLOP) {
            synchronized (this) {
                float[] t = getTransform();
                if (t != null && mCleanModel == MODEL_NAVIGATION) {
                    // Screen to map: the x offset from the view centre is divided by the scale,
                    // and y is handled the same way but negated because screen y grows downward.
                    // With centre (1, 2), 90 px/m and a 1000 × 800 view, a tap at (590, 310) gives
                    // (2, 3).
                    mNavPose = new float[]{t[0] + (event.getX() - t[3] / 2) / t[2], t[1] - (event.getY() - t[4] / 2) / t[2], 0};
                    mRender.getPointMap().processPose(mNavPose.clone());
                    requestRender();
                }
            }
        }
        return true;
    }
}
