/*
 * Robolectric tests that drive the clean-plan editor as a user would, through AppDriver and the
 * Home2 helpers. Each test enters the home and opens the editor, then taps map points and draws
 * strokes given in map metres. It then checks the rooms held in the editor's RobotMapApi. The
 * fields home, editor, map and view are set by enter and openEditor and shared by the private
 * helpers, so openEditor must run before any helper that uses map or view. Merges, splits and
 * saves go to the robot and back, so the tests wait on the returned map rather than asserting
 * right after the click.
 */
package com.welnorex.cleanrobot.ui.home2;

import static com.welnorex.cleanrobot.AppDriver.field;
import static com.welnorex.cleanrobot.AppDriver.stroke;
import static com.welnorex.cleanrobot.AppDriver.text;
import static com.welnorex.cleanrobot.ui.home2.Home2.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.caldabex.bean.CleanPlanInfo;
import com.caldabex.common.RobotMapApi;
import com.caldabex.glview.GlobalView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.MemoryMapListCache;
import com.welnorex.cleanrobot.ui.home2.plan.ActivityPlanList;
import com.welnorex.cleanrobot.utils.CacheMemoryMapUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The map editor: merging and splitting rooms, naming the map and its rooms, saving the plan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CleanPlanTest {
    /**
     * The AppDriver rule each test works through: it edits the served data (changeData), waits on
     * conditions (waitUntil) and moves between screens (back).
     */
    @Rule
    public final AppDriver app = new AppDriver();
    private ActivityHome2 home;
    private ActivityCleanPlan editor;
    /**
     * Read from the editor's mRobotMapApi field, so assertions see the plan the editor itself
     * holds, not a copy kept by the test.
     */
    private RobotMapApi map;
    /**
     * The editor's map view; tap and drawLine turn metres into its view points, so it must have
     * drawn the map before either is used.
     */
    private GlobalView view;

    /** The editor opened from the home for the robot's current map, its rooms shown. */
    private void openEditor() {
        // Opens the editor from the home's clean-plan button, so home must already be set by
        // enter.
        editor = open(app, home, R.id.home2_clean_plan, ActivityCleanPlan.class);
        map = (RobotMapApi) field(editor, "mRobotMapApi");
        view = mapView(editor, R.id.clean_plan_map);
        // Both conditions are needed: a plan alone does not mean the view can convert points yet,
        // and every tap and stroke later relies on that conversion.
        app.waitUntil("the map in the editor", 5000,
                () -> map.getCleanPlanInfo() != null && view.convertDrawPoint(0, 0) != null);
    }

    /**
     * Collects names in list order, so the assertions check the order of the rooms as well as
     * their names.
     */
    private List<String> roomNames(CleanPlanInfo plan) {
        List<String> names = new ArrayList<>();
        for (CleanPlanInfo.CleanRoom room : plan.getCleanRoomList()) {
            names.add(room.getCleanName());
        }
        return names;
    }

    /** The user thinks a moment (the robot's answers to what the screen asked on its own arrive). */
    private void pause() {
        // The condition turns true only after 300 ms of wall-clock time, and the 1000 ms limit
        // stays above that.
        long end = System.currentTimeMillis() + 300;
        app.waitUntil("a moment", 1000, () -> System.currentTimeMillis() > end);
    }

    /** Waits until the robot's new map after a merge or split is shown. */
    private void waitForNewMap(int rooms) {
        // The room count alone is not enough: the editor's mSaveMergeData and mSaveSplitData flags
        // must also be clear, so the next step does not start while the editor still treats a
        // merge or split as pending. Ten seconds covers the round trip to the robot.
        app.waitUntil("the new map", 10000, () -> map.getCleanPlanInfo().getCleanRoomNumber() == rooms
                && !(boolean) field(editor, "mSaveMergeData") && !(boolean) field(editor, "mSaveSplitData"));
    }

    /**
     * Clicks a mode button (merge or split), accepts the prompt with confirm, then pauses so the
     * robot's answers arrive before the first tap.
     */
    private void enterMode(int layout) {
        editor.findViewById(layout).performClick();
        confirm();
        pause();
    }

    /** A stroke on the drawing overlay from one point of the map to another, in metres. */
    private void drawLine(float x0, float y0, float x1, float y1) {
        // The stroke goes to the drawing overlay, while the map view only converts the points.
        ImageView draw = editor.findViewById(R.id.clean_plan_iv_draw);
        // Three points are sent: start, midpoint and end. For the split in the first test, (1.5,
        // 2.5) to (1.5, 0.5) passes (1.5, 1.5), the point at which the kitchen was tapped.
        stroke(draw, view.mapPointToViewPointExt(x0, y0), view.mapPointToViewPointExt((x0 + x1) / 2, (y0 + y1) / 2),
                view.mapPointToViewPointExt(x1, y1));
    }

    @Test
    public void roomsAreMergedAndThenSplitAlongTheDrawnLine() throws Exception {
        home = enter(app);
        openEditor();
        // The starting map has exactly these two rooms, in this order.
        assertEquals(Arrays.asList("Kitchen", "Dining room"), roomNames(map.getCleanPlanInfo()));

        // Kitchen and dining room, which share a wall, become one room.
        enterMode(R.id.clean_plan_merge_layout);
        // (1.5, 1.5) lies in the kitchen and (4, 1.5) in the dining room; the other tests use the
        // same points.
        tap(view, 1.5f, 1.5f);
        tap(view, 4f, 1.5f);
        editor.findViewById(R.id.clean_plan_merge_done_button).performClick();
        // Only one room remains, and the merged room keeps the kitchen's name.
        waitForNewMap(1);
        assertEquals(Arrays.asList("Kitchen"), roomNames(map.getCleanPlanInfo()));

        // The kitchen part is cut along a line drawn across it; its left half stays the kitchen.
        editor.onBackPressed();
        // The back press just before this leaves merge mode, so split mode starts from a clean
        // state.
        enterMode(R.id.clean_plan_split_layout);
        tap(view, 1.5f, 1.5f);
        drawLine(1.5f, 2.5f, 1.5f, 0.5f);
        // In split mode the merge layout's button sends the drawn line; pressed with no line it
        // gives clean_plan_split_save instead, as the last test shows.
        editor.findViewById(R.id.clean_plan_merge_layout).performClick();
        waitForNewMap(2);
        // Index 1 is the part that was cut off, while index 0 keeps the kitchen; its room id, its
        // x within 0.1 m and the map head id must match what the data sends back.
        CleanPlanInfo.CleanRoom cut = map.getCleanPlanInfo().getCleanRoomList().get(1);
        assertEquals(11, cut.getRoomId());
        assertEquals(2.25f, cut.getX(), 0.1f);
        assertEquals(52, map.getMapHeadId());
    }

    @Test
    public void roomsAreNamedAndTheSavedPlanComesBackWithTheNextMap() throws Exception {
        home = enter(app);
        openEditor();
        ((EditText) editor.findViewById(R.id.clean_plan_name_edit)).setText("Ground floor");
        // A valid map name moves the editor on to room naming and turns the next button into the
        // save button.
        editor.findViewById(R.id.clean_plan_next_text).performClick();
        assertEquals(editor.getString(R.string.save), text(editor, R.id.clean_plan_next_text));

        // One room named from the list, the other by hand.
        tap(view, 1.5f, 1.5f);
        PopupWindow popup = (PopupWindow) field(editor, "mPopupWindow");
        ListView names = popup.getContentView().findViewById(R.id.clean_plan_room_list);
        // Row 6 of the popup's list names the tapped kitchen Study.
        names.performItemClick(null, 6, 6);
        tap(view, 4f, 1.5f);
        ((PopupWindow) field(editor, "mPopupWindow")).getContentView().findViewById(R.id.clean_plan_custom_text).performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.dialog_custom_rename_edit)).setText(" Larder ");
        // The padding spaces are trimmed: the room is stored as Larder.
        custom.findViewById(R.id.dialog_positive_button).performClick();
        assertEquals(Arrays.asList("Study", "Larder"), roomNames(map.getCleanPlanInfo()));

        editor.findViewById(R.id.clean_plan_next_text).performClick();
        // Both the finishing editor and the set_success toast must hold before the test goes back
        // home.
        app.waitUntil("the plan saved", 5000, () -> editor.isFinishing()
                && editor.getString(R.string.set_success).equals(ShadowToast.getTextOfLatestToast()));

        // Back home, the robot's next map carries the names.
        app.back(editor, home);
        // The home's own RobotMapApi is read, not the editor's, so the names must come back with
        // the home's next map.
        RobotMapApi homeMap = (RobotMapApi) field(home, "mRobotMapApi");
        app.waitUntil("the named rooms", 5000, () -> roomNames(homeMap.getCleanPlanInfo()).equals(Arrays.asList("Study", "Larder")));
        // The map name is taken from the first entry of the plan's map list.
        assertEquals("Ground floor", homeMap.getCleanPlanInfo().getMapList().get(0).getMapName());
    }

    /**
     * Reads the latest toast with no wait, so it only suits checks that the editor answers at once
     * on the click.
     */
    private void assertToast(int text) {
        assertEquals(editor.getString(text), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sets the map name field and presses next, the step the map-name checks below go through.
     */
    private void next(String name) {
        ((EditText) editor.findViewById(R.id.clean_plan_name_edit)).setText(name);
        editor.findViewById(R.id.clean_plan_next_text).performClick();
    }

    @Test
    public void namesMustBeGivenShortAndUnusedByOtherMaps() throws Exception {
        home = enter(app);
        // The stored maps and their names reach the phone with the schedule list.
        ActivityPlanList plans = open(app, home, R.id.home2_plan, ActivityPlanList.class);
        // Waits until the stored maps are in the local cache; the clash check for Garage below
        // depends on that list.
        app.waitUntil("the stored maps", 5000, () -> CacheMemoryMapUtil.getInstance().getMemoryMapListByLocalCache(plans) != null);
        app.back(plans, home);
        openEditor();

        // Splitting needs the map's name first; the editor stays at the name meanwhile.
        ((EditText) editor.findViewById(R.id.clean_plan_name_edit)).setText("");
        // With the name field empty, split mode is refused with a toast.
        enterMode(R.id.clean_plan_split_layout);
        assertToast(R.string.clean_plan_input_map_name);
        // Here the merge layout's button brings up the clear-merge tip, and the negative button
        // closes it without acting.
        editor.findViewById(R.id.clean_plan_merge_layout).performClick();
        assertEquals(editor.getString(R.string.clean_plan_clear_merge_tip), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();

        // Spaces alone count as no name.
        next("  ");
        assertToast(R.string.clean_plan_input_map_name);
        // The string is 33 characters long, over the length limit.
        next("A name of thirty-three characters");
        assertToast(R.string.name_length_limit);
        // Garage is the name of another stored map.
        next("Garage");
        assertToast(R.string.clean_plan_map_name_exists);
        // The map's own name is no clash.
        next("Flat");
        // Flat, the editor's own map name, passes, and the button turns to save.
        assertEquals(editor.getString(R.string.save), text(editor, R.id.clean_plan_next_text));

        tap(view, 1.5f, 1.5f);
        ((PopupWindow) field(editor, "mPopupWindow")).getContentView().findViewById(R.id.clean_plan_custom_text).performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        EditText room = custom.findViewById(R.id.dialog_custom_rename_edit);
        // Spaces alone count as no room name.
        room.setText("   ");
        custom.findViewById(R.id.dialog_positive_button).performClick();
        assertToast(R.string.clean_plan_input_rename);
        room.setText("A room of thirty-three characters");
        custom.findViewById(R.id.dialog_positive_button).performClick();
        assertToast(R.string.name_length_limit);
        // A refused room name keeps the dialog open and leaves the room's name unchanged.
        assertTrue(custom.isShowing());
        assertEquals("Kitchen", map.getCleanPlanInfo().getCleanRoomList().get(0).getCleanName());

        // Saving marks the phone's list of stored maps as changed, and the list stays readable.
        custom.dismiss();
        editor.findViewById(R.id.clean_plan_next_text).performClick();
        app.waitUntil("the plan saved", 5000, editor::isFinishing);
        MemoryMapListCache cache = CacheMemoryMapUtil.getInstance().getMemoryMapByLocalCache(editor);
        assertEquals(MemoryMapListCache.MapStatus.MapChange, cache.getMapChange());
        // Two entries remain, so marking the change did not empty the list.
        assertEquals(2, cache.getList().size());
    }

    @Test
    public void mergingNeedsLinkedRoomsAndSplittingALineAcrossAWideEnoughRoom() throws Exception {
        // A hall next to the kitchen, not to the dining room.
        app.changeData(data -> {
            // Index 1 of robots is edited: sizeY is raised and a Hall room with rect [0, 3, 3,
            // 4.5] is added, which contains the tap at (1.5, 3.75) used below.
            JsonObject flat = data.getAsJsonArray("robots").get(1).getAsJsonObject().getAsJsonObject("map");
            flat.addProperty("sizeY", 98);
            flat.getAsJsonArray("rooms").add(JsonParser.parseString("{\"id\": 12, \"name\": \"Hall\", \"rect\": [0, 3, 3, 4.5]}"));
        });
        home = enter(app);
        openEditor();

        enterMode(R.id.clean_plan_merge_layout);
        tap(view, 1.5f, 1.5f);
        editor.findViewById(R.id.clean_plan_merge_done_button).performClick();
        // One selected room cannot be merged.
        assertToast(R.string.clean_plan_merge_single);
        tap(view, 1.5f, 1.5f);
        tap(view, 1.5f, 3.75f);
        tap(view, 4f, 1.5f);
        editor.findViewById(R.id.clean_plan_merge_done_button).performClick();
        // Kitchen, hall and dining room together are refused, since the hall touches only the
        // kitchen.
        assertToast(R.string.clean_plan_merge_error);

        editor.onBackPressed();
        enterMode(R.id.clean_plan_split_layout);
        editor.findViewById(R.id.clean_plan_merge_layout).performClick();
        // Pressing the button before any line is drawn asks for a line first.
        assertToast(R.string.clean_plan_split_save);
        // A line in the dining room does not split the kitchen: it is wiped.
        tap(view, 1.5f, 1.5f);
        drawLine(4f, 2.5f, 4f, 0.5f);
        editor.findViewById(R.id.clean_plan_merge_layout).performClick();
        // The line is checked against the tapped kitchen; at x 4 it lies in the dining room and is
        // refused.
        assertToast(R.string.home_room_split_line);
        // Nor does a line drawn beside the map.
        drawLine(1.5f, -1f, 1.5f, -2f);
        editor.findViewById(R.id.clean_plan_merge_layout).performClick();
        assertToast(R.string.home_room_split_line);
        // A line close to the kitchen's wall would leave a part too narrow: the robot refuses.
        drawLine(0.3f, 2.5f, 0.3f, 0.5f);
        // At x 0.3 the line crosses the kitchen, so it goes to the robot, whose refusal comes back
        // as room_small_split_failed.
        editor.findViewById(R.id.clean_plan_merge_layout).performClick();
        app.waitUntil("the robot's answer", 5000,
                () -> editor.getString(R.string.room_small_split_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The refused split leaves all three rooms in place.
        assertEquals(3, map.getCleanPlanInfo().getCleanRoomNumber());
    }
}
