/*
 * Walks from the home through the robot's settings into the consumables list. It waits for the
 * wear values and checks that a reply cut off mid-JSON leaves the rows as they were. It reads each
 * row's name, percentage and remaining-time text, then opens the first row's detail and resets it
 * through the confirm dialog. It checks that the detail and, after going back, the list show that
 * part as new, while the other rows keep their values.
 */
package com.welnorex.cleanrobot.ui.home2.consumables;

import static com.welnorex.cleanrobot.AppDriver.text;
import static com.welnorex.cleanrobot.ui.home2.Home2.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.BridgeHold;
import com.welnorex.cleanrobot.ui.home2.ActivityDeviceSetting;
import com.welnorex.cleanrobot.ui.home2.ActivityHome2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The robot's consumables: their wear and the reset of a replaced one. */
@RunWith(RobolectricTestRunner.class)
public class ConsumablesTest {
    @Rule
    public final AppDriver app = new AppDriver();

    private static String row(ListView rows, int position, int id) {
        View row = rows.getChildAt(position);
        // An empty string for a row not laid out yet lets waits poll before the list fills instead
        // of throwing.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theWearShowsAndAReplacedBrushStartsAgain() {
        ActivityHome2 home = enter(app);
        ActivityDeviceSetting settings = settings(app, home);
        settings.findViewById(R.id.setting_consumables_layout).performClick();
        ActivityConsumables list = app.follow(ActivityConsumables.class, 5000);
        ListView rows = list.findViewById(R.id.consumables_list_view);
        // 60% on row 0 shows that the robot's answer has been applied to the list.
        app.waitUntil("the robot's hours", 5000, () -> row(rows, 0, R.id.item_consumables_percentage_text).equals("60%"));
        // A reply that breaks off is read as nothing.
        BridgeHold.during(() -> {
            // Command id 3516 with its JSON cut off after "result":.
            BridgeService.onNativeMessage(3516, 0, "{\"cmdId\":3516,\"result\":", null, 0);
            return null;
        });
        // Still 60%: the broken reply changed nothing.
        assertEquals("60%", row(rows, 0, R.id.item_consumables_percentage_text));
        assertEquals(list.getString(R.string.consumables_main_brush), row(rows, 0, R.id.item_consumables_name_text));
        // The figures agree with the detail screen: 120 h worked plus 180 h left makes 300 h, and
        // 180/300 is the 60% shown.
        assertEquals(list.getString(R.string.consumables_remaining_time, 180), row(rows, 0, R.id.item_consumables_summery_text));
        assertEquals("25%", row(rows, 1, R.id.item_consumables_percentage_text));
        assertEquals("10%", row(rows, 2, R.id.item_consumables_percentage_text));
        assertEquals("0%", row(rows, 3, R.id.item_consumables_percentage_text));
        // A part with no wear left shows 0% and a remaining time of 0.
        assertEquals(list.getString(R.string.consumables_remaining_time, 0), row(rows, 3, R.id.item_consumables_summery_text));

        // Position 0 with id 0 opens the detail of the first part.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ActivityConsumablesDetail detail = app.follow(ActivityConsumablesDetail.class, 5000);
        assertEquals(list.getString(R.string.consumables_main_brush), text(detail, R.id.title_name));
        assertEquals("120h", text(detail, R.id.consumables_worked_text));
        assertEquals("60%", text(detail, R.id.consumables_remaining_text));
        detail.findViewById(R.id.consumables_reset_button).performClick();
        // Confirms the dialog that the reset button opened, since it is the latest one.
        confirm();
        // Worked hours return to 0 only after the robot answers, so the test waits instead of
        // asserting at once.
        app.waitUntil("the reset", 5000, () -> text(detail, R.id.consumables_worked_text).equals("0h"));
        assertEquals("100%", text(detail, R.id.consumables_remaining_text));

        app.back(detail, list);
        // Back in the list, only row 0 has to change. Row 1 must still show 25%.
        app.waitUntil("the new brush in the list", 5000, () -> row(rows, 0, R.id.item_consumables_percentage_text).equals("100%"));
        assertEquals("25%", row(rows, 1, R.id.item_consumables_percentage_text));
    }
}
