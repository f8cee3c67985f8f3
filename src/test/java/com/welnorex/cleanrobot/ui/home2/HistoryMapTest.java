/*
 * Checks the screen of maps kept by past clean records and the taking up of one of those maps. The
 * screen size is fixed by the Config qualifiers. The test waits until two rows and their
 * thumbnails show, then taps enable on the second row. It releases the bridge's held messages
 * twice so that both the answer and the map it brings in are handled. It follows the
 * ActivityCleanPlan that opens, checks there the map with head id 57, three rooms and the new-map
 * name, and finally checks that closing the app dismissed the map screen's loading dialog.
 */
package com.welnorex.cleanrobot.ui.home2;

import static com.welnorex.cleanrobot.AppDriver.field;
import static com.welnorex.cleanrobot.AppDriver.text;
import static com.welnorex.cleanrobot.ui.home2.Home2.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.caldabex.common.RobotMapApi;
import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.BridgeHold;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The maps the clean records kept, and taking one up again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HistoryMapTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /** Width of a row's thumbnail, 0 while it shows the placeholder. */
    private static int thumbnailWidth(ListView list, int row) {
        // Only a BitmapDrawable counts as a real thumbnail. Any other drawable, or none, gives 0,
        // so a wait for a width keeps polling until the bitmap arrives. The row must already be a
        // laid-out child, or getChildAt returns null and the call throws.
        Drawable d = ((ImageView) list.getChildAt(row).findViewById(R.id.history_map_item_map_image)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    @Test
    public void theMapOfAnOlderRecordIsTakenUpAndOpensInTheMapEditor() throws Exception {
        ActivityHome2 home = enter(app);
        ActivityHistoryMap maps = open(app, home, R.id.home2_history_map, ActivityHistoryMap.class);
        ListView list = maps.findViewById(R.id.history_map_list_view);
        // Two of the three records kept their map; each row shows the robot's picture of it.
        app.waitUntil("the records with a map", 5000, () -> list.getChildCount() == 2);
        // Both widths must hold in one check: 108 for row 0 and 128 for row 1, so neither row may
        // still show its placeholder.
        app.waitUntil("the thumbnails", 5000, () -> thumbnailWidth(list, 0) == 108 && thumbnailWidth(list, 1) == 128);
        // Clean area of the older record, shown with two decimals.
        assertEquals("16.50", text(list.getChildAt(1), R.id.history_map_item_clean_area_text));

        // The older record's map (three rooms, never named) becomes the robot's map again.
        list.getChildAt(1).findViewById(R.id.history_map_item_enable_button).performClick();
        // The robot's answer and its map (queued by that answer) arrive before the screen runs its queued work.
        BridgeHold.drained();
        // One drain would handle only the answer. The map it queued would still be waiting when
        // the editor is followed.
        BridgeHold.drained();
        // The dialog is read by reflection while the map screen is still alive, so that its state
        // can be checked after app.close().
        Dialog loading = (Dialog) field(maps, "mLoadingDialog");
        ActivityCleanPlan editor = app.follow(ActivityCleanPlan.class, 5000);
        // The map screen finishes itself as it starts the editor.
        assertTrue(maps.isFinishing());
        RobotMapApi map = (RobotMapApi) field(editor, "mRobotMapApi");
        // getCleanPlanInfo stays null until the editor holds the map. The head id and the room
        // count are read only after this wait.
        app.waitUntil("the map in the editor", 5000, () -> map.getCleanPlanInfo() != null);
        assertEquals(57, map.getMapHeadId());
        assertEquals(3, map.getCleanPlanInfo().getCleanRoomNumber());
        // A map that has no name is shown under the home_new_map string.
        assertEquals(editor.getString(R.string.home_new_map), text(editor, R.id.clean_plan_name_edit));

        // The screen that took the map up ends, and its loading dialog with it.
        app.close();
        // Closing ends the map screen, and the dialog it owned must not outlive it.
        assertFalse(loading.isShowing());
    }
}
