/*
 * Checks that the side menu opens the right screens, that the help list shows its questions and
 * answers, and that the manual pad drives the robot. started clicks a view and returns the class
 * of the next intent the shadow application recorded, which assumes each click starts exactly one
 * activity. press feeds a raw touch straight to a view's onTouchEvent. follow and back from
 * AppDriver move between the activities under test.
 */
package com.welnorex.cleanrobot.ui.home;

import static com.welnorex.cleanrobot.AppDriver.text;
import static com.welnorex.cleanrobot.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.home.help.ActivityProblem;
import com.welnorex.cleanrobot.ui.home.plan.ActivityPlan;
import com.welnorex.cleanrobot.ui.home.setting.ActivityDeviceManualControl;
import com.welnorex.cleanrobot.ui.home2.ActivityDeviceSetting;
import com.welnorex.cleanrobot.ui.home2.history.ActivityHistory;
import com.welnorex.cleanrobot.views.ControlView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The side menu, help, manual drive. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Each call pops the next started intent, so successive calls read intents in click order. If
     * a click starts nothing, next is null and getComponent throws.
     */
    private static String started(Activity from, int item) {
        from.findViewById(item).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    /**
     * Down time and event time are both now and metaState is 0; the event skips touch dispatch and
     * goes straight to the view.
     */
    private static void press(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void theSideMenuOpensEachScreenAndHelpAnswers() {
        ActivityHomeNew2 home = enter(app, "13800000001", "anna1234", "Living room");

        // The menu names the robot and opens schedules, records, settings and help.
        home.findViewById(R.id.title_menu).performClick();
        ActivityHomeNewMenu menu = app.follow(ActivityHomeNewMenu.class, 5000);
        // The menu header shows the robot name passed to enter, and the plan line is empty.
        assertEquals("Living room", text(menu, R.id.menu_nichen));
        assertEquals("", text(menu, R.id.home_menu_tv_show_plan));
        // Each entry must start its own screen; the three clicks are checked in order against the
        // intent queue.
        assertEquals(ActivityPlan.class.getName(), started(menu, R.id.ll_item_plan));
        assertEquals(ActivityHistory.class.getName(), started(menu, R.id.ll_item_history));
        assertEquals(ActivityDeviceSetting.class.getName(), started(menu, R.id.ll_item_setting));

        // Four questions, each opening its answer.
        menu.findViewById(R.id.ll_item_howto_use).performClick();
        ActivityProblem help = app.follow(ActivityProblem.class, 5000);
        ExpandableListView list = help.findViewById(R.id.help_expend_listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(4, adapter.getGroupCount());
        int[] questions = {R.string.help_problem_title_1, R.string.help_problem_title_2, R.string.help_problem_title_3,
                R.string.help_problem_title_4};
        // Each group view is built through the adapter with no view to reuse and compared with its
        // question string, in order.
        for (int i = 0; i < 4; i++) {
            TextView question = (TextView) adapter.getGroupView(i, false, null, list);
            assertEquals(help.getString(questions[i]), question.getText().toString());
        }
        // expandGroup returns true because group 1 was collapsed; its single child holds the
        // second answer.
        assertTrue(list.expandGroup(1));
        assertEquals(1, adapter.getChildrenCount(1));
        TextView answer = (TextView) adapter.getChildView(1, 0, true, null, list);
        assertEquals(help.getString(R.string.help_problem_content_2), answer.getText().toString());
        help.findViewById(R.id.ll_back).performClick();
        assertTrue(help.isFinishing());

        // The menu's image view closes the menu itself.
        menu.findViewById(R.id.home_rl_img_menu).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theRobotIsDrivenByHand() {
        ActivityHomeNew2 home = enter(app, "13800000001", "anna1234", "Living room");

        // "Manual" in the more grid opens the pad; holding forward drives the robot off the dock.
        more(home, R.id.dialog_clean_mode_grid_view, 0);
        ActivityDeviceManualControl manual = app.follow(ActivityDeviceManualControl.class, 5000);
        ControlView pad = manual.findViewById(R.id.control_view);
        // The screen draws the pad before a finger reaches it (the host draws nothing by itself).
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
        // The touch lands at the pad's horizontal centre and 20% down from its top; for example, a
        // 300 by 300 pad gets (150, 60).
        float x = pad.getWidth() / 2f;
        press(pad, MotionEvent.ACTION_DOWN, x, pad.getHeight() * 0.2f);
        // manual.rsp holds the screen's latest reply; the wait needs cmd id 3500 with workMode 2
        // and chargeStatus 0 in its info.
        app.waitUntil("the robot driven by hand", 5000,
                () -> manual.rsp != null && manual.rsp.getCmdId() == 3500 && manual.rsp.getInfo().get("workMode").getAsInt() == 2
                        && manual.rsp.getInfo().get("chargeStatus").getAsInt() == 0);
        // Lifting the finger at the same point ends the press.
        press(pad, MotionEvent.ACTION_UP, x, pad.getHeight() * 0.2f);

        // Back on the home, the robot has left manual drive and stands off its dock.
        manual.findViewById(R.id.control_iv_back).performClick();
        assertTrue(manual.isFinishing());
        // back returns control to the home after the manual screen has finished.
        app.back(manual, home);
        app.waitUntil("the robot off the dock", 5000, () -> !shown(home, R.id.home_rl_warn));
        assertEquals(home.getString(R.string.clean_auto), text(home, R.id.home_status_text));
        // Off the dock the dock button is back at full alpha and the battery animation is hidden.
        assertEquals(1f, home.findViewById(R.id.home_charge_image).getAlpha(), 0);
        assertFalse(shown(home, R.id.home_gif_battery));
    }
}
