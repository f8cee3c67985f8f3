package com.welnorex.cleanrobot.ui.home2;

import static com.welnorex.cleanrobot.AppDriver.text;
import static com.welnorex.cleanrobot.ui.home2.Home2.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.views.ControlView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T4 driving the robot by hand from the type-4 home. */
@RunWith(RobolectricTestRunner.class)
public class ManualControlTest {
    @Rule
    public final AppDriver app = new AppDriver();

    private ActivityManualControl manual(ActivityHome2 home) {
        home.findViewById(R.id.home2_manual).performClick();
        ActivityManualControl manual = app.follow(ActivityManualControl.class, 5000);
        ControlView pad = manual.findViewById(R.id.control_view);
        // The screen draws the pad before a finger reaches it (the host draws nothing by itself).
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
        return manual;
    }

    /** A finger on the pad's forward sector, down or up. */
    private static void forward(ControlView pad, int action) {
        long t = SystemClock.uptimeMillis();
        pad.onTouchEvent(MotionEvent.obtain(t, t, action, pad.getWidth() / 2f, pad.getHeight() * 0.2f, 0));
    }

    @Test
    public void theRobotIsDrivenAndStoppedAndBackIsIgnoredWhileItMoves() throws Exception {
        app.changeData(data -> {
            JsonArray robots = data.getAsJsonArray("robots");
            for (int i = 0; i < robots.size(); i++) {
                JsonObject robot = robots.get(i).getAsJsonObject();
                if (robot.get("devid").getAsInt() == 502) robot.addProperty("battery", 100);
            }
        });
        ActivityHome2 home = enter(app);
        ActivityManualControl manual = manual(home);
        assertEquals(manual.getString(R.string.manual), text(manual, R.id.title_name));
        ControlView pad = manual.findViewById(R.id.control_view);
        forward(pad, MotionEvent.ACTION_DOWN);
        app.waitUntil("the robot driven by hand", 5000,
                () -> manual.rsp != null && manual.rsp.getCmdId() == 3500 && manual.rsp.getInfo().get("workMode").getAsInt() == 2
                        && manual.rsp.getInfo().get("chargeStatus").getAsInt() == 0);
        manual.findViewById(R.id.ll_back).performClick();
        assertFalse(manual.isFinishing());
        forward(pad, MotionEvent.ACTION_UP);
        manual.findViewById(R.id.ll_back).performClick();
        app.waitUntil("the robot stopped", 5000, manual::isFinishing);

        app.back(manual, home);
        app.waitUntil("the robot standing off its dock", 5000,
                () -> text(home, R.id.home2_status_text).equals(home.getString(R.string.home2_mode_idle)));
    }

    @Test
    public void aStatusOtherThanManualClosesTheScreen() {
        // The robot charges on its dock and tells so while nobody drives it.
        ActivityHome2 home = enter(app);
        ActivityManualControl manual = manual(home);
        app.waitUntil("the robot's status", 5000, manual::isFinishing);
        assertTrue(manual.rsp.getCmdId() == 3500 && manual.rsp.getInfo().get("workMode").getAsInt() == 0);
    }
}
