/*
 * Checks the type-4 home after entering it: the title, the charging status, the battery text, the
 * hidden fault banner and the robot's map with head id 52. Each entry tap is checked through the
 * Intent it starts, taken from nextStarted, not by following the screen. This keeps the home in
 * front for the next tap and lets extras such as the map and plan ids, the dust box value and the
 * map bytes be compared. The second test follows the connection-help screen and checks its title
 * and message.
 */
package com.welnorex.cleanrobot.ui.home2;

import static com.welnorex.cleanrobot.AppDriver.text;
import static com.welnorex.cleanrobot.ui.home2.Home2.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.caldabex.common.RobotMapApi;
import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.home2.history.ActivityHistory;
import com.welnorex.cleanrobot.ui.home2.plan.ActivityPlanList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The type-4 home: the robot, its map and the way to each of its screens; connection help. */
@RunWith(RobolectricTestRunner.class)
public class Home2Test {
    @Rule
    public final AppDriver app = new AppDriver();

    /** Taps an entry of the home and returns the screen it starts. */
    private Intent open(ActivityHome2 home, int id) {
        home.findViewById(id).performClick();
        // The started screen is not followed, so the home stays current and the next tap in the
        // test still works on it.
        return app.nextStarted(2000);
    }

    @Test
    public void theHomeShowsTheRobotItsMapAndOpensEachScreen() {
        ActivityHome2 home = enter(app);
        assertEquals("Kitchen", text(home, R.id.title_name));
        app.waitUntil("the docked robot charging", 5000,
                () -> text(home, R.id.home2_status_text).equals(home.getString(R.string.home2_mode_charging)));
        // Only the form is checked, "Battery " then digits then "%", so any level passes.
        assertTrue(text(home, R.id.home2_battery_text).matches("Battery \\d+%"));
        assertEquals(View.GONE, home.findViewById(R.id.home2_fault_text).getVisibility());
        RobotMapApi map = map(home);
        // The cached map and head id 52 are waited for together, because the map can arrive after
        // the status.
        app.waitUntil("the robot's map", 10000, () -> map.getCacheGlobal() != null && map.getMapHeadId() == 52);

        Intent settings = open(home, R.id.home2_setting);
        assertEquals(ActivityDeviceSetting.class.getName(), settings.getComponent().getClassName());
        // The default is true, so the assertion fails both when the extra is missing and when it
        // is true.
        assertFalse(settings.getBooleanExtra("update", true));
        Intent plans = open(home, R.id.home2_plan);
        assertEquals(ActivityPlanList.class.getName(), plans.getComponent().getClassName());
        // With 0 as the default, a missing MapId, PlanId or dustBox extra fails against 52, 1 or
        // 3.
        assertEquals(52, plans.getIntExtra("MapId", 0));
        assertEquals(1, plans.getIntExtra("PlanId", 0));
        assertEquals(3, plans.getIntExtra("dustBox", 0));
        assertEquals(ActivityHistory.class.getName(), open(home, R.id.home2_history).getComponent().getClassName());
        assertEquals(ActivityHistoryMap.class.getName(), open(home, R.id.home2_history_map).getComponent().getClassName());
        Intent manual = open(home, R.id.home2_manual);
        assertEquals(ActivityManualControl.class.getName(), manual.getComponent().getClassName());
        // The manual screen must be told to use the four-direction control layout.
        assertEquals(ActivityManualControl.CONTROL_VIEW_FOUR, manual.getIntExtra(ActivityManualControl.CONTROL_VIEW, 0));
        Intent edit = open(home, R.id.home2_clean_plan);
        assertEquals(ActivityCleanPlan.class.getName(), edit.getComponent().getClassName());
        assertEquals("Flat", edit.getStringExtra("map_name"));
        assertEquals(52, edit.getIntExtra("map_id", 0));
        assertEquals("Every room", edit.getStringExtra("plan_name"));
        assertEquals(1, edit.getIntExtra("plan_id", 0));
        // A missing extra gives null, and reading length then throws. The check therefore covers
        // presence as well as non-empty map bytes.
        assertTrue(edit.getByteArrayExtra("global_data").length > 0);
        assertEquals(ActivityConnectHelp.class.getName(), open(home, R.id.home2_connect_help).getComponent().getClassName());
    }

    @Test
    public void connectionHelpIsShownFromTheHome() {
        ActivityHome2 home = enter(app);
        home.findViewById(R.id.home2_connect_help).performClick();
        // This time the screen is followed, so its texts can be read after it starts.
        ActivityConnectHelp help = app.follow(ActivityConnectHelp.class, 2000);
        assertEquals(help.getString(R.string.connect_help_title), text(help, R.id.title_name));
        assertEquals(help.getString(R.string.home_connect_help_text), text(help, R.id.connect_help_msg));
    }
}
