/*
 * Drives a robot's schedule screens end to end: enter logs in, opens the robot's home and side
 * menu, and schedules opens the list and waits for the robot's answer, leaving menu set for reopen
 * and nextPlan. Rows are read back as "time | days" strings from the list's laid-out children, and
 * touch and turn feed motion events so taps, long presses and wheel drags go through the views'
 * own handling. add retries until the add screen opens within one clock minute, since its wheels
 * start at the current time and setTime turns them by the difference. Each test checks the list as
 * shown, the list after reopening, and the next schedule on the side menu.
 */
package com.welnorex.cleanrobot.ui.home.plan;

import static com.welnorex.cleanrobot.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.BridgeHold;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.ui.home.ActivityHomeNew2;
import com.welnorex.cleanrobot.ui.home.ActivityHomeNewMenu;
import com.weidongjian.meitu.wheelviewdemo.view.LoopView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Schedules of a memory-map robot (Anna's 501 holds 18:30 Mon-Fri repeating, on, and 09:00 Sun
 * and Sat once, off): the list, on/off, delete, add, edit, and the checks they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
    /**
     * The trailing space matches the repeat text as a row shows it, where every day name is
     * followed by a space.
     */
    private static final String WEEKDAYS = "Scheduled,Repeat Mon Tue Wed Thu Fri ";

    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Set by enter and reused by schedules, reopen and nextPlan, so enter must run first in every
     * test.
     */
    private ActivityHomeNewMenu menu;

    /** From the splash into Anna's robot, its side menu, and its schedules as the robot lists them. */
    private ActivityPlan enter() {
        ActivityDeviceList list = app.logIn("13800000001", "anna1234");
        app.waitUntil("the robot in the list", 10000, () -> AppDriver.visibleTexts(list).contains("Living room"));
        list.findViewById(R.id.devicelist_btn_in_or_howto_connect).performClick();
        ActivityHomeNew2 home = app.follow(ActivityHomeNew2.class, 10000);
        app.waitUntil("the robot's status", 10000, () -> home.findViewById(R.id.home_clean_layout).isClickable());
        home.findViewById(R.id.title_menu).performClick();
        menu = app.follow(ActivityHomeNewMenu.class, 5000);
        return schedules();
    }

    /** The screen starts before the robot's list comes, as on a phone; then the list is shown. */
    private ActivityPlan schedules() {
        menu.findViewById(R.id.ll_item_plan).performClick();
        ActivityPlan plan = app.follow(ActivityPlan.class, 5000);
        // Polls the screen's own rsp field until it holds an answer with cmdId 3022, the answer
        // this wait names as the robot's schedules.
        app.waitUntil("the robot's schedules", 5000, () -> plan.rsp != null && plan.rsp.getCmdId() == 3022);
        try {
            // Only after drained returns does step let the list draw the answer, so rows read
            // afterwards include everything the robot sent; schedules declares no checked
            // exception, hence the rethrow as an AssertionError.
            BridgeHold.drained();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        app.step();
        return plan;
    }

    /** Back to the menu and in again: the list the robot now holds. */
    private ActivityPlan reopen(ActivityPlan plan) {
        // Leaving and entering again makes the rows come from a fresh answer by the robot rather
        // than from what the old screen kept in memory.
        app.back(plan, menu);
        return schedules();
    }

    private int count(ActivityPlan plan) {
        // step first, so pending main-thread work such as a list refresh lands before the
        // adapter's count is read.
        app.step();
        return ((ListView) plan.findViewById(R.id.plan_list_view)).getCount();
    }

    /** Each row as shown: "time | days". */
    private List<String> rows(ActivityPlan plan) {
        app.step();
        ListView list = plan.findViewById(R.id.plan_list_view);
        List<String> rows = new ArrayList<>();
        // Reads only the child views the list has laid out, unlike count, which uses the adapter,
        // so with many schedules this may return fewer rows than count.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.list_item_tv_time) + " | " + text(row, R.id.list_item_tv_repeat));
        }
        return rows;
    }

    private View row(ActivityPlan plan, int position) {
        app.step();
        return ((ListView) plan.findViewById(R.id.plan_list_view)).getChildAt(position);
    }

    private String nextPlan() {
        app.returnTo(menu);
        // The next schedule is read from the side menu's window; tests expect an empty string when
        // no schedule is enabled.
        return text(menu.getWindow().getDecorView(), R.id.home_menu_tv_show_plan);
    }

    /** A finger on the view's middle, held for holdMs, as the window delivers it. */
    private void touch(View view, long holdMs) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Location in the window plus half the size gives the view's centre, so the root view
        // routes the touch to it as the window would.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper by holdMs lets timed callbacks such as long-press detection
        // fire during the hold: the tests treat 800 as a long press and 50 as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        // The clock is read after idling, so the UP event carries the full hold since the DOWN
        // time t.
        long up = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, x, y, 0));
        app.step();
    }

    /** Turns a wheel by the given rows (a slow drag; its rows are twice its 20 sp text high). */
    private void turn(LoopView wheel, int rows) {
        // One row is twice 20 sp in pixels, rounded; at density 1 and font scale 1 a row is 40 px,
        // so turning 3 rows drags 120 px up, and a negative count drags down.
        float row = Math.round(2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                wheel.getResources().getDisplayMetrics()));
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // MOVE at 500 and UP at 1000 after DOWN keep the drag slow, as the method's comment says,
        // so the wheel settles by the dragged distance.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - rows * row, 0));
        // 25 rounds of 50 on the looper, each with a manual computeScroll, advance the wheel's
        // scroll and snap to a row; nothing here draws the view to call computeScroll.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            wheel.computeScroll();
        }
        app.step();
    }

    /** Sets the hour and minute wheels, which start at the given time. */
    private void setTime(Activity screen, int fromHour, int fromMinute, int hour, int minute) {
        // Turns are differences: editing 18:30 to 08:15 turns the hour wheel by 8 - 18 = -10 rows
        // and the minute wheel by 15 - 30 = -15.
        turn(screen.findViewById(R.id.loopView1), hour - fromHour);
        turn(screen.findViewById(R.id.loopView2), minute - fromMinute);
    }

    /** "Add", then the wheels, which start at the time the screen opened, set to hour:minute. */
    private ActivityPlanAdd add(ActivityPlan plan, int hour, int minute) {
        while (true) {
            // The minute number is taken before the tap and compared after the screen opens; if
            // the clock crossed a minute boundary, the wheels may have started at a time other
            // than the one now read, and the turns would land off target.
            long before = System.currentTimeMillis() / 60000;
            touch(plan.findViewById(R.id.plan_rl_add), 50);
            ActivityPlanAdd add = app.follow(ActivityPlanAdd.class, 5000);
            Calendar now = Calendar.getInstance();
            if (now.getTimeInMillis() / 60000 == before) {
                setTime(add, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), hour, minute);
                return add;
            }
            // Cancelling and going back to the list before the next try keeps one add screen at a
            // time.
            add.findViewById(R.id.plan_tv_cancel).performClick();
            app.back(add, plan);
        }
    }

    private static void tick(Activity screen, int... boxes) {
        // performClick toggles, so ticking a box that is already checked clears it; in the edit
        // tests ticking checkbox_week_5 drops Fri from the weekday schedule.
        for (int box : boxes) ((CheckBox) screen.findViewById(box)).performClick();
    }

    /** Save tapped twice, then a day box and repeat changed, all before the robot answers. */
    private void saveTwiceAndChange(Activity screen, int box) throws InterruptedException {
        // Everything in the hold happens before the robot answers: two saves, then a day box and
        // repeat toggled. The tests then expect the schedule as it was at the first save, for
        // example "Repeat Mon" rather than Mon and Tue without repeat.
        BridgeHold.during(() -> {
            touch(screen.findViewById(R.id.plan_tv_save), 50);
            touch(screen.findViewById(R.id.plan_tv_save), 50);
            tick(screen, box);
            screen.findViewById(R.id.plan_add_img_repeat).performClick();
            return null;
        });
        BridgeHold.drained(); // every answer the robot gives has reached the screen
        // The screen finishing is the sign that the robot's answer came back and was taken as
        // success.
        app.waitUntil("the robot to keep it", 5000, screen::isFinishing);
    }

    @Test
    public void theListShowsTheRobotsSchedulesByTime() {
        ActivityPlan plan = enter();

        // Rows are in time order, with each row's days after the time.
        assertEquals(Arrays.asList("09:00 | Scheduled,Sun Sat ", "18:30 | " + WEEKDAYS), rows(plan));
        assertTrue(plan.findViewById(R.id.plan_list_view).isShown());
        assertFalse(plan.findViewById(R.id.plan_tv_no).isShown());
        // The one that is off is greyed; the next enabled schedule shows on the side menu.
        int off = ((TextView) row(plan, 0).findViewById(R.id.list_item_tv_time)).getCurrentTextColor();
        int on = ((TextView) row(plan, 1).findViewById(R.id.list_item_tv_time)).getCurrentTextColor();
        assertEquals(plan.getResources().getColor(R.color.color_text_shadow), off);
        assertEquals(plan.getResources().getColor(R.color.color_text_show), on);
        assertEquals("Next schedule: 18:30", nextPlan());
    }

    @Test
    public void aScheduleIsSwitchedOnAndOff() {
        ActivityPlan list = enter();

        touch(row(list, 0).findViewById(R.id.list_switchButton), 50);
        touch(row(list, 1).findViewById(R.id.list_switchButton), 50);
        // Waits until the latest answer on the list carries cmdId 3018, after both switches were
        // tapped.
        app.waitUntil("the robot's answers", 5000, () -> list.rsp.getCmdId() == 3018);

        ActivityPlan plan = reopen(list);
        TextView first = row(plan, 0).findViewById(R.id.list_item_tv_time);
        TextView second = row(plan, 1).findViewById(R.id.list_item_tv_time);
        assertEquals(plan.getResources().getColor(R.color.color_text_show), first.getCurrentTextColor());
        assertEquals(plan.getResources().getColor(R.color.color_text_shadow), second.getCurrentTextColor());
        // After both switches flip, 09:00 is on and 18:30 off, so the side menu's next schedule
        // moves to 09:00.
        assertEquals("Next schedule: 09:00", nextPlan());
    }

    @Test
    public void aScheduleIsDeletedByALongPress() {
        ActivityPlan plan = enter();

        // A hold of 800 on the row counts as a long press and brings up the delete confirmation
        // instead of opening the edit screen.
        touch(row(plan, 1), 800);
        assertEquals(plan.getString(R.string.sure_delete_plan),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.my_dialog_tv_msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_btn_ok).performClick();
        // The row disappears only when the robot's answer arrives, so the list is polled rather
        // than read once.
        app.waitUntil("the row gone", 5000, () -> rows(plan).size() == 1);
        // The one left is off: no next schedule.
        assertEquals("", nextPlan());

        assertEquals(Arrays.asList("09:00 | Scheduled,Sun Sat "), rows(reopen(plan)));
    }

    @Test
    public void aDeleteAnsweredAsTheUserLeavesTheListIsNoCrash() throws Exception {
        ActivityPlan plan = enter();

        touch(row(plan, 1), 800);
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_btn_ok).performClick();
        BridgeHold.drained(); // the robot's answer is on its way to the list
        // The list is left after the answer is released and before it is handled, so it reaches a
        // screen that is closing; the test passes when the app does not crash and the robot has
        // still deleted the schedule.
        app.back(plan, menu);
        app.step();
        assertEquals(Arrays.asList("09:00 | Scheduled,Sun Sat "), rows(schedules()));
    }

    /** Save tapped twice, and boxes changed before the robot answers: one schedule each, as sent. */
    @Test
    public void aSaveIsSentOnceAndKeptAsSent() throws Exception {
        ActivityPlan plan = enter();

        // Row 1 is the 18:30 weekday schedule; a short touch opens it for editing.
        touch(row(plan, 1), 50);
        ActivityPlanModify modify = app.follow(ActivityPlanModify.class, 5000);
        // Clearing Fri before the save gives the sent state Mon to Thu; the Mon box changed after
        // the save must not remove Mon.
        tick(modify, R.id.checkbox_week_5);
        saveTwiceAndChange(modify, R.id.checkbox_week_1);
        app.back(modify, plan);
        Thread.sleep(1000); // a saved schedule's order id is the second it was saved in

        // 07:45 with Mon and repeat on is what the first save sends; Tue ticked afterwards must
        // not appear.
        ActivityPlanAdd add = add(plan, 7, 45);
        tick(add, R.id.checkbox_week_1);
        saveTwiceAndChange(add, R.id.checkbox_week_2);
        app.back(add, plan);
        List<String> expected = Arrays.asList("07:45 | Scheduled,Repeat Mon ", "09:00 | Scheduled,Sun Sat ",
                "18:30 | Scheduled,Repeat Mon Tue Wed Thu ");
        // Exactly three rows show that the double save made one schedule each time, not two.
        assertEquals(expected, rows(plan));
        assertEquals(expected, rows(reopen(plan)));
    }

    @Test
    public void aScheduleIsAdded() {
        ActivityPlan plan = enter();

        ActivityPlanAdd add = add(plan, 7, 45);
        // Sun and Mon, with repeat then switched off, give a row without "Repeat"; at 07:45 it
        // sorts first and becomes the next schedule.
        tick(add, R.id.checkbox_week_7, R.id.checkbox_week_1);
        add.findViewById(R.id.plan_add_img_repeat).performClick();
        add.findViewById(R.id.plan_tv_save).performClick();
        app.waitUntil("the robot to keep it", 5000, add::isFinishing);

        app.back(add, plan);
        List<String> expected = Arrays.asList("07:45 | Scheduled,Sun Mon ", "09:00 | Scheduled,Sun Sat ",
                "18:30 | " + WEEKDAYS);
        assertEquals(expected, rows(plan));
        assertEquals(expected, rows(reopen(plan)));
        assertEquals("Next schedule: 07:45", nextPlan());
    }

    @Test
    public void aScheduleIsEdited() {
        ActivityPlan plan = enter();

        touch(row(plan, 1), 50);
        ActivityPlanModify modify = app.follow(ActivityPlanModify.class, 5000);
        assertTrue(((CheckBox) modify.findViewById(R.id.checkbox_week_5)).isChecked());
        assertFalse(((CheckBox) modify.findViewById(R.id.checkbox_week_7)).isChecked());
        // The edit screen's wheels start at the schedule's own time, 18:30, unlike the add
        // screen's.
        setTime(modify, 18, 30, 8, 15);
        tick(modify, R.id.checkbox_week_5);
        modify.findViewById(R.id.plan_tv_save).performClick();
        app.waitUntil("the robot to keep it", 5000, modify::isFinishing);

        app.back(modify, plan);
        List<String> expected = Arrays.asList("08:15 | Scheduled,Repeat Mon Tue Wed Thu ", "09:00 | Scheduled,Sun Sat ");
        assertEquals(expected, rows(plan));
        assertEquals(expected, rows(reopen(plan)));
        assertEquals("Next schedule: 08:15", nextPlan());
    }

    @Test
    public void aScheduleNeedsADay() throws Exception {
        ActivityPlan plan = enter();

        // Adding without a day is refused before anything is sent.
        touch(plan.findViewById(R.id.plan_rl_add), 50);
        ActivityPlanAdd add = app.follow(ActivityPlanAdd.class, 5000);
        add.findViewById(R.id.plan_tv_save).performClick();
        assertEquals(add.getString(R.string.tip_check_one), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        add.findViewById(R.id.plan_tv_cancel).performClick();
        app.back(add, plan);

        // Editing one down to no day is refused too, and leaving keeps the schedule as it was.
        touch(row(plan, 1), 50);
        ActivityPlanModify modify = app.follow(ActivityPlanModify.class, 5000);
        // Clearing all five weekdays leaves the schedule with no day, which the save must refuse.
        tick(modify, R.id.checkbox_week_1, R.id.checkbox_week_2, R.id.checkbox_week_3, R.id.checkbox_week_4,
                R.id.checkbox_week_5);
        ShadowToast.reset();
        Thread.sleep(500); // the app shows the same toast again only after 500 ms
        modify.findViewById(R.id.plan_tv_save).performClick();
        assertEquals(modify.getString(R.string.tip_check_one), ShadowToast.getTextOfLatestToast());
        modify.findViewById(R.id.plan_tv_cancel).performClick();
        app.back(modify, plan);
        List<String> kept = Arrays.asList("09:00 | Scheduled,Sun Sat ", "18:30 | " + WEEKDAYS);
        assertEquals(kept, rows(plan));
        // Cancel after the refused save must leave the robot's copy unchanged, so the reopened
        // list matches too.
        assertEquals(kept, rows(reopen(plan)));
    }

    @Test
    public void atMostSixteenSchedulesInTimeOrder() throws Exception {
        // The robot holds 15, listed out of order (times 23:59, 00:00, then 10:01 .. 10:13).
        app.changeData(data -> {
            // Fifteen enabled, repeating tasks with order ids 100 to 114 replace the robot's list
            // in the data the app will fetch.
            JsonArray tasks = new JsonArray();
            for (int i = 0; i < 15; i++) {
                JsonObject task = new JsonObject();
                task.addProperty("orderid", 100 + i);
                task.addProperty("enable", 1);
                task.addProperty("repeat", 1);
                // day_time counts minutes: i = 0 gives 1439, shown as 23:59; i = 1 gives 0, shown
                // as 00:00; i = 2 gives 602, shown as 10:02, the second row after sorting.
                task.addProperty("day_time", i == 0 ? 1439 : i == 1 ? 0 : 600 + i);
                task.addProperty("weekday", 127);
                tasks.add(task);
            }
            data.getAsJsonArray("robots").get(0).getAsJsonObject().add("taskList", tasks);
        });
        ActivityPlan plan = enter();
        assertEquals(15, count(plan));
        // Sorted by time, 00:00 comes first and 23:59 last, though the robot listed 23:59 first.
        assertEquals(Arrays.asList("00:00 | Every day", "10:02 | Every day"), rows(plan).subList(0, 2));
        assertEquals("Next schedule: 00:00", nextPlan());

        // The 16th is kept; a 17th is not offered.
        ActivityPlanAdd add = add(plan, 12, 0);
        tick(add, R.id.checkbox_week_3);
        add.findViewById(R.id.plan_tv_save).performClick();
        app.waitUntil("the robot to keep it", 5000, add::isFinishing);
        app.back(add, plan);
        assertEquals(16, count(plan));
        touch(plan.findViewById(R.id.plan_rl_add), 50);
        // With 16 held, Add only shows the limit toast and starts no activity.
        assertEquals(plan.getString(R.string.plan_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // One of 16 can still be edited.
        touch(row(plan, 0), 50);
        ActivityPlanModify modify = app.follow(ActivityPlanModify.class, 5000);
        // Turning 00:00 to 23:59 moves the hours by 23 rows and the minutes by 59.
        setTime(modify, 0, 0, 23, 59);
        Thread.sleep(1000); // a saved schedule's order id is the second it was saved in
        modify.findViewById(R.id.plan_tv_save).performClick();
        app.waitUntil("the robot to keep it", 5000, modify::isFinishing);
        app.back(modify, plan);
        plan = reopen(plan);
        // Still 16 after reopening, so the edit replaced the schedule instead of adding one; with
        // 00:00 moved to 23:59, 10:02 is now first.
        assertEquals(16, count(plan));
        assertEquals("10:02 | Every day", rows(plan).get(0));
    }
}
