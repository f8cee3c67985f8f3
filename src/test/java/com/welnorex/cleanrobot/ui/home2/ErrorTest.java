/*
 * Checks how the type-4 home handles a robot fault. The test edits the JSON data that AppDriver
 * serves so that robot 502 reports fault type 1 with code 525, then enters the home and expects
 * the fault banner to show that code. Tapping the banner opens ActivityError, whose title and two
 * texts must be the strings for code 525. Its OK button must close the screen once the robot
 * answers. Back on the home, the banner must be gone and the status must be charging again.
 */
package com.welnorex.cleanrobot.ui.home2;

import static com.welnorex.cleanrobot.AppDriver.text;
import static com.welnorex.cleanrobot.ui.home2.Home2.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fault page: a robot whose water tank ran dry is refilled from it. */
@RunWith(RobolectricTestRunner.class)
public class ErrorTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void theFaultIsExplainedAndTheRefilledTankEndsIt() throws Exception {
        // The edit is made before enter() runs, so the home never sees robot 502 without the
        // fault. Robots with any other devid stay as they were.
        app.changeData(data -> {
            JsonArray robots = data.getAsJsonArray("robots");
            for (int i = 0; i < robots.size(); i++) {
                JsonObject robot = robots.get(i).getAsJsonObject();
                if (robot.get("devid").getAsInt() == 502) {
                    robot.addProperty("faultType", 1);
                    robot.addProperty("faultCode", 525);
                }
            }
        });
        ActivityHome2 home = enter(app);
        app.waitUntil("the fault", 5000, () -> home.findViewById(R.id.home2_fault_text).getVisibility() == View.VISIBLE);
        // The expected text is built from the same format string with 525, so only the code and
        // the template are compared, not any fixed wording.
        assertEquals(home.getString(R.string.home2_fault, 525), text(home, R.id.home2_fault_text));

        home.findViewById(R.id.home2_fault_text).performClick();
        // follow() waits up to 5 seconds for the started ActivityError. It fails if the banner tap
        // starts no screen.
        ActivityError error = app.follow(ActivityError.class, 5000);
        assertEquals(error.getString(R.string.fault_title), text(error, R.id.title_name));
        assertEquals(error.getString(R.string.fault_title_525), text(error, R.id.error_title_text));
        assertEquals(error.getString(R.string.fault_detailed_525), text(error, R.id.error_detailed_text));
        error.findViewById(R.id.error_ok_button).performClick();
        // The test waits for isFinishing instead of asserting at once, because the screen closes
        // only after the robot's reply arrives, not on the tap itself.
        app.waitUntil("the robot's answer", 5000, error::isFinishing);

        // The home must be made current again before its views update. Only then can the fault
        // banner reach GONE.
        app.back(error, home);
        app.waitUntil("the fault gone", 5000, () -> home.findViewById(R.id.home2_fault_text).getVisibility() == View.GONE);
        assertTrue(text(home, R.id.home2_status_text).equals(home.getString(R.string.home2_mode_charging)));
    }
}
