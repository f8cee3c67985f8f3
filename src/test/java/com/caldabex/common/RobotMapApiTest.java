/*
 * Robolectric tests of the map API. Each test builds binary messages with the RobotMapMessages
 * builders, feeds them to parseMapData and checks the parsed map, plan, listeners or view state.
 * Parsing runs on the view's GL thread, so a test waits with parsed, which queues a latch behind
 * the pending messages, or with await, which polls a condition. loaded gives a laid-out view that
 * holds the shared test map.
 */
package com.caldabex.common;

import static com.caldabex.common.RobotMapApi.*;
import static com.welnorex.cleanrobot.nativecaller.RobotMapMessages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.caldabex.bean.CleanPlanInfo;
import com.caldabex.bean.CleanRoomChain;
import com.caldabex.bean.MemoryMap;
import com.caldabex.bean.StatusInfo;
import com.caldabex.glview.GlobalView;
import com.caldabex.utils.MapUtils;
import com.welnorex.cleanrobot.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.DeflaterOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RobotMapApiTest {
    /**
     * Id of the test map; position messages with any other id, such as 90, belong to a different
     * map.
     */
    private static final int MAP_ID = 77;
    /** 8 × 6 cells of 5 cm from (-0.2, -0.15): a border of 1, room 10 left, room 11 right. */
    private static final byte[] GRID = new byte[48];

    static {
        // Cells are row-major with index x + y * 8: cell (2, 2) is 10, cell (5, 3) is 11, and rows
        // 1 to 4 each hold three hall cells and three bedroom cells.
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 8; x++) {
                boolean border = x == 0 || y == 0 || x == 7 || y == 5;
                GRID[x + y * 8] = (byte) (border ? 1 : x <= 3 ? 10 : 11);
            }
        }
    }

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Polls every 10 ms and fails the test after 5 seconds; it is used for listener callbacks such
     * as onMemoryMapList.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * One map named mapName with current plan 1, called Daily, which cleans room 10, and rooms 10
     * and 11 named Hall and Bed. The two points fall in cells (2, 2) and (5, 2), counted in 5 cm
     * cells from the origin (-0.2, -0.15), so one lies in the hall and one in the bedroom.
     */
    private static byte[] plan(int mapId, String mapName) {
        return cleanPlan(mapId, 1, new int[]{mapId}, new String[]{mapName}, new int[]{1}, new String[]{"Daily"},
                new byte[][]{{10}}, new byte[]{10, 11}, new String[]{"Hall", "Bed"}, new byte[]{0, 0},
                new float[]{-0.075f, -0.025f, 0.075f, -0.025f});
    }

    /**
     * Status, map, charger, pose, plan and room-link sections in one message. The link matrix
     * joins rooms 10 and 11 both ways, which is why the hall's link list is [11]. The status
     * values 88 and 340 come back as the battery percentage and the cleaned size.
     */
    private static byte[] globalInfo() {
        return new GlobalInfo()
                .section(MAP_STATUS, status(MAP_ID, 1, 0, 88, 1, 0, 0, 2, 0, 12, 340))
                .section(MAP_DATA, map(MAP_ID, 8, 6, -0.2f, -0.15f, 0.05f, GRID))
                .section(MAP_CHARGE, charger(MAP_ID, 0, 0, 1.57f))
                .section(MAP_ROBOT, pose(MAP_ID, 5, true, 0.05f, 0.05f, 0))
                .section(MAP_CLEAN_PLAN, plan(MAP_ID, "Home"))
                .section(MAP_ROOM_LINK, roomLinks(new boolean[][]{{false, true}, {true, false}}))
                .build();
    }

    /** An API with its view laid out at 480 × 800 and the test map parsed. */
    private RobotMapApi loaded(RobotMapApi api) throws InterruptedException {
        api.initMapView(mContext, new FrameLayout(mContext));
        api.getGlobalView().layout(0, 0, 480, 800);
        api.parseMapData(RobotMapApi.MAP_GET_GLOBAL_INFO, globalInfo(), false);
        parsed(api);
        return api;
    }

    /** Waits until the messages sent so far are parsed: the parse runs on the view's GL thread, in order. */
    private static void parsed(RobotMapApi api) throws InterruptedException {
        // The latch task joins the same GL queue after the messages already sent, so its
        // count-down shows those messages are parsed.
        CountDownLatch parsed = new CountDownLatch(1);
        api.getGlobalView().queueEvent(parsed::countDown);
        assertTrue("timed out", parsed.await(5, TimeUnit.SECONDS));
    }

    private static void tap(GlobalView view, float[] point) {
        // Down and up at the same point 50 ms apart, fed straight to onTouchEvent without dispatch
        // through a window.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
    }

    @Test
    public void globalInfoGivesMapRoomsStatusAndCache() throws Exception {
        RobotMapApi api = new RobotMapApi();
        AtomicReference<StatusInfo> status = new AtomicReference<>();
        api.setStatusListener(status::set);
        // Built before loading so it can be compared with getCacheGlobal: the cache keeps the
        // exact bytes received, and globalInfo builds the same bytes on each call.
        byte[] payload = globalInfo();
        loaded(api);

        assertEquals(8, api.getMapInfo().getSizeX());
        assertEquals(6, api.getMapInfo().getSizeY());
        assertEquals(MAP_ID, api.getMapHeadId());
        CleanPlanInfo plan = api.getCleanPlanInfo();
        assertEquals(2, plan.getCleanRoomNumber());
        assertEquals("Hall", plan.getCleanRoomList().get(0).getCleanName());
        assertEquals("Bed", plan.getCleanRoomList().get(1).getCleanName());
        assertEquals("Home", plan.getMapList().get(0).getMapName());
        assertEquals(List.of((byte) 11), plan.getCleanRoomList().get(0).getLinkRoomList());
        assertArrayEquals(payload, api.getCacheGlobal());

        // The status listener is reached through the main looper, so the queued call has to run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(88, status.get().getBatteryPercent());
        assertEquals(1, status.get().getChargeState());
        assertEquals(340, status.get().getCleanSize());
    }

    @Test
    public void allMapsReachTheMapListenerAndSurviveTheCache() throws Exception {
        RobotMapApi api = new RobotMapApi();
        AtomicReference<ArrayList<MemoryMap>> maps = new AtomicReference<>();
        api.setMapListener(new RobotMapApi.MapListener() {
            public void onMemoryMapList(ArrayList<MemoryMap> memoryMaps) {
                maps.set(memoryMaps);
            }

            public void onFirstCleanListener() {
            }

            public void onUpdateMapList(List<CleanPlanInfo.MapInfo> mapList) {
            }

            public void onUpdateCleanPlanList(int id, List<CleanPlanInfo.RoomCleanPlan> list) {
            }

            public void onRoomEnableInfo(int mapHeadId, int size, HashSet<Byte> roomId) {
            }
        });
        api.initMapView(mContext, new FrameLayout(mContext));
        // Map 5 copies the test map; map 6 has origin (0, 0) and 10 cm cells, read back as
        // resolution 0.1. The listener gets the maps in the order of the id array.
        byte[] all = allMaps(new int[]{5, 6},
                new byte[][]{map(5, 8, 6, -0.2f, -0.15f, 0.05f, GRID), map(6, 8, 6, 0, 0, 0.1f, GRID)},
                new byte[][]{plan(5, "Ground"), plan(6, "Upstairs")});
        api.parseMapData(RobotMapApi.MAP_ID_PUSH_ALL_GLOBAL_MAP_INFO, all, false);
        await(() -> maps.get() != null);

        ArrayList<MemoryMap> list = maps.get();
        assertEquals(2, list.size());
        assertEquals(6, list.get(1).getmMapId());
        assertEquals(0.1f, list.get(1).getMapHeadInfo().getResolution(), 1e-6);
        assertEquals("Ground", list.get(0).getCleanPlanInfo().getMapList().get(0).getMapName());
        assertEquals("Upstairs", list.get(1).getCleanPlanInfo().getMapList().get(0).getMapName());

        // The map cache keeps maps with their pictures attached.
        list.get(0).setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Java serialization round trip: a MemoryMap carrying a Bitmap must still serialize and
        // keep its plan's room names.
        new ObjectOutputStream(bytes).writeObject(list);
        @SuppressWarnings("unchecked")
        List<MemoryMap> read = (List<MemoryMap>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Bed", read.get(1).getCleanPlanInfo().getCleanRoomList().get(1).getCleanName());

        // A stored map may come with its map and no plan, or with its plan and no map.
        byte[] mapOnly = new GlobalInfo().section(MAP_DATA, map(5, 8, 6, -0.2f, -0.15f, 0.05f, GRID)).raw();
        byte[] planOnly = new GlobalInfo().section(MAP_CLEAN_PLAN, plan(6, "Upstairs")).raw();
        // Hand-built payload in native byte order: a count of 2, then an id and length pair per
        // map, then the bytes. The header is therefore 4 × (1 + 2 × 2) = 20 bytes. The whole
        // payload is zlib-compressed with DeflaterOutputStream, a form parseMapData accepts for
        // this message.
        ByteBuffer payload = ByteBuffer.allocate(20 + mapOnly.length + planOnly.length).order(ByteOrder.nativeOrder());
        payload.putInt(2).putInt(5).putInt(mapOnly.length).putInt(6).putInt(planOnly.length).put(mapOnly).put(planOnly);
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zlib)) {
            out.write(payload.array());
        }
        // Cleared so the await waits for the second callback rather than seeing the first list.
        maps.set(null);
        api.parseMapData(RobotMapApi.MAP_ID_PUSH_ALL_GLOBAL_MAP_INFO, zlib.toByteArray(), false);
        await(() -> maps.get() != null);
        assertEquals(8, maps.get().get(0).getMapHeadInfo().getSizeX());
        // A map sent without a plan section has a null plan, and one sent without a map section
        // has a null map head.
        assertNull(maps.get().get(0).getCleanPlanInfo());
        assertNull(maps.get().get(1).getMapHeadInfo());
        assertEquals("Upstairs", maps.get().get(1).getCleanPlanInfo().getMapList().get(0).getMapName());
    }

    /** A map whose plans 1 and 2 clean the hall (10) and the bedroom (11), with both rooms' chains. */
    private static byte[] chained(int currentPlanId) {
        // The chain section gives room 10 points at x -0.1 and -0.05 and room 11 points at 0.05
        // and 0.1, all at y 0. currentPlanId picks the plan whose rooms the editor shows.
        return new GlobalInfo()
                .section(MAP_DATA, map(MAP_ID, 8, 6, -0.2f, -0.15f, 0.05f, GRID))
                .section(MAP_CLEAN_PLAN, cleanPlan(MAP_ID, currentPlanId, new int[]{MAP_ID}, new String[]{"Home"},
                        new int[]{1, 2}, new String[]{"Hall", "Bed"}, new byte[][]{{10}, {11}}, new byte[]{10, 11},
                        new String[]{"Hall", "Bed"}, new byte[]{0, 0}, new float[]{-0.075f, -0.025f, 0.075f, -0.025f}))
                .section(MAP_CHAIN, chains(new byte[]{10, 11}, new float[][]{{-0.1f, 0, -0.05f, 0}, {0.05f, 0, 0.1f, 0}},
                        new byte[][]{{-1, 3}, {3, -1}}))
                .build();
    }

    /** The chain points the view shows once the messages sent so far are parsed. */
    private static List<?> shownChain(RobotMapApi api) throws InterruptedException {
        parsed(api);
        // Reads the private mChain while holding the view's monitor, which orders the read with
        // code that locks the view.
        synchronized (api.getGlobalView()) {
            return (List<?>) AppDriver.field(api.getGlobalView(), "mChain");
        }
    }

    @Test
    public void theEditorShowsTheChainsOfTheCurrentPlansRoomsOnly() throws Exception {
        RobotMapApi api = new RobotMapApi();
        api.initMapView(mContext, new FrameLayout(mContext));
        // The current plan was deleted: no plan's rooms are the current ones.
        api.parseMapData(RobotMapApi.MAP_GET_GLOBAL_INFO, chained(3), true);
        // Plan 3 does not exist, so no room's chain is shown and mChain is null.
        assertNull(shownChain(api));

        api.parseMapData(RobotMapApi.MAP_GET_GLOBAL_INFO, chained(1), true);
        // Plan 1 cleans only room 10, so just the hall's two chain points, at x -0.1 and -0.05,
        // are shown.
        List<?> chain = shownChain(api);
        assertEquals(2, chain.size());
        assertEquals(-0.1f, ((CleanRoomChain.ChainPoint) chain.get(0)).getX(), 1e-6);
        assertEquals(-0.05f, ((CleanRoomChain.ChainPoint) chain.get(1)).getX(), 1e-6);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(instrumentedPackages = "com.caldabex.utils")
    public void mapBytesSurviveCompressingAndRandomIdsDiffer() {
        // Two cells of the hall (10) and two of the bedroom (11) per row, halved to one of each.
        byte[] small = MapUtils.compressByteArray(4, 2, new byte[]{10, 10, 11, 11, 10, 10, 11, 11}, 0.5f);
        // A 4 × 2 grid scaled by 0.5 is 2 × 1, so two bytes come back.
        assertArrayEquals(new byte[]{10, 11}, small);

        // Ids made in the same millisecond differ, also when its bit 15 is set (the instrumented
        // map utils read the clock set here).
        SystemClock.setCurrentTimeMillis(0x18000L);
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            ids.add(MapUtils.getRandomId());
        }
        // At least two distinct values must appear among 20 ids made at a fixed time.
        assertTrue(ids.toString(), ids.size() > 1);
    }

    @Test
    public void areasAreAddedRestoredAndWallsWarnOverTheRobot() throws Exception {
        RobotMapApi api = loaded(new RobotMapApi());
        // With mode 9 set, addCleanArea returns index 0 for the first area, whose third value is
        // 4, and marks the areas as changed.
        api.setCurrentCleanMode(9, true);
        assertEquals(0, api.addCleanArea(false));
        Vector<float[]> data = api.getAreaData();
        assertEquals(1, data.size());
        assertEquals(4, (int) data.get(0)[2]);
        assertTrue(api.isChangeArea());
        // restoreWall drops the unsaved area, leaving none and clearing the change flag.
        api.restoreWall();
        assertEquals(0, api.getAreaNumber(false));
        assertFalse(api.isChangeArea());

        Vector<float[]> points = new Vector<>();
        points.add(new float[]{-0.1f, -0.1f, 0, -0.1f, 0, 0, -0.1f, 0});
        // One saved area with values 3 and 1 and a 10 cm square from (-0.1, -0.1) to (0, 0). After
        // a second area is added, restoreWall goes back to this one, whose fourth value is the
        // -0.1 the points start with.
        api.updateAreaData(false, 1, new Vector<>(List.of(3)), new Vector<>(List.of(1)), points);
        api.addCleanArea(false);
        assertEquals(2, api.getAreaNumber(false));
        api.restoreWall();
        data = api.getAreaData();
        assertEquals(1, data.size());
        assertEquals(3, (int) data.get(0)[0]);
        assertEquals(-0.1f, data.get(0)[3], 1e-6);

        AtomicInteger robot = new AtomicInteger();
        AtomicInteger charger = new AtomicInteger();
        api.setRobotPoseDetectListener(robot::incrementAndGet);
        api.setChargeBaseDetectListener(charger::incrementAndGet);
        // In mode 10, a wall added with addWallArea(true, 1) calls both warnings once, with the
        // robot at (0.05, 0.05) and the charger at (0, 0). The wall is still kept, along with its
        // byte info.
        api.setCurrentCleanMode(10, true);
        api.addWallArea(true, 1);
        assertEquals(1, robot.get());
        assertEquals(1, charger.get());
        assertEquals(1, api.getAreaData().size());
        assertEquals(1, api.getAreaByteInfo().size());
    }

    @Test
    public void roomsAreSelectedInMergeModeAndNamedInNamingMode() throws Exception {
        RobotMapApi api = loaded(new RobotMapApi());
        List<String> events = new ArrayList<>();
        api.setRoomListener(new GlobalView.RoomListener() {
            public void clickRoomRect(int[] rect, byte roomId, int state) {
                events.add("click " + roomId);
            }

            public void setSelect(byte roomId, boolean selected) {
                events.add(roomId + " " + selected);
            }

            public void setModeStatus(int mode) {
            }
        });
        GlobalView view = api.getGlobalView();
        float[] hall = api.coverDrawViewPoint(-0.075f, -0.025f);
        float[] bed = api.coverDrawViewPoint(0.075f, -0.025f);
        // Map to view and back again: the round trip returns -0.075 within 1e-4.
        float[] back = api.coverDrawPoint(hall[0], hall[1]);
        assertEquals(-0.075f, back[0], 1e-4);

        // Mode 22 toggles selection: the three taps give hall on, bed on, then hall off, each
        // reported through setSelect.
        api.setCurrentCleanMode(22, true);
        tap(view, hall);
        tap(view, bed);
        tap(view, hall);
        assertEquals(List.of("10 true", "11 true", "10 false"), events);

        events.clear();
        // Mode 24 with false reports a tap through clickRoomRect, and setRoomText then renames the
        // tapped room, the second in the plan's room list.
        api.setCurrentCleanMode(24, false);
        tap(view, bed);
        api.setRoomText("Study");
        assertEquals(List.of("click 11"), events);
        assertEquals("Study", api.getCleanPlanInfo().getCleanRoomList().get(1).getCleanName());
    }

    @Test
    public void homeAsksForTheWholeMapWhenTheRobotIsOnAnotherMap() throws Exception {
        DrawMapApi api = new DrawMapApi();
        List<Integer> requests = new ArrayList<>();
        api.setMapListener((DrawMapApi.MapListener) requests::add);
        loaded(api);
        // A position on the loaded map asks for nothing. The first position on map 90 asks for
        // MAP_DATA_ALL and the second does not ask again. The check follows at once, so the
        // request is made inside parseMapData.
        api.parseMapData(RobotMapApi.MAP_PUSH_POSITION_INFO, pose(MAP_ID, 6, true, 0.1f, 0.05f, 0));
        api.parseMapData(RobotMapApi.MAP_PUSH_POSITION_INFO, pose(90, 7, true, 0.1f, 0.05f, 0));
        api.parseMapData(RobotMapApi.MAP_PUSH_POSITION_INFO, pose(90, 8, true, 0.1f, 0.05f, 0));
        assertEquals(List.of(RobotMapApi.MAP_DATA_ALL), requests);
    }
}
