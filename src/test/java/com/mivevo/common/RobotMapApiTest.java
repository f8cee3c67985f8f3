/*
 * Drives RobotMapApi with byte messages built in the test and checks what its GlobalView ends up
 * holding: grid size and cells, the robot pose, virtual walls, and a reset that clears the map.
 * Messages are handled on the map's own thread, so each check first polls the view until the
 * pose's x equals the x of the last position message sent. The second test cuts a map message in
 * half and requires ViewDataCommon.uncompress to return within five seconds with a prefix of the
 * full result.
 */
package com.mivevo.common;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;

import com.mivevo.glview.GlobalView;
import com.welnorex.cleanrobot.nativecaller.RobotMapMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RobotMapApiTest {

    /**
     * Packs the floats in native byte order, 4 bytes each, so three floats give 12 bytes and four
     * give 16.
     */
    private static byte[] floats(float... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.nativeOrder());
        for (float value : values) {
            buffer.putFloat(value);
        }
        return buffer.array();
    }

    /**
     * Polls every 10 ms until a pose exists whose x equals the given float exactly, and fails once
     * 5 s of wall time have passed.
     */
    private static void await(GlobalView view, float x) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (view.getRobotPose() == null || view.getRobotPose()[0] != x) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void olderMessagesShowMapRobotAndPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RobotMapApi api = new RobotMapApi();
        api.initMapView(context, new FrameLayout(context));
        GlobalView view = api.getGlobalView();
        // 12 by 10 cells, all zero except index 15, which the head's mapData must show as 1 after
        // parsing.
        byte[] grid = new byte[12 * 10];
        grid[15] = 1;
        // A pose sent before any map exists; only the later pose at x 0.1 is awaited, so nothing
        // about this one is checked.
        api.parseMapData(RobotMapApi.DEVICE_MAP_POSITION_DATA, floats(0.5f, 0.5f, 0));
        api.parseMapData(RobotMapApi.DEVICE_MAP_GLOBAL_DATA,
                RobotMapMessages.olderGlobalMap(12, 10, -0.3f, -0.25f, 0.05f, 8f, grid));
        api.parseMapData(RobotMapApi.DEVICE_MAP_POSITION_DATA, floats(0.1f, 0.2f, 1.5f));
        // Waits for the second pose's x; the head checks below then expect the map message sent
        // before it to have been handled.
        await(view, 0.1f);

        ViewDataCommon.MapHead head = view.getMapHead();
        assertEquals(12, head.size_x);
        assertEquals(10, head.size_y);
        assertEquals(1, head.mapData[15]);
        assertEquals(1.5f, view.getRobotPose()[2], 1e-6);

        // A path of poses leaves the map thread working for the next message.
        api.parseMapData(RobotMapApi.DEVICE_MAP_ROBOT_HISTORY_POSE, floats(0, 0, 0.05f, 0.05f));
        api.parseMapData(RobotMapApi.DEVICE_MAP_POSITION_DATA, floats(0.2f, 0.2f, 0));
        await(view, 0.2f);

        // A rectangle built with argument 2 must count as exactly one virtual wall whose first
        // setting value is 2.
        api.createRectMap(true, 2);
        assertEquals(1, api.getVirtualWallNum());
        assertEquals(2f, api.userGetSettingVWallData().get(0)[0], 0);
        // A reset with an empty payload; the loop below waits up to 5 s for the view to report its
        // map uninitialized before the wall count is checked.
        api.parseMapData(RobotMapApi.DEVICE_MAP_RESET, new byte[0]);
        long end = System.currentTimeMillis() + 5000;
        while (view.isMapInitialized()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        assertEquals(0, api.getVirtualWallNum());
    }

    @Test
    public void aMapMessageCutShortIsInflatedAsFarAsItGoes() throws Exception {
        byte[] global = RobotMapMessages.olderGlobalMap(12, 10, -0.3f, -0.25f, 0.05f, 8f, new byte[12 * 10]);
        // Half the bytes of a complete message. uncompress runs on a daemon thread so that a hang
        // cannot keep the JVM alive, and join caps the wait at 5 s.
        byte[] cut = Arrays.copyOf(global, global.length / 2);
        AtomicReference<byte[]> inflated = new AtomicReference<>();
        Thread thread = new Thread(() -> inflated.set(ViewDataCommon.uncompress(cut)));
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);
        assertNotNull("still inflating", inflated.get());
        byte[] whole = ViewDataCommon.uncompress(global);
        // The partial result must equal the full result's first bytes, taking as many bytes as the
        // partial one produced.
        assertArrayEquals(Arrays.copyOf(whole, inflated.get().length), inflated.get());
    }
}
