/*
 * Checks the live map the home screen draws through DrawMapApi and GlobalView: its head id, size
 * and set of cell values once initialised, the robot pose moving during a clean, panning and
 * re-centring, and a reset that produces a new head id. Both tests wait for the map before reading
 * it. robotPose and stroke come from AppDriver and respectively read the pose from the view and
 * feed it a drag.
 */
package com.welnorex.cleanrobot.ui.home;

import static com.welnorex.cleanrobot.AppDriver.robotPose;
import static com.welnorex.cleanrobot.AppDriver.stroke;
import static com.welnorex.cleanrobot.ui.home.Home.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.caldabex.common.DrawMapApi;
import com.caldabex.glview.GlobalView;
import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/** The live map and its re-centre button; reset map. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void theMapShowsTheRoomsAndFollowsTheRobotAndIsReCentred() {
        ActivityHomeNew2 home = enter(app, "13800000001", "anna1234", "Living room");
        DrawMapApi api = mapApi(home);
        GlobalView view = map(home);
        // Every read below depends on this wait for the map to be initialised.
        app.waitUntil("the map", 5000, view::isMapInitialized);

        assertEquals(51, api.getMapHeadId());
        assertEquals(128, api.getMapInfo().getSizeX());
        // A TreeSet gathers each distinct cell value in sorted order, so the check compares the
        // set of values, not their counts or positions.
        Set<Byte> cells = new TreeSet<>();
        for (byte cell : api.getMapInfo().getMap()) {
            cells.add(cell);
        }
        // Outside, walls, doors and the three rooms.
        assertEquals(new TreeSet<>(Arrays.asList((byte) 0, (byte) 1, (byte) 2, (byte) 10, (byte) 11, (byte) 12)), cells);
        // Only the first two pose values are compared, within 1e-4.
        assertArrayEquals(new float[]{0.6f, 0.3f}, Arrays.copyOf(robotPose(view), 2), 1e-4f);

        // The robot's pose pushes move it on the map while it cleans.
        home.findViewById(R.id.home_clean_layout).performClick();
        // Movement counts once the first pose value moves more than 0.01 away from 0.6.
        app.waitUntil("the robot to move", 5000, () -> Math.abs(robotPose(view)[0] - 0.6f) > 0.01f);

        // Dragged away, the map comes back to the centre with the re-centre button.
        float[] fitted = view.getTransform();
        // Halves transform entries 3 and 4 to get a start point; for example, 400 and 300 give
        // (200, 150). The stroke then drags 120 right and 60 down over three points.
        float w = fitted[3] / 2;
        float h = fitted[4] / 2;
        stroke(view, new float[]{w, h}, new float[]{w + 60, h + 30}, new float[]{w + 120, h + 60});
        assertFalse(Arrays.equals(fitted, view.getTransform()));
        home.findViewById(R.id.home_map_location_image).performClick();
        // The map's centre is back in the middle of the view.
        assertArrayEquals(Arrays.copyOf(fitted, 2), Arrays.copyOf(view.getTransform(), 2), 1e-4f);
    }

    @Test
    public void resetMapStartsANewMapWithoutMemory() {
        ActivityHomeNew2 home = enter(app, "13800000001", "anna1234", "Living room");
        DrawMapApi api = mapApi(home);
        // Waiting for id 51 as well as initialisation means the later change to 52 shows a
        // genuinely new map.
        app.waitUntil("the map", 5000, () -> map(home).isMapInitialized() && api.getMapHeadId() == 51);

        // Item 0 of the setting grid asks to reset the map.
        more(home, R.id.dialog_setting_grid_view, 0);
        assertEquals(home.getString(R.string.home_reset_map), dialogText());
        confirm();
        app.waitUntil("the reset", 5000, () -> home.getString(R.string.reset_map_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The robot pushes its new map; areas and spots wait for a new memory map.
        app.waitUntil("the new map", 5000, () -> api.getMapHeadId() == 52);
        // Without a memory map, the area and spot buttons answer with different toasts from those
        // shown when the memory map is switched off.
        home.findViewById(R.id.home_area_image).performClick();
        assertEquals(home.getString(R.string.clean_complete_area), ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.home_spot_image).performClick();
        assertEquals(home.getString(R.string.clean_complete), ShadowToast.getTextOfLatestToast());
    }
}
