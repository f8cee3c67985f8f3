/*
 * Changes the robot's settings from the home screen's more and power dialogs, then checks each
 * change through the grid highlight, the cached prefs or the next screen started. The constants
 * are positions in the mode grid passed to more. highlighted opens the more dialog afresh and
 * dismisses it on every call, so it can sit inside waitUntil and read the adapter's current
 * ModeInfo on each poll.
 */
package com.welnorex.cleanrobot.ui.home;

import static com.welnorex.cleanrobot.AppDriver.text;
import static com.welnorex.cleanrobot.ui.home.Home.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.ModeInfo;
import com.welnorex.cleanrobot.ui.home2.ActivityDeviceSetting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The robot's settings on the home: suction, quiet hours, twice clean, locate, firmware, voice. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {
    /**
     * Positions in dialog_clean_mode_grid_view; the other tests use 0 for manual and 1 to 3 for
     * the modes.
     */
    private static final int QUIET = 4;
    private static final int TWICE = 5;
    private static final int LOCATE = 6;
    private static final int UPDATE = 7;

    @Rule
    public final AppDriver app = new AppDriver();

    /** Whether a more-grid entry is highlighted, as the grid shows it when opened. */
    private static boolean highlighted(ActivityHomeNew2 home, int position) {
        // Reads isEnable from the adapter's item rather than the drawn view, then dismisses the
        // dialog so the next call starts with none open.
        home.findViewById(R.id.home_more_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.dialog_clean_mode_grid_view);
        boolean on = ((ModeInfo) grid.getAdapter().getItem(position)).isEnable();
        dialog.dismiss();
        return on;
    }

    @Test
    public void theRobotsSettingsChangeFromTheHome() {
        ActivityHomeNew2 home = enter(app, "13800000001", "anna1234", "Living room");
        // Both prefs must be cached before the toggles below, whose before-and-after checks rely
        // on them.
        app.waitUntil("the settings cache", 5000, () -> pref(home, "newVersion") == 1 && pref(home, "wuraoEnable") == 0);

        // The robot answers where it is; the grid stays open.
        Dialog more = more(home, R.id.dialog_clean_mode_grid_view, LOCATE);
        // home.rsp holds the latest reply; the locate has finished when it carries cmd id 3040 and
        // result 0.
        app.waitUntil("the robot's answer", 5000, () -> home.rsp.getCmdId() == 3040 && home.rsp.getResult() == 0);
        assertTrue(more.isShowing());
        // The grid is still open after locate, so it is dismissed here before the power dialog.
        more.dismiss();

        // Suction power from its dialog; the label follows the robot's status.
        home.findViewById(R.id.home_power_mode_layout).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_power_mode_grid_view)).performItemClick(null, 2, 2);
        // The position-2 click picks the third power entry; the label changes only once the
        // robot's status reports it, hence the wait.
        app.waitUntil("max suction", 5000, () -> text(home, R.id.home_power_mode_text).equals(home.getString(R.string.powerful)));

        // Twice clean on after a confirm, off at once when no twice run goes on.
        assertFalse(highlighted(home, TWICE));
        // Turning twice clean on asks first, and the highlight appears only after the confirm
        // takes effect.
        more(home, R.id.dialog_clean_mode_grid_view, TWICE);
        assertEquals(home.getString(R.string.dialog_clean_twice), dialogText());
        confirm();
        app.waitUntil("twice clean on", 5000, () -> highlighted(home, TWICE));
        // The second pick turns it off with no dialog, which the wait on the highlight confirms.
        more(home, R.id.dialog_clean_mode_grid_view, TWICE);
        app.waitUntil("twice clean off", 5000, () -> !highlighted(home, TWICE));

        // Quiet hours on after a warning, off at once.
        more(home, R.id.dialog_clean_mode_grid_view, QUIET);
        assertEquals(home.getString(R.string.warn_device_wurao), dialogText());
        confirm();
        app.waitUntil("quiet hours on", 5000, () -> pref(home, "wuraoEnable") == 1);
        assertTrue(highlighted(home, QUIET));
        more(home, R.id.dialog_clean_mode_grid_view, QUIET);
        app.waitUntil("quiet hours off", 5000, () -> pref(home, "wuraoEnable") == 0);
        assertFalse(highlighted(home, QUIET));

        // Voice prompts off from the switch in the more dialog.
        home.findViewById(R.id.home_more_layout).performClick();
        // The switch and its label are looked up in the same latest dialog, which is the more
        // dialog just opened.
        ImageView voice = ShadowDialog.getLatestDialog().findViewById(R.id.home_voice_switch_layout);
        assertEquals(home.getString(R.string.home_voice_prompt),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.home_dialog_more_voice_text)).getText().toString());
        voice.performClick();
        app.waitUntil("voice off", 5000,
                () -> shadowOf(voice.getDrawable()).getCreatedFromResId() == R.drawable.icon_switch_disable);
        assertEquals(0, pref(home, "voiceMode"));
        ShadowDialog.getLatestDialog().dismiss();

        // A newer firmware: the prompt leads to the device settings, which start the upgrade.
        more(home, R.id.dialog_clean_mode_grid_view, UPDATE);
        // The upgrade prompt appears only after the robot answers, so both its showing state and
        // its text are polled.
        app.waitUntil("the upgrade prompt", 5000,
                () -> ShadowDialog.getLatestDialog().isShowing() && dialogText().equals(home.getString(R.string.has_new_dev_version)));
        // Unlike the app-update prompt, this one keeps its cancel button.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_btn_cancel).getVisibility());
        confirm();
        ActivityDeviceSetting settings = app.follow(ActivityDeviceSetting.class, 5000);
        // The extras tell the device settings screen to update, with forceUpgrade 0; the -1
        // default makes a missing extra fail the check.
        assertTrue(settings.getIntent().getBooleanExtra("update", false));
        assertEquals(0, settings.getIntent().getIntExtra("forceUpgrade", -1));
        // The settings screen opens its own upgrade tip dialog, which is now the latest one.
        assertEquals(settings.getString(R.string.setting_upgrade_tip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_message)).getText().toString());
    }
}
