/*
 * Checks the clean-record screens. The history list groups records under month and day rows with
 * totals, and deletes records by age or all at once through the delete dialog's checkboxes. The
 * detail pager shows each record's map picture and deletes records one at a time. A finished clean
 * on the memory-map robot also appears in the history reached from that home's menu. Record times
 * are set relative to the current time through changeData, so the expected header texts are built
 * with the same patterns the screen shows. The Config qualifiers fix the screen size so the rows
 * the test reads are laid out.
 */
package com.welnorex.cleanrobot.ui.home2.history;

import static com.welnorex.cleanrobot.AppDriver.field;
import static com.welnorex.cleanrobot.AppDriver.text;
import static com.welnorex.cleanrobot.ui.home2.Home2.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.ui.home.ActivityHomeNew2;
import com.welnorex.cleanrobot.ui.home.ActivityHomeNewMenu;
import com.welnorex.cleanrobot.ui.home2.ActivityHome2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** The clean records of the type-4 robot, their pictures, deleting them by age and one by one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RecordsTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /** Seconds of today minus days at that hour. */
    private static long daysAgo(int days, int hour) {
        // Only the day, hour and minute are set. The current seconds and milliseconds stay, so
        // daysAgo(1, 12) gives yesterday at 12:00 plus the seconds of now, in whole seconds.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static String format(String pattern, long seconds) {
        // Formats with the default time zone, the same one the Calendar in daysAgo uses.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    private ActivityHistory openRecords() {
        ActivityHome2 home = enter(app);
        ActivityHistory records = open(app, home, R.id.home2_history, ActivityHistory.class);
        ListView list = records.findViewById(R.id.history_list_view);
        // Waits until at least one row has been laid out before returning.
        app.waitUntil("the records", 5000, () -> list.getChildCount() > 0);
        return records;
    }

    @Test
    public void recordsAreListedByMonthAndDayAndDeletedByAge() throws Exception {
        long yesterday = daysAgo(1, 12);
        long old = daysAgo(40, 12);
        app.changeData(data -> {
            // The records of the robot at index 1 are edited, and only the first three of them.
            JsonArray records = data.getAsJsonArray("robots").get(1).getAsJsonObject().getAsJsonArray("records");
            // Two records fall yesterday, two hours apart, and one falls 40 days back. taskId
            // takes the same value as beginTime.
            long[] begin = {yesterday, yesterday - 7200, old};
            for (int i = 0; i < 3; i++) {
                records.get(i).getAsJsonObject().addProperty("beginTime", begin[i]);
                records.get(i).getAsJsonObject().addProperty("taskId", begin[i]);
            }
        });
        ActivityHistory screen = openRecords();
        // A month row, the day with its two records, the older month and its day.
        List<String> texts = AppDriver.visibleTexts(screen);
        // Positions are read relative to the month row, so rows above it do not matter.
        int month = texts.indexOf(format("yyyy-MM", yesterday));
        assertEquals(format("MM-dd", yesterday), texts.get(month + 1));
        assertEquals("47min", texts.get(month + 2));
        assertEquals("22.1m\u00b2", texts.get(month + 3));
        assertEquals(format("yyyy-MM", old), texts.get(month + 4));
        assertEquals(format("MM-dd", old), texts.get(month + 5));
        // Totals over all three records: area 38 and time 78. After the old record goes they fall
        // to 22 and 47, so that record carried 16 and 31.
        assertEquals("38", text(screen, R.id.history_area_text));
        assertEquals("78", text(screen, R.id.history_time_text));

        // Older than a month: the robot drops the 40-day-old record, the list is asked for again.
        screen.findViewById(R.id.history_delete_image).performClick();
        // The checkbox is ticked before the positive button, which chooses how the records are
        // deleted.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_checkbox_del_month).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        app.waitUntil("the shorter list", 5000, () -> text(screen, R.id.history_area_text).equals("22"));
        assertEquals("47", text(screen, R.id.history_time_text));
        // The day row of the old record must be gone from the visible texts.
        assertFalse(AppDriver.visibleTexts(screen).contains(format("MM-dd", old)));

        // All of them: nothing is left.
        screen.findViewById(R.id.history_delete_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_checkbox_del_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        // isShown is true only when the layout and all its parents are visible.
        app.waitUntil("no records", 5000, () -> screen.findViewById(R.id.history_none_layout).isShown());
    }

    @Test
    public void theSameDayOfTwoYearsIsListedUnderEachMonth() throws Exception {
        Calendar c = Calendar.getInstance();
        // A fixed midday on one day, and the same day one year earlier. Midday keeps the day
        // unchanged across small time zone offsets.
        c.set(2025, Calendar.MARCH, 5, 12, 0, 0);
        long thisYear = c.getTimeInMillis() / 1000;
        c.add(Calendar.YEAR, -1);
        long yearBefore = c.getTimeInMillis() / 1000;
        app.changeData(data -> {
            JsonArray records = data.getAsJsonArray("robots").get(1).getAsJsonObject().getAsJsonArray("records");
            records.get(0).getAsJsonObject().addProperty("beginTime", thisYear);
            records.get(1).getAsJsonObject().addProperty("beginTime", yearBefore);
        });
        List<String> texts = AppDriver.visibleTexts(openRecords());
        // Each month row is followed by its own day row, so the same day in two years is not
        // merged into one group.
        assertEquals("03-05", texts.get(texts.indexOf("2025-03") + 1));
        assertEquals("03-05", texts.get(texts.indexOf("2024-03") + 1));
    }

    @Test
    public void eachRecordShowsThePictureOfItsMapAndIsDeletedOneByOne() {
        ActivityHistory records = openRecords();
        // The day with two records (the newest first): one on the flat's map, one with none kept.
        ListView list = records.findViewById(R.id.history_list_view);
        // Child 1 sits below the month row at child 0.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ActivityHistoryDetail detail = app.follow(ActivityHistoryDetail.class, 5000);
        // The private map is read by reflection with an unchecked cast. It must hold one picture
        // per record of the day.
        HashMap<Long, Bitmap> pictures = (HashMap<Long, Bitmap>) field(detail, "mBitmapMap");
        app.waitUntil("the pictures", 5000, () -> pictures.size() == 2);
        // Each is the robot's picture of the map it cleaned, one pixel a cell.
        assertEquals(108, pictures.get(1772456400L).getWidth());
        assertEquals(68, pictures.get(1772449200L).getHeight());
        ViewPager pager = detail.findViewById(R.id.history_detail_view_pager);
        // The first page's image has a drawable only once its picture has been set.
        app.waitUntil("the first page's picture", 5000, () -> ((ImageView) pager.getChildAt(0)
                .findViewById(R.id.history_detail_image)).getDrawable() != null);
        assertEquals("10.20", text(detail, R.id.history_detail_area_text));
        assertEquals(detail.getString(R.string.home_mode_area), text(detail, R.id.history_detail_clean_mode_text));

        // Deleting the first record leaves the second, which names its map and plan.
        detail.findViewById(R.id.history_detail_delete_image).performClick();
        confirm();
        // The pager's adapter shrinks as soon as the robot confirms the delete.
        app.waitUntil("one page left", 5000, () -> pager.getAdapter().getCount() == 1);
        // The dots row under the pager keeps one dot per page.
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.history_detail_point_layout)).getChildCount());
        assertEquals("Flat", text(detail, R.id.history_detail_clean_map_text));
        assertEquals("Every room", text(detail, R.id.history_detail_clean_plan_text));
        // The power text is the mode string followed by the twice string.
        assertEquals(detail.getString(R.string.home_mode_normal) + detail.getString(R.string.history_clean_twice),
                text(detail, R.id.history_detail_power_text));
        // The last one deleted, the detail closes and the list, asked again, keeps the older month.
        detail.findViewById(R.id.history_detail_delete_image).performClick();
        // With no record left, the detail closes itself.
        confirm();
        app.waitUntil("the detail to close", 5000, detail::isFinishing);
        app.back(detail, records);
        // The list gets the detail's result and asks for its records again. Area 16 is what
        // remains once that day's records are gone.
        result(records, detail);
        app.waitUntil("the list without that day", 5000, () -> text(records, R.id.history_area_text).equals("16"));
    }

    @Test
    public void aFinishedCleanLeavesARecordThatTheMemoryMapHomesMenuShows() throws Exception {
        // Anna's memory-map robot with one small room: its clean ends after a minute.
        app.changeData(data -> data.getAsJsonArray("robots").get(0).getAsJsonObject().getAsJsonObject("map")
                .add("rooms", JsonParser.parseString("[{\"id\": 10, \"name\": \"Hall\", \"rect\": [0, 0, 1.2, 1.2]}]")));
        // Logs in with the other test account, whose robot at index 0 has just been given the
        // single room.
        ActivityDeviceList devices = app.logIn("13800000001", "anna1234");
        app.waitUntil("the robot in the list", 10000, () -> AppDriver.visibleTexts(devices).contains("Living room"));
        devices.findViewById(R.id.devicelist_btn_in_or_howto_connect).performClick();
        ActivityHomeNew2 home = app.follow(ActivityHomeNew2.class, 10000);
        // A clickable clean layout shows that the robot's status has arrived.
        app.waitUntil("the robot's status", 10000, () -> home.findViewById(R.id.home_clean_layout).isClickable());
        home.findViewById(R.id.home_clean_layout).performClick();
        // An area of 0.8 on the home is taken as the clean having ended.
        app.waitUntil("the way home", 10000, () -> text(home, R.id.home_area_num_text).equals("0.8"));

        ActivityHomeNewMenu menu = open(app, home, R.id.title_menu, ActivityHomeNewMenu.class);
        ActivityHistory records = open(app, menu, R.id.ll_item_history, ActivityHistory.class);
        ListView list = records.findViewById(R.id.history_list_view);
        app.waitUntil("the record", 5000, () -> list.getChildCount() > 0);
        // The current time is taken after the clean, so the month and day match the new record.
        long now = System.currentTimeMillis() / 1000;
        List<String> texts = AppDriver.visibleTexts(records);
        // The new record fills the last four visible texts: month, day, 1min and 0.8m².
        assertEquals(Arrays.asList(format("yyyy-MM", now), format("MM-dd", now), "1min", "0.8m\u00b2"),
                texts.subList(texts.size() - 4, texts.size()));
    }
}
