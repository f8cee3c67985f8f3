/*
 * Drives the manual-control screen of the type-4 home by sending MotionEvents straight to its
 * ControlView pad. It then checks the robot's pose on the home map through robotPose, which gives
 * x, y and a third value that changes when the robot turns. The tests check four things: a held
 * direction blocks the back button; release followed by back closes the screen only after a
 * readable reply with workMode 0; leaving the screen while a direction is held still stops the
 * robot; a reply cut off mid-JSON leaves the screen open.
 */
package com.welnorex.cleanrobot.ui.home2;

import static com.welnorex.cleanrobot.AppDriver.robotPose;
import static com.welnorex.cleanrobot.AppDriver.text;
import static com.welnorex.cleanrobot.ui.home2.Home2.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.BridgeHold;
import com.welnorex.cleanrobot.views.ControlView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Driving the robot by hand from the type-4 home. */
@RunWith(RobolectricTestRunner.class)
public class ManualControlTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Taps the manual entry on the home and follows the screen it starts. The pad is drawn once
     * before it is returned.
     */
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
        // x is at the middle and y at a fifth of the height. For example, a 400×400 pad gets (200,
        // 80), well above its centre.
        press(pad, action, pad.getWidth() / 2f, pad.getHeight() * 0.2f);
    }

    private static void press(ControlView pad, int action, float x, float y) {
        // The down time and the event time are the same uptime, and metaState is 0. The event
        // skips view dispatch and reaches onTouchEvent directly.
        long t = SystemClock.uptimeMillis();
        pad.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static float[] robot(ActivityHome2 home) {
        // Null until the robot has been placed on the home map.
        return robotPose(mapView(home, R.id.home2_map));
    }

    @Test
    public void theChargingRobotIsDrivenOffItsDockAndStoppedAndBackIsIgnoredWhileItMoves() throws Exception {
        // The robot charges on its dock, low enough to tell its battery for a while.
        app.changeData(data -> {
            JsonArray robots = data.getAsJsonArray("robots");
            for (int i = 0; i < robots.size(); i++) {
                JsonObject robot = robots.get(i).getAsJsonObject();
                // Only robot 502 gets battery 20. The others keep their values.
                if (robot.get("devid").getAsInt() == 502) robot.addProperty("battery", 20);
            }
        });
        ActivityHome2 home = enter(app);
        float[][] docked = new float[1][];
        // The one-element array lets the lambda keep the first non-null pose for the later
        // comparison.
        app.waitUntil("the robot on the map", 5000, () -> (docked[0] = robot(home)) != null);
        ActivityManualControl manual = manual(home);
        assertEquals(manual.getString(R.string.manual), text(manual, R.id.title_name));
        // The wait uses real time, not the looper clock, so the robot's periodic status keeps
        // arriving. The screen must survive three seconds of it.
        long end = System.currentTimeMillis() + 3000;
        app.waitUntil("three seconds of the robot's pushes", 5000, () -> System.currentTimeMillis() > end);
        assertFalse(manual.isFinishing());

        ControlView pad = manual.findViewById(R.id.control_view);
        forward(pad, MotionEvent.ACTION_DOWN);
        // One step lets the down reach the robot, so the back tap comes while a drive is under
        // way.
        app.step();
        manual.findViewById(R.id.ll_back).performClick();
        // Back is ignored while a direction is held.
        assertFalse(manual.isFinishing());
        forward(pad, MotionEvent.ACTION_UP);
        // After the up, back is accepted, but the screen does not close until the reply comes.
        manual.findViewById(R.id.ll_back).performClick();
        // The stop's reply closes the screen; the status after it reaches the screen before it stops.
        app.waitUntil("the robot stopped", 5000, () -> manual.isFinishing() && manual.rsp.getCmdId() == 3500
                && manual.rsp.getInfo().get("workMode").getAsInt() == 0);

        app.back(manual, home);
        // Status idle, not charging, shows that the robot has left its dock.
        app.waitUntil("the robot standing off its dock", 5000,
                () -> text(home, R.id.home2_status_text).equals(home.getString(R.string.home2_mode_idle)));
        app.waitUntil("the robot where it was driven", 5000,
                () -> robot(home)[0] != docked[0][0] || robot(home)[1] != docked[0][1]);
    }

    /** Lets the given real time pass while the app runs. */
    private void pass(int ms) {
        long end = System.currentTimeMillis() + ms;
        // The timeout is 2 seconds longer than ms, so the wait fails only if the app blocks. For
        // example, pass(1500) allows up to 3500 ms.
        app.waitUntil(ms + " ms", ms + 2000, () -> System.currentTimeMillis() > end);
    }

    @Test
    public void aDirectionHeldAsTheScreenIsLeftStopsTheRobot() {
        ActivityHome2 home = enter(app);
        app.waitUntil("the robot on the map", 5000, () -> robot(home) != null);
        ActivityManualControl manual = manual(home);
        // At once, before the robot's first status reaches the screen.
        forward((ControlView) manual.findViewById(R.id.control_view), MotionEvent.ACTION_DOWN);
        // The screen is left with no up event, so the direction is still held.
        app.back(manual, home);
        pass(1500);
        // The first pose is read after 1.5 seconds for the stop to take effect.
        float[] stopped = robot(home);
        pass(2000);
        // Zero tolerance: a further 2 seconds must leave every value of the pose exactly as it
        // was.
        assertArrayEquals(stopped, robot(home), 0);
    }

    @Test
    public void aPressRightOfTheCentreTurnsTheRobotAndAPressTheScreenTakesOverEndsTheDrive() {
        ActivityHome2 home = enter(app);
        float[][] docked = new float[1][];
        app.waitUntil("the robot on the map", 5000, () -> (docked[0] = robot(home)) != null);
        ActivityManualControl manual = manual(home);
        ControlView pad = manual.findViewById(R.id.control_view);

        // Level with the pad's centre, right of it; the screen then takes the gesture over (a cancel, no up).
        float y = pad.getHeight() / 2;
        // Level with the centre, at 0.8 of the width. For example, a 400-wide pad gets x 320, to
        // the right of its centre at 200.
        press(pad, MotionEvent.ACTION_DOWN, pad.getWidth() * 0.8f, y);
        app.step();
        // A cancel ends the gesture in place of an up. The drive must stop the same way.
        press(pad, MotionEvent.ACTION_CANCEL, pad.getWidth() * 0.8f, y);
        assertFalse(manual.isFinishing());
        manual.findViewById(R.id.ll_back).performClick();
        app.waitUntil("the robot stopped", 5000, manual::isFinishing);

        app.back(manual, home);
        // Only the third value has to change. x and y must equal the docked values exactly, which
        // means a turn on the spot.
        app.waitUntil("the robot turned", 5000, () -> robot(home)[2] != docked[0][2]);
        assertEquals(docked[0][0], robot(home)[0], 0);
        assertEquals(docked[0][1], robot(home)[1], 0);
    }

    @Test
    public void aMessageThatCannotBeReadLeavesTheScreenOpen() {
        ActivityManualControl manual = manual(enter(app));
        ControlView pad = manual.findViewById(R.id.control_view);
        forward(pad, MotionEvent.ACTION_DOWN);
        forward(pad, MotionEvent.ACTION_UP);
        // The screen must first have a readable reply with result 0, so the broken message arrives
        // after a good one.
        app.waitUntil("the robot's answer", 5000, () -> manual.rsp != null && manual.rsp.getResult() == 0);
        // A stop's reply that breaks off is no stop.
        BridgeHold.during(() -> {
            // The JSON ends right after "result":, so it cannot be parsed.
            BridgeService.onNativeMessage(3010, 0, "{\"cmdId\":3010,\"result\":", null, 0);
            return null;
        });
        assertFalse(manual.isFinishing());
    }
}
