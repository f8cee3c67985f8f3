/*
 * Robolectric tests of the memory-map home's editors: clean areas, virtual walls and navigation to
 * a point, each entered through Home.enter with Anna's "Living room" robot. Every test waits for
 * the map first, opens a mode with its button, draws on the GlobalView with AppDriver.stroke, and
 * presses add, save, clean and back the way a user would. Results are read from the map view, the
 * status and tip texts, the latest toast and the confirm dialogs; robot replies are waited for,
 * not assumed. The fixed screen size gives the map view the same width and height in every run, so
 * strokes from its centre land inside the map.
 */
package com.welnorex.cleanrobot.ui.home;

import static com.welnorex.cleanrobot.AppDriver.field;
import static com.welnorex.cleanrobot.AppDriver.stroke;
import static com.welnorex.cleanrobot.AppDriver.text;
import static com.welnorex.cleanrobot.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.caldabex.glview.GlobalView;
import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Vector;

/** Clean areas, virtual walls, spot navigation, and the rules of their editors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeAreaTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Strokes need a drawn map, so every test waits until the view reports it initialized.
     */
    private ActivityHomeNew2 enterWithMap() {
        ActivityHomeNew2 home = enter(app, "13800000001", "anna1234", "Living room");
        app.waitUntil("the map", 5000, () -> map(home).isMapInitialized());
        return home;
    }

    /** The area button opens the area editor once the robot waits in its area mode. */
    private void openAreaEditor(ActivityHomeNew2 home) {
        // The editor shows only after the robot has switched to area mode, so the editor layout is
        // waited for.
        home.findViewById(R.id.home_area_image).performClick();
        app.waitUntil("the area editor", 5000, () -> shown(home, R.id.home_edit_layout));
        assertEquals(home.getString(R.string.area_set), text(home, R.id.home_status_text));
        assertEquals(home.getString(R.string.home_area_edit_tip), text(home, R.id.home_tv_warn_tip));
    }

    private static void add(ActivityHomeNew2 home, int times) {
        for (int i = 0; i < times; i++) {
            home.findViewById(R.id.home_add_layout).performClick();
        }
    }

    private static float[] centre(GlobalView view) {
        // The centre of the map view in its own coordinates, where drawing starts.
        return new float[]{view.getWidth() / 2f, view.getHeight() / 2f};
    }

    @Test
    public void twoAreasAreDrawnSavedAndCleaned() {
        ActivityHomeNew2 home = enterWithMap();
        GlobalView view = map(home);
        openAreaEditor(home);

        // One area, moved aside, then a second one.
        add(home, 1);
        float[] c = centre(view);
        // A drag from the centre to 80 pixels left moves the new area aside, so the next add does
        // not fall on top of it.
        stroke(view, c, new float[]{c[0] - 40, c[1]}, new float[]{c[0] - 80, c[1]});
        add(home, 1);
        Vector<float[]> drawn = view.getAreaData();
        assertEquals(2, drawn.size());
        assertTrue(view.isChangeArea());

        home.findViewById(R.id.home_save_layout).performClick();
        // Leaving the editor and the change flag going false together mean the robot answered the
        // save and the areas were redrawn from its reply.
        app.waitUntil("the saved areas", 5000, () -> !shown(home, R.id.home_edit_layout) && !view.isChangeArea());
        // The robot's answer rebuilt them: the same two areas, now saved.
        Vector<float[]> saved = view.getAreaData();
        assertEquals(2, saved.size());
        for (int i = 0; i < 2; i++) {
            // The first value of each area must come back exactly and the fourth within 1e-4 after
            // the round trip through the robot.
            assertEquals(drawn.get(i)[0], saved.get(i)[0], 0);
            assertEquals(drawn.get(i)[3], saved.get(i)[3], 1e-4f);
        }
        assertTrue(shown(home, R.id.home_area_edit_layout));
        assertEquals(home.getString(R.string.area_clean), text(home, R.id.home_status_text));

        home.findViewById(R.id.home_clean_layout).performClick();
        app.waitUntil("the area clean", 5000, () -> text(home, R.id.home_clean_text).equals(home.getString(R.string.pause)));
        assertEquals(home.getString(R.string.area_clean), text(home, R.id.home_status_text));
        // The cleaned-area count leaving "0.0" shows the robot reports progress for the area
        // clean.
        app.waitUntil("the cleaned area", 5000, () -> !text(home, R.id.home_area_num_text).equals("0.0"));
    }

    @Test
    public void theAreaEditorKeepsItsRules() {
        ActivityHomeNew2 home = enterWithMap();
        GlobalView view = map(home);
        // Docked and idle, walls are not offered.
        assertFalse(shown(home, R.id.home_wall_layout));
        openAreaEditor(home);

        home.findViewById(R.id.home_save_layout).performClick();
        assertEquals(home.getString(R.string.area_at_least), ShadowToast.getTextOfLatestToast());
        // At most 10 areas.
        add(home, 10);
        assertEquals(10, view.getAreaNumber(false));
        // Adding up to ten areas raises no toast of its own, so the latest toast is still the one
        // from the empty save.
        assertEquals(home.getString(R.string.area_at_least), ShadowToast.getTextOfLatestToast());
        add(home, 1);
        // The eleventh add is refused: the count stays 10 and the limit toast shows.
        assertEquals(10, view.getAreaNumber(false));
        assertEquals(home.getString(R.string.area_mage_save_limited), ShadowToast.getTextOfLatestToast());

        // Back with unsaved areas asks; cancel drops them.
        home.onBackPressed();
        assertEquals(home.getString(R.string.area_change_is_save), dialogText());
        cancel();
        // Cancel on the back dialog throws the unsaved areas away but keeps area mode.
        assertEquals(0, view.getAreaNumber(false));
        assertTrue(shown(home, R.id.home_area_edit_layout));
        // The area map that cancel asked for comes before the user's next tap.
        app.waitUntil("the area map", 5000, () -> field(home, "mGetMapTimer") == null);
        // No area, no area clean.
        home.findViewById(R.id.home_clean_layout).performClick();
        assertEquals(home.getString(R.string.area_at_least), ShadowToast.getTextOfLatestToast());

        // Back out of the area mode stops it.
        home.onBackPressed();
        assertEquals(home.getString(R.string.dialog_exit_mode_area), dialogText());
        confirm();
        // The area button shows again only in auto mode, so its return marks the robot leaving
        // area mode.
        app.waitUntil("auto mode", 5000, () -> shown(home, R.id.home_area_layout));
        assertEquals(home.getString(R.string.clean_auto), text(home, R.id.home_status_text));
    }

    @Test
    public void wallsAreDrawnWhileCleaningAndTheCleanGoesOn() {
        ActivityHomeNew2 home = enterWithMap();
        GlobalView view = map(home);
        home.findViewById(R.id.home_clean_layout).performClick();
        // The wall button appears once the robot reports it is cleaning, so waiting on it waits on
        // that reply.
        app.waitUntil("cleaning", 5000, () -> shown(home, R.id.home_wall_layout));

        // The clean pauses for the wall editor.
        home.findViewById(R.id.home_wall_image).performClick();
        app.waitUntil("the wall editor", 5000, () -> shown(home, R.id.home_edit_layout));
        assertEquals(home.getString(R.string.wall_set), text(home, R.id.home_status_text));
        assertEquals(home.getString(R.string.home_wall_edit_tip), text(home, R.id.home_tv_warn_tip));
        add(home, 11);
        // getAreaNumber(true) counts walls; the eleventh is refused just as the eleventh area is.
        assertEquals(10, view.getAreaNumber(true));
        assertEquals(home.getString(R.string.vwall_mage_save_limited), ShadowToast.getTextOfLatestToast());

        // Back with new walls asks to save them; saved, the clean goes on and the map keeps them.
        home.onBackPressed();
        assertEquals(home.getString(R.string.wall_change_is_save), dialogText());
        confirm();
        app.waitUntil("the clean going on", 5000, () -> !shown(home, R.id.home_edit_layout)
                && text(home, R.id.home_clean_text).equals(home.getString(R.string.pause)));
        assertEquals(home.getString(R.string.clean_auto), text(home, R.id.home_status_text));
        // The change flag goes false when the robot's map with the saved walls has been drawn, so
        // the count is then read from that map.
        app.waitUntil("the robot's map with the walls", 5000, () -> !view.isChangeArea());
        assertEquals(10, view.getAreaNumber(true));
    }

    @Test
    public void theRobotGoesToAPointAndStopsThere() {
        ActivityHomeNew2 home = enterWithMap();
        GlobalView view = map(home);

        // Spot navigation mode; no point, no start.
        home.findViewById(R.id.home_spot_image).performClick();
        app.waitUntil("spot mode", 5000, () -> shown(home, R.id.title_back)
                && text(home, R.id.home_status_text).equals(home.getString(R.string.clean_navigation)));
        home.findViewById(R.id.home_clean_layout).performClick();
        assertEquals(home.getString(R.string.toast_set_point), ShadowToast.getTextOfLatestToast());

        float[] c = centre(view);
        // A single-point stroke is a tap; it sets the navigation target a little right of the
        // centre.
        stroke(view, new float[]{c[0] + 30, c[1]});
        assertNotNull(view.getSettingNavigationPose());
        home.findViewById(R.id.home_clean_layout).performClick();
        app.waitUntil("on its way", 5000, () -> text(home, R.id.home_clean_text).equals(home.getString(R.string.pause)));
        // The clean text showing "start" again means the robot reached the point and stopped,
        // while the status text stays in navigation.
        app.waitUntil("at the point", 10000, () -> text(home, R.id.home_clean_text).equals(home.getString(R.string.start)));
        assertEquals(home.getString(R.string.clean_navigation), text(home, R.id.home_status_text));

        home.onBackPressed();
        assertEquals(home.getString(R.string.dialog_exit_mode_nav), dialogText());
        confirm();
        app.waitUntil("auto mode", 5000, () -> text(home, R.id.home_status_text).equals(home.getString(R.string.clean_auto)));
        // The back arrow belongs to navigation mode, so it is gone once auto mode is back.
        assertFalse(shown(home, R.id.title_back));
    }
}
