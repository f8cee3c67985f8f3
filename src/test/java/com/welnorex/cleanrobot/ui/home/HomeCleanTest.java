/*
 * Drives the home screen's clean controls with Robolectric. Each test gets the home activity from
 * enter, clicks its views, and waits through the AppDriver rule for the status title and button
 * text to match an expected pair. waitStatus is the shared sync point. runAndLeave chains a grid
 * pick, a status wait, a back press and a confirm, so every call starts and ends in auto mode with
 * the start label showing. The steps in the first test depend on their order, because each one
 * starts from the state the previous one left.
 */
package com.welnorex.cleanrobot.ui.home;

import static com.welnorex.cleanrobot.AppDriver.text;
import static com.welnorex.cleanrobot.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, pause, stop per mode; the more grid's modes; the back key per mode; dock. */
@RunWith(RobolectricTestRunner.class)
public class HomeCleanTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own AppDriver; all
     * waiting and stepping below goes through it.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Resolves both strings once so the condition compares plain text. The "t / b" string is only
     * the description handed to waitUntil along with its 5000 limit.
     */
    private void waitStatus(ActivityHomeNew2 home, int title, int button) {
        String t = home.getString(title);
        String b = home.getString(button);
        app.waitUntil(t + " / " + b, 5000,
                () -> t.equals(text(home, R.id.home_status_text)) && b.equals(text(home, R.id.home_clean_text)));
    }

    /** A special mode from the more grid runs; the back key asks, then stops it. */
    private void runAndLeave(ActivityHomeNew2 home, int item, int title, int button, int exitTip) {
        // A mode from the grid starts at once with no confirm, so the status wait follows the pick
        // directly.
        more(home, R.id.dialog_clean_mode_grid_view, item);
        waitStatus(home, title, button);
        // A running special mode shows the title back view; once auto returns, the mopping check
        // sees it hidden again.
        assertTrue(shown(home, R.id.title_back));
        // Here the back key does not leave the screen as it does in auto mode; it opens a dialog
        // carrying this mode's own exit tip.
        home.onBackPressed();
        assertEquals(home.getString(exitTip), dialogText());
        confirm();
        // Ending on auto with the start label is the state the next runAndLeave call relies on.
        waitStatus(home, R.string.clean_auto, R.string.start);
    }

    @Test
    public void cleansInEachModeAndTheBackKeyLeavesIt() {
        ActivityHomeNew2 home = enter(app, "13800000001", "anna1234", "Living room");

        // Auto: start, time follows; pause holds it; start resumes the same clean.
        home.findViewById(R.id.home_clean_layout).performClick();
        // The same clean button toggles: it reads pause while running and start while paused, and
        // the title stays on the mode.
        waitStatus(home, R.string.clean_auto, R.string.pause);
        // waitUntil keeps stepping the app until the time view reads "01" or the 5000 limit runs
        // out.
        app.waitUntil("a minute of cleaning", 5000, () -> text(home, R.id.home_tv_time).equals("01"));
        home.findViewById(R.id.home_clean_layout).performClick();
        waitStatus(home, R.string.clean_auto, R.string.start);
        // Takes the paused value, lets more than a second of wall time pass and steps once; an
        // unchanged value shows the pause holds the counter.
        String paused = text(home, R.id.home_tv_time);
        sleep(1200);
        app.step();
        assertEquals(paused, text(home, R.id.home_tv_time));
        home.findViewById(R.id.home_clean_layout).performClick();
        // parseInt drops the leading zero, so a paused "01" compares as 1 and the wait passes once
        // the view reads 2.
        app.waitUntil("the clean to go on", 5000,
                () -> Integer.parseInt(text(home, R.id.home_tv_time)) == Integer.parseInt(paused) + 1);

        // Back in auto mode goes to the launcher and leaves the robot cleaning.
        home.onBackPressed();
        // Back in auto mode starts an ACTION_MAIN intent with CATEGORY_HOME, taken from the shadow
        // application's queue of started activities.
        Intent launcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
        // The label still reads pause, so leaving the screen did not stop the clean.
        assertEquals(home.getString(R.string.pause), text(home, R.id.home_clean_text));

        // The more grid's eight entries; start, pause, stop and the back key for the floor, corner and spot modes.
        Dialog more = more(home, R.id.dialog_clean_mode_grid_view, 1);
        // The grid's size is read from its adapter count; item 1 was already clicked by more on
        // the previous line.
        assertEquals(8, ((GridView) more.findViewById(R.id.dialog_clean_mode_grid_view)).getAdapter().getCount());
        waitStatus(home, R.string.mopping, R.string.pause);
        home.findViewById(R.id.home_clean_layout).performClick();
        waitStatus(home, R.string.mopping, R.string.start);
        // Even while paused, back in the mopping mode asks with the mopping exit tip instead of
        // going to the launcher.
        home.onBackPressed();
        assertEquals(home.getString(R.string.dialog_exit_mode_mopping), dialogText());
        confirm();
        waitStatus(home, R.string.clean_auto, R.string.start);
        assertFalse(shown(home, R.id.title_back));

        // Corner cleaning runs with a pause label but spot cleaning with a stop label, so the
        // helper takes the expected button text for each mode.
        runAndLeave(home, 2, R.string.corners, R.string.pause, R.string.dialog_exit_mode_corners);
        runAndLeave(home, 3, R.string.puntual, R.string.stop, R.string.dialog_exit_mode_puntual);
    }

    @Test
    public void goesToTheDockStopsOnTheWayAndCharges() {
        ActivityHomeNew2 home = enter(app, "13800000001", "anna1234", "Living room");
        // Docked, the robot cannot be sent to the dock.
        assertEquals(0.5f, home.findViewById(R.id.home_charge_image).getAlpha(), 0);
        // Cleaning starts from the dock, and waiting for "02" gives the robot time away from it
        // before docking is requested.
        home.findViewById(R.id.home_clean_layout).performClick();
        waitStatus(home, R.string.clean_auto, R.string.pause);
        app.waitUntil("the robot away from the dock", 5000, () -> text(home, R.id.home_tv_time).equals("02"));

        // Dock, confirmed; on its way the only control stops docking.
        home.findViewById(R.id.home_charge_layout).performClick();
        // The dock button asks first, with the charge prompt as the dialog text.
        assertEquals(home.getString(R.string.dialog_charge), dialogText());
        confirm();
        // On the way home the dock button's label turns into the cancel text, which is what the
        // wait looks for.
        app.waitUntil("the way home", 5000, () -> text(home, R.id.home_charge_text).equals(home.getString(R.string.pl_charge_cancel)));
        assertEquals(home.getString(R.string.user_go_home), text(home, R.id.home_tv_warn_tip));
        assertTrue(shown(home, R.id.home_gif_battery));
        // While docking, the clean button takes no clicks, so the dock button is the only working
        // control.
        assertFalse(home.findViewById(R.id.home_clean_layout).isClickable());
        // Walls cannot be edited on the way.
        home.findViewById(R.id.home_wall_image).performClick();
        // The wall-edit refusal arrives as a toast, read through ShadowToast.
        assertEquals(home.getString(R.string.wall_not_other_mode), ShadowToast.getTextOfLatestToast());

        // A second click on the dock button now asks to cancel docking, with its own dialog text.
        home.findViewById(R.id.home_charge_layout).performClick();
        assertEquals(home.getString(R.string.dialog_charge_canlce), dialogText());
        confirm();
        // After cancelling, the charge label returns, the clean button is clickable again and the
        // warning banner is gone.
        app.waitUntil("the robot to stop", 5000, () -> text(home, R.id.home_charge_text).equals(home.getString(R.string.charge)));
        assertTrue(home.findViewById(R.id.home_clean_layout).isClickable());
        assertFalse(shown(home, R.id.home_rl_warn));

        // Docked again, it charges.
        home.findViewById(R.id.home_charge_layout).performClick();
        // No dialog text is checked this time. The longer 10000 limit covers both the trip back
        // and the charging status.
        confirm();
        app.waitUntil("the robot charging", 10000,
                () -> text(home, R.id.home_tv_warn_tip).equals(home.getString(R.string.fault_robot_chaging)));
        app.waitUntil("the charging battery", 5000, () -> shown(home, R.id.home_gif_battery));
        // While charging, the dock button is dimmed to 0.5 alpha, as it was at the start of the
        // test.
        assertEquals(0.5f, home.findViewById(R.id.home_charge_image).getAlpha(), 0);
        // The dialog is captured before the click, so the check concerns the dialog confirmed
        // above, which must not be showing after the charging robot's dock button is pressed.
        Dialog last = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.home_charge_layout).performClick();
        assertFalse(last.isShowing());
    }
}
