/*
 * Drives the schedule list of the home screen under Robolectric, opening ActivityPlanList from the
 * home screen and the setting and map-picker screens from there. Each test reaches the list
 * through openSchedules, which fills the plans and list fields that row and waitForRows read, so
 * it must be called before either of them. An edit goes from the setting screen to its save
 * button, and then saved hands the finished screen's result back to the list. The waits then poll
 * the list until the reloaded rows match. Two tests reshape the stored schedules with changeData
 * before the list is opened.
 */
package com.welnorex.cleanrobot.ui.home2.plan;

import static com.welnorex.cleanrobot.AppDriver.field;
import static com.welnorex.cleanrobot.AppDriver.text;
import static com.welnorex.cleanrobot.ui.home2.Home2.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TimePicker;

import com.caldabex.glview.GlobalView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivevo.utils.Utils;
import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.home2.ActivityHome2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The type-4 robot's schedules: list, on/off, delete, add and edit with map and rooms picked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PlanTest {
    /**
     * Every step goes through this driver. The fixed screen size in the class config decides how
     * many rows the list lays out as children, and row and the child counts below depend on that.
     */
    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Both fields stay null until openSchedules runs.
     */
    private ActivityPlanList plans;
    private ListView list;

    /**
     * Enters the home screen and taps its schedule entry. Every test that reads rows needs this
     * first.
     */
    private void openSchedules() {
        ActivityHome2 home = enter(app);
        plans = open(app, home, R.id.home2_plan, ActivityPlanList.class);
        list = plans.findViewById(R.id.plan_list_view);
    }

    private static String time(int hour, int minute) {
        // Builds the expected time text with the same Utils.getFormatTime call for the running
        // application, so the assertions never hard-code a time pattern.
        return Utils.getFormatTime(RuntimeEnvironment.getApplication(), hour, minute);
    }

    private View row(int position) {
        // Indexes the laid-out children, not adapter positions. With sixteen schedules only the
        // rows on screen exist, so index 0 is the first visible row.
        return list.getChildAt(position);
    }

    private void waitForRows(int rows) {
        // For zero the list itself is not checked; the empty-state layout being shown is the
        // proof. For any other count the list must be shown with exactly that many children, so a
        // wait for two ends only once both rows are laid out.
        app.waitUntil(rows + " schedules", 5000, () -> rows == 0
                ? plans.findViewById(R.id.plan_none_layout).isShown() : list.isShown() && list.getChildCount() == rows);
    }

    /** The schedule screen saved: the list gets its result and asks the robot again. */
    private void saved(ActivityPlanSetting setting) {
        // The setting screen finishes only after its save, so the result is delivered after this
        // wait and never before.
        app.waitUntil("the schedule saved", 5000, setting::isFinishing);
        app.back(setting, plans);
        result(plans, setting);
    }

    private void setTime(ActivityPlanSetting setting, int hour, int minute) {
        // The tap opens the time dialog, so the latest dialog is the one just shown. The hour and
        // minute count only once OK is pressed.
        setting.findViewById(R.id.plan_setting_clean_time_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.set_time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.dialog_ok_button).performClick();
    }

    @Test
    public void aScheduleIsSwitchedOffAndDeleted() {
        openSchedules();
        waitForRows(1);
        // The seeded schedule is 09:00 on the map Flat for the kitchen, and it is switched on.
        assertEquals(time(9, 0), text(row(0), R.id.plan_item_time_text));
        // The map line is a string resource plus ": " and the name, while the room line appends
        // the name directly.
        assertEquals(plans.getString(R.string.plan_clean_map) + ": Flat", text(row(0), R.id.plan_clean_map_text));
        assertEquals(plans.getString(R.string.home_clean_plan_room) + "Kitchen", text(row(0), R.id.plan_clean_plan_text));
        assertTrue(((Switch) row(0).findViewById(R.id.plan_item_switch)).isChecked());

        // Off, and the robot's list says so.
        row(0).findViewById(R.id.plan_item_switch_layout).performClick();
        // The tap shows a dialog while the change is sent. The switch is read only after that
        // dialog has closed.
        app.waitUntil("the robot's list again", 5000, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(((Switch) row(0).findViewById(R.id.plan_item_switch)).isChecked());

        // A long press deletes it.
        row(0).findViewById(R.id.plan_item_layout).performLongClick();
        // Once the delete prompt is confirmed, the list must fall to zero, which shows as the
        // empty-state layout.
        confirm();
        waitForRows(0);
    }

    @Test
    public void aScheduleIsAddedForTheRoomsPickedOnAnotherMapAndThenEdited() {
        openSchedules();
        // Starting from the one seeded schedule, the new one makes two.
        waitForRows(1);
        // A new schedule at 07:30 on Mondays and Wednesdays...
        ActivityPlanSetting setting = open(app, plans, R.id.plan_new_schedule_layout, ActivityPlanSetting.class);
        setTime(setting, 7, 30);
        ((CheckBox) setting.findViewById(R.id.plan_setting_mon_checkbox)).setChecked(true);
        ((CheckBox) setting.findViewById(R.id.plan_setting_wed_checkbox)).setChecked(true);

        // ... for the workshop of the garage, the second stored map.
        ActivityPlanMapSelect select = open(app, setting, R.id.plan_setting_clean_map_layout, ActivityPlanMapSelect.class);
        // The picker opens on the first stored map, and the right arrow steps to the next one.
        assertEquals("Flat", text(select, R.id.map_select_name_text));
        select.findViewById(R.id.plan_map_right_imageview).performClick();
        assertEquals("Garage", text(select, R.id.map_select_name_text));
        // The adapter keeps its map pages in a private map, reached here by reflection. The tap
        // needs the page under key 58, which exists only once it has loaded.
        Map<Integer, GlobalView> pages = (Map<Integer, GlobalView>) field(field(select, "mMapSelectAdapter"), "mGlobalViewMap");
        // A page counts as ready once convertDrawPoint returns a point, so the tap is never made
        // before the map can place it.
        app.waitUntil("the garage's map", 5000, () -> pages.get(58) != null && pages.get(58).convertDrawPoint(0, 0) != null);
        tap(pages.get(58), 2f, 1.5f);
        select.findViewById(R.id.plan_map_save_text).performClick();
        // With a room picked, saving finishes the picker at once. This differs from saving with
        // none, which the later tests check.
        assertTrue(select.isFinishing());
        app.back(select, setting);
        // Hands the picker's result to the setting screen, the same way saved does for the list,
        // and the screen then names the chosen map.
        result(setting, select);
        assertEquals("Garage", text(setting, R.id.plan_setting_clean_map_text));

        setting.findViewById(R.id.plan_setting_save_text).performClick();
        saved(setting);
        // The new 07:30 schedule sorts before the seeded 09:00 one, so it is row 0.
        waitForRows(2);
        assertEquals(time(7, 30), text(row(0), R.id.plan_item_time_text));
        assertEquals(plans.getString(R.string.plan_clean_map) + ": Garage", text(row(0), R.id.plan_clean_map_text));
        assertEquals(plans.getString(R.string.home_clean_plan_room) + "Workshop", text(row(0), R.id.plan_clean_plan_text));

        // Edited: the same schedule moves to 10:15 and keeps its days.
        row(0).findViewById(R.id.plan_item_layout).performClick();
        // Tapping the row starts the setting screen for that schedule, and follow picks up the
        // started screen.
        ActivityPlanSetting edit = app.follow(ActivityPlanSetting.class, 5000);
        // Wednesday is still ticked, which shows the stored days came back with the schedule.
        assertTrue(((CheckBox) edit.findViewById(R.id.plan_setting_wed_checkbox)).isChecked());
        setTime(edit, 10, 15);
        edit.findViewById(R.id.plan_setting_save_text).performClick();
        saved(edit);
        // Moved to 10:15, the schedule sorts after 09:00, so it is looked for at row 1. The count
        // stays two because the edit replaces the schedule rather than adding one.
        app.waitUntil("the edited schedule", 5000, () -> list.getChildCount() == 2
                && text(row(1), R.id.plan_item_time_text).equals(time(10, 15)));
        // The picked room survives the edit.
        assertEquals(plans.getString(R.string.home_clean_plan_room) + "Workshop", text(row(1), R.id.plan_clean_plan_text));
    }

    @Test
    public void schedulesOfARoomWithALongNameAreSwitchedAndSaved() throws Exception {
        // Two schedules for a room whose name is longer than the robot's 32 bytes for a name.
        app.changeData(data -> {
            // The second robot in the data owns the schedules this list shows.
            JsonArray schedules = data.getAsJsonArray("robots").get(1).getAsJsonObject().getAsJsonArray("schedules");
            schedules.get(0).getAsJsonObject().getAsJsonArray("roominfo").get(0).getAsJsonObject()
                    .addProperty("room_name", "The kitchen next to the dining room");
            // The copy shares the long room name but has its own orderid and day_time, so the list
            // holds two distinct schedules for that room.
            JsonObject copy = schedules.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("orderid", 1772000001);
            copy.addProperty("day_time", 600);
            schedules.add(copy);
        });
        openSchedules();
        waitForRows(2);
        // Switching off the first schedule is the first change sent while the room name is too
        // long.
        row(0).findViewById(R.id.plan_item_switch_layout).performClick();
        app.waitUntil("the robot's list again", 5000, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(((Switch) row(0).findViewById(R.id.plan_item_switch)).isChecked());

        // The second row is the copy. Its new time must save and show while the long room name
        // stays on it.
        row(1).findViewById(R.id.plan_item_layout).performClick();
        ActivityPlanSetting edit = app.follow(ActivityPlanSetting.class, 5000);
        setTime(edit, 10, 15);
        edit.findViewById(R.id.plan_setting_save_text).performClick();
        saved(edit);
        app.waitUntil("the edited schedule", 5000, () -> text(row(1), R.id.plan_item_time_text).equals(time(10, 15)));
    }

    @Test
    public void theMapPickerWithoutStoredMapsAsksForARoom() {
        // The phone has not had the robot's stored maps yet (the schedule list brings them).
        ActivityHome2 home = enter(app);
        // The picker is started directly from the home screen with an empty room list and a map
        // id, so the schedule list never runs first.
        Intent intent = new Intent(home, ActivityPlanMapSelect.class);
        intent.putExtra("SelectRoomsId", new ArrayList<Byte>());
        intent.putExtra("MapId", 52);
        ActivityPlanMapSelect select = app.open(ActivityPlanMapSelect.class, intent);
        // With no room picked, saving only shows a toast and keeps the picker open.
        select.findViewById(R.id.plan_map_save_text).performClick();
        assertEquals(select.getString(R.string.home_room_at_least), ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
    }

    @Test
    public void schedulesKeepTheirLimitsAndAOneOffOnASaturdayRunsOnSunday() throws Exception {
        // Sixteen schedules: no seventeenth.
        app.changeData(data -> {
            JsonArray schedules = data.getAsJsonArray("robots").get(1).getAsJsonObject().getAsJsonArray("schedules");
            // i runs from 1 to 15, so fifteen copies join the seeded schedule to make sixteen.
            // Each copy gets its own orderid and day_time.
            for (int i = 1; i < 16; i++) {
                JsonObject copy = schedules.get(0).getAsJsonObject().deepCopy();
                copy.addProperty("orderid", 1772000000 + i);
                copy.addProperty("day_time", 540 + i);
                schedules.add(copy);
            }
        });
        openSchedules();
        // The adapter count is checked rather than the children, because not all sixteen rows fit
        // on screen. childCount above zero only waits for the layout.
        app.waitUntil("16 schedules", 5000, () -> list.getAdapter().getCount() == 16 && list.getChildCount() > 0);
        plans.findViewById(R.id.plan_new_schedule_layout).performClick();
        assertEquals(plans.getString(R.string.plan_limit), ShadowToast.getTextOfLatestToast());
        // The tap started no screen at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // One gone, a new one may be made; a map needs at least one room picked.
        row(0).findViewById(R.id.plan_item_layout).performLongClick();
        confirm();
        app.waitUntil("15 schedules", 5000, () -> list.getAdapter().getCount() == 15 && list.getChildCount() > 0);
        ActivityPlanSetting setting = open(app, plans, R.id.plan_new_schedule_layout, ActivityPlanSetting.class);
        ActivityPlanMapSelect select = open(app, setting, R.id.plan_setting_clean_map_layout, ActivityPlanMapSelect.class);
        select.findViewById(R.id.plan_map_save_text).performClick();
        assertEquals(select.getString(R.string.home_room_at_least), ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        // Back on the setting screen, the picker's choice is left unsaved.
        app.back(select, setting);

        // No day ticked and a time already past on a Saturday: the schedule runs once, on Sunday.
        Calendar saturday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Adds the days until the next Saturday in UTC, which is zero when today is Saturday. On a
        // Wednesday (DAY_OF_WEEK 4) it is (7 - 4 + 7) % 7 = 3; on a Saturday (7) it is (7 - 7 + 7)
        // % 7 = 0.
        saturday.add(Calendar.DAY_OF_MONTH, (Calendar.SATURDAY - saturday.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        // Only the hour is set, so the target keeps the current minute and second. A time of 00:00
        // is then certainly past on that day.
        saturday.set(Calendar.HOUR_OF_DAY, 12);
        TimeZone zone = TimeZone.getDefault();
        // The raw offset is the gap from now to that Saturday noon, so the default clock reads
        // Saturday at about 12:00. The gap is at most six days and twelve hours (561,600,000 ms),
        // which fits in an int. It is negative only on a Saturday afternoon.
        TimeZone.setDefault(new SimpleTimeZone((int) (saturday.getTimeInMillis() - System.currentTimeMillis()), "Saturday"));
        // The default zone is process-wide, so it is restored in finally even when a step fails.
        try {
            // With no day ticked and 00:00 already gone on this Saturday, the app has to choose
            // the next day.
            setTime(setting, 0, 0);
            setting.findViewById(R.id.plan_setting_save_text).performClick();
            saved(setting);
        } finally {
            TimeZone.setDefault(zone);
        }
        // The one-off at 00:00 sorts first, so row 0 opens it.
        app.waitUntil("the one-off schedule", 5000, () -> list.getAdapter().getCount() == 16 && list.getChildCount() > 0);
        row(0).findViewById(R.id.plan_item_layout).performClick();
        ActivityPlanSetting once = app.follow(ActivityPlanSetting.class, 5000);
        assertTrue(((CheckBox) once.findViewById(R.id.plan_setting_sun_checkbox)).isChecked());
        assertFalse(((CheckBox) once.findViewById(R.id.plan_setting_sat_checkbox)).isChecked());
    }
}
