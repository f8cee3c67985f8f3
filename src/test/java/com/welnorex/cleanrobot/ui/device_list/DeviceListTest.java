/*
 * Robolectric tests that drive the device list as a user would, against the cloud data the
 * AppDriver rule serves. Each test logs in through `app`, reads the pager, the buttons and the
 * "deviceList" cache file, and clicks the enter, delete and dialog buttons. Started screens are
 * read from the application's queue of started intents, so the queue is emptied before the click
 * under test. Tests that change the cloud data after a login go through `cloud`, which ends the
 * session first. Message types such as 2012, 2014 and 3015 are watched through BridgeService's
 * message callback or their visible effects.
 */
package com.welnorex.cleanrobot.ui.device_list;

import static com.welnorex.cleanrobot.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonObject;
import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.Device;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.OtherPhone;
import com.welnorex.cleanrobot.ui.home.ActivityHomeNew2;
import com.welnorex.cleanrobot.ui.home2.ActivityHome2;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The device list, its update prompt, entering and deleting a device, the first-run tip. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /**
     * Account used by most tests with the password "anna1234"; its one robot has devid 501 and the
     * title "Living room".
     */
    private static final String ANNA = "13800000001";

    /**
     * A fresh AppDriver per test; it serves the cloud data, logs in, opens activities and waits or
     * steps the looper.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /** The cloud with its data file changed; logged out, so that the next logIn starts at login. */
    private void cloud(Consumer<JsonObject> change) throws Exception {
        // Order matters: the app is closed, the saved login under "user_info" is cleared so the
        // next logIn has to go through the login screen, and the driver is reset before the data
        // is changed, so the changed data is what the next session reads.
        app.close();
        SharedPreferenceUtil.clearShareCache(RuntimeEnvironment.getApplication(), "user_info");
        app.reset();
        app.changeData(change);
    }

    private static void release(JsonObject data, String version, int force) {
        // Only the first entry of "appReleases" is changed; its version against the app's own
        // decides whether a prompt shows, and force decides whether it can be cancelled.
        JsonObject r = data.getAsJsonArray("appReleases").get(0).getAsJsonObject();
        r.addProperty("version", version);
        r.addProperty("force", force);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Device> cached(ActivityDeviceList list) {
        // Reads the list the activity serialized under "deviceList"; it is null until the 2012
        // reply has been handled, which the waits below rely on.
        return (ArrayList<Device>) SerializUtil.derializObject(list, "deviceList");
    }

    private Intent nextStarted() {
        // Pops the oldest intent started in the application since the last call, or null once none
        // is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void drainStarted() {
        // Empty body on purpose: each call removes one intent, so after the loop the next
        // nextStarted returns the screen started by the click that follows.
        while (nextStarted() != null) {
            // screens started before the step under test
        }
    }

    /** The cloud's devices (2012) fill the pager and the cache file; a new list shows the cache. */
    @Test
    public void listShowsTheAccountsDevicesAndCachesThem() {
        // With the third argument 1, logIn hands back the list holding one robot, so the title and
        // the cache can be read without a wait.
        ActivityDeviceList list = app.logIn(ANNA, "anna1234", 1);
        assertEquals("Living room", text(list, R.id.devicelist_tv_title));
        assertEquals(list.getString(R.string.go_to_home), text(list, R.id.devicelist_btn_in_or_howto_connect));
        assertEquals(501, cached(list).get(0).getDevid());

        // The shared devices list is cleared so that devid 501 found in it afterwards must have
        // been put back by the new activity.
        BridgeService.devices.clear();
        ActivityDeviceList again = app.open(ActivityDeviceList.class,
                new Intent(list, ActivityDeviceList.class).putExtra("isGetList", true));
        assertEquals("Living room", text(again, R.id.devicelist_tv_title));
        assertEquals(501, BridgeService.devices.get(0).getDevid());
    }

    /** An account with no device: the empty 2012 reply keeps the no-device view. */
    @Test
    public void emptyListShowsNoDeviceView() {
        ActivityDeviceList list = app.logIn("13800000003", "cleo1234");
        // The cache file being written marks the 2012 reply as handled; step then runs the UI work
        // it posted before the views are read.
        app.waitUntil("the 2012 reply", 10000, () -> cached(list) != null);
        app.step();
        assertEquals(list.getString(R.string.add_device), text(list, R.id.devicelist_btn_in_or_howto_connect));
        assertEquals(list.getString(R.string.device_none), text(list, R.id.devicelist_tv_title_2));
        assertEquals(View.VISIBLE, list.findViewById(R.id.devicelist_tv_title_2).getVisibility());
        // With no device there is nothing to delete, so the delete icon is hidden while keeping
        // its place in the layout.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.devicelist_img_delete).getVisibility());
        assertTrue(BridgeService.devices.isEmpty());
    }

    /** The first-run tip stays over an empty list until dismissed, then stays dismissed. */
    @Test
    public void firstRunTipIsDismissedAndRemembered() {
        ActivityDeviceList list = app.logIn("13800000003", "cleo1234");
        app.waitUntil("the 2012 reply", 10000, () -> cached(list) != null);
        app.step();
        View tip = list.findViewById(R.id.title_tv_know_connect);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // While the tip is up, the main button and the help icon are disabled, so the tip has to
        // be dismissed before the list can be used.
        assertFalse(list.findViewById(R.id.devicelist_btn_in_or_howto_connect).isEnabled());
        assertFalse(list.findViewById(R.id.devicelist_img_wenhao).isEnabled());

        tip.performClick();
        assertEquals(View.INVISIBLE, tip.getVisibility());
        assertTrue(list.findViewById(R.id.devicelist_btn_in_or_howto_connect).isEnabled());
        // A second list activity on the same phone shows whether the dismissal was kept; the tip
        // must stay invisible even after the empty 2012 reply.
        ActivityDeviceList again = app.open(ActivityDeviceList.class, new Intent(list, ActivityDeviceList.class));
        app.waitUntil("the 2012 reply", 10000, () -> again.findViewById(R.id.devicelist_tv_title_2).getVisibility() == View.VISIBLE);
        app.step();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.title_tv_know_connect).getVisibility());
    }

    /** The cloud has a newer app (not forced): a prompt with cancel; OK opens the store page. */
    @Test
    public void newerAppIsOffered() throws Exception {
        // Version "1.1.0" is newer than the app's, and force 0 makes the prompt optional.
        cloud(data -> release(data, "1.1.0", 0));
        ActivityDeviceList list = app.logIn(ANNA, "anna1234", 1);
        // The wait asks for a dialog with a message view that is showing, so an earlier dialog
        // without that layout is not taken for the prompt.
        app.waitUntil("the update prompt", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_message) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.has_new_version), text(prompt.getWindow().getDecorView(), R.id.dialog_text_message));
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.dialog_negative_button).getVisibility());
        // The release's force value is kept under "cleanRobot"/"is_force"; the -1 default passed
        // here is never what a stored 0 reads as.
        assertEquals(0, SharedPreferenceUtil.getFromCache(list, "cleanRobot", "is_force", -1));

        // Screens started during login are dropped so the intent read after OK is the store page.
        drainStarted();
        prompt.findViewById(R.id.dialog_positive_button).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link must end with the app's own package name, so the page opened is this
        // app's.
        assertTrue(store.getDataString().endsWith("pkgname=" + list.getPackageName()));
    }

    /** Forced release: the prompt cannot be cancelled; the same version as the app: no prompt. */
    @Test
    public void forcedReleaseHasNoCancelAndTheSameVersionNoPrompt() throws Exception {
        // Version "1.0.1" with force 1: the prompt comes up with its negative button gone and
        // cannot be cancelled.
        cloud(data -> release(data, "1.0.1", 1));
        app.logIn(ANNA, "anna1234", 1);
        app.waitUntil("the update prompt", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_message) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(View.GONE, prompt.findViewById(R.id.dialog_negative_button).getVisibility());
        assertFalse(shadowOf(prompt).isCancelable());

        cloud(data -> release(data, "1.0.0", 1));
        // The latest-dialog record is cleared so the forced prompt from the first session cannot
        // satisfy the check below.
        ShadowDialog.reset();
        ActivityDeviceList list = app.logIn(ANNA, "anna1234", 1);
        // Twenty steps give the 2012 reply and any release check time to run, since no prompt
        // appearing cannot be waited for.
        for (int i = 0; i < 20; i++) app.step();
        Dialog last = ShadowDialog.getLatestDialog();
        // The check passes when no dialog exists, the latest one is closed, or it is the privacy
        // dialog, whose message layout is visible; only an update prompt fails it.
        assertTrue(last == null || !last.isShowing() || last.findViewById(R.id.dialog_privacy_message_layout).getVisibility() == View.VISIBLE);
        // With the same version no force value is stored, so the -1 default comes back.
        assertEquals(-1, SharedPreferenceUtil.getFromCache(list, "cleanRobot", "is_force", -1));
    }

    /** Entering a memory-map robot fills AppCache, selects it (3015) and opens ActivityHomeNew2. */
    @Test
    public void enteringADeviceOpensItsHome() {
        ActivityDeviceList list = app.logIn(ANNA, "anna1234", 1);
        List<Integer> replies = new ArrayList<>();
        // A callback that only records message types replaces the list's, so the 3015 reply to
        // selecting the robot can be seen.
        BridgeService.setMessageCallbackInterface((type, flags, data, bytes, length) -> replies.add(type));
        drainStarted();
        list.findViewById(R.id.devicelist_btn_in_or_howto_connect).performClick();
        // Robot 501 in the default data runs firmware "3.2.1", so the memory-map home
        // ActivityHomeNew2 is opened and the list finishes.
        assertEquals(ActivityHomeNew2.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(list.isFinishing());
        assertEquals(501, AppCache.did);
        assertEquals("RV00000501", AppCache.devsn);
        assertEquals("3.2.1", AppCache.version);
        app.waitUntil("the robot selected (3015)", 5000, () -> replies.contains(3015));
    }

    /**
     * After a session the cloud ended, the app knows no device; entering another one than this
     * phone cached clears that one's cache and remembers the new one.
     */
    @Test
    public void enteringAnotherDeviceAfterTheSessionEndedForgetsTheOldOnesCache() {
        ActivityDeviceList ben = app.logIn("13800000002", "ben12345", 1);
        drainStarted();
        ben.findViewById(R.id.devicelist_btn_in_or_howto_connect).performClick();
        // Entering Ben's robot makes this phone remember devid 502 under
        // "appConfigue"/"cacheDevId".
        assertEquals(502, SharedPreferenceUtil.getFromCache(ben, "appConfigue", "cacheDevId", -1));
        // A robot setting stored here has to be gone once a different robot replaces 502 as the
        // cached one.
        SharedPreferenceUtil.saveToCache(ben, "cleanRobot", "quietStart", 60); // Ben's robot's settings

        // Resetting Ben's password from another phone ends his session in the cloud, so the
        // restarted app's list sends it back to login.
        OtherPhone.askResetCode("13800000002", 5);
        OtherPhone.resetPassword("13800000002", app.codeSentTo("13800000002"), "ben-new-1");
        app.startSplash();
        app.follow(ActivityDeviceList.class, 15000);
        // The splash shows the list first; only then does the ended session lead to the login
        // screen.
        ActivityWelcome login = app.follow(ActivityWelcome.class, 5000);
        AppDriver.submitLogin(login, ANNA, "anna1234");
        ActivityDeviceList anna = app.follow(ActivityDeviceList.class, 10000);
        app.waitUntil("Anna's robot from 2012", 10000, () -> "Living room".equals(text(anna, R.id.devicelist_tv_title)));
        drainStarted();
        anna.findViewById(R.id.devicelist_btn_in_or_howto_connect).performClick();
        assertEquals(501, SharedPreferenceUtil.getFromCache(anna, "appConfigue", "cacheDevId", -1));
        // Entering 501 after 502 cleared 502's settings, so quietStart reads the -1 default.
        assertEquals(-1, SharedPreferenceUtil.getFromCache(anna, "cleanRobot", "quietStart", -1));
    }

    /** Type 4 opens ActivityHome2; firmware without memory map opens ActivityHomeNew2 too. */
    @Test
    public void homeFollowsTypeAndFirmware() throws Exception {
        ActivityDeviceList ben = app.logIn("13800000002", "ben12345", 1);
        drainStarted();
        // Ben's robot has type 4, which opens ActivityHome2 whatever its firmware.
        ben.findViewById(R.id.devicelist_btn_in_or_howto_connect).performClick();
        assertEquals(ActivityHome2.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(4, AppCache.deviceType);

        // Firmware "3.1.5" on Anna's robot has no memory map, and the test shows it still opens
        // ActivityHomeNew2.
        cloud(data -> data.getAsJsonArray("devices").get(0).getAsJsonObject().addProperty("version", "3.1.5"));
        ActivityDeviceList anna = app.logIn(ANNA, "anna1234", 1);
        // Ben's list, cached on this phone, shows until the cloud's 2012 answers for Anna.
        app.waitUntil("Anna's robot from 2012", 10000, () -> "Living room".equals(text(anna, R.id.devicelist_tv_title)));
        drainStarted();
        anna.findViewById(R.id.devicelist_btn_in_or_howto_connect).performClick();
        assertEquals(ActivityHomeNew2.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("3.1.5", AppCache.version);
    }

    /** A robot whose firmware the cloud does not know yet opens ActivityHomeNew2 as well. */
    @Test
    public void aRobotWithoutAKnownFirmwareOpensItsHome() throws Exception {
        // Called before any login in this test, so the data is changed directly rather than
        // through cloud().
        app.changeData(data -> data.getAsJsonArray("devices").get(0).getAsJsonObject().remove("version"));
        ActivityDeviceList list = app.logIn(ANNA, "anna1234", 1);
        drainStarted();
        list.findViewById(R.id.devicelist_btn_in_or_howto_connect).performClick();
        assertEquals(ActivityHomeNew2.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(501, AppCache.did);
    }

    /** Deleting a device (2014) unbinds it in the cloud; the list and its cache file follow. */
    @Test
    public void deletingADeviceEmptiesListAndCache() {
        ActivityDeviceList list = app.logIn(ANNA, "anna1234", 1);
        // The delete icon acts on the robot the pager shows and asks with the "sure_delete" dialog
        // first.
        list.findViewById(R.id.devicelist_img_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.sure_delete), text(confirm.getWindow().getDecorView(), R.id.dialog_text_message));
        confirm.findViewById(R.id.dialog_positive_button).performClick();
        // The shared devices list is emptied only after the 2014 reply, so it marks the cloud's
        // answer; step then lets the view update.
        app.waitUntil("the device removed", 5000, () -> BridgeService.devices.isEmpty());
        app.step();
        assertTrue(cached(list).isEmpty());
        assertEquals(list.getString(R.string.add_device), text(list, R.id.devicelist_btn_in_or_howto_connect));
        // An adapter count of 0 shows the pager was rebuilt from the emptied list, not just
        // hidden.
        assertEquals(0, ((ViewPager) list.findViewById(R.id.devicelist_viewPager)).getAdapter().getCount());

        // The cloud has let it go: a new list from 2012 is empty.
        ActivityDeviceList again = app.open(ActivityDeviceList.class, new Intent(list, ActivityDeviceList.class));
        // A new list whose 2012 reply shows the no-device view proves the cloud unbound the robot
        // as well.
        app.waitUntil("the 2012 reply", 10000, () -> again.findViewById(R.id.devicelist_tv_title_2).getVisibility() == View.VISIBLE);
        assertTrue(BridgeService.devices.isEmpty());
    }

    /** Deleting one of two robots: the cache keeps the other, saved offline like every cached one. */
    @Test
    public void deletingOneOfTwoKeepsTheOtherCachedOffline() throws Exception {
        // Giving the fourth device in the data file the owner 1001 puts a second robot in Anna's
        // list, so logIn below waits for 2.
        app.changeData(data -> data.getAsJsonArray("devices").get(3).getAsJsonObject().addProperty("owner", 1001));
        ActivityDeviceList list = app.logIn(ANNA, "anna1234", 2);
        list.findViewById(R.id.devicelist_img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        app.waitUntil("one robot left", 5000, () -> BridgeService.devices.size() == 1);
        app.step();
        assertEquals(1, cached(list).size());
        // The robot left in the cache is stored with status 0, as every cached robot is.
        assertEquals(0, cached(list).get(0).getStatus());
    }

    /** 10014: the device is already gone from the cloud; the list, the pager and the cache empty. */
    @Test
    public void deviceNotInTheCloudEmptiesTheList() {
        ActivityDeviceList list = app.logIn(ANNA, "anna1234", 1);
        // Another phone of the account deletes the robot first.
        List<Integer> replies = new ArrayList<>();
        // The list's callback is swapped out so the 2014 reply to the other phone's delete goes to
        // this recorder and not to the list.
        BridgeService.setMessageCallbackInterface((type, flags, data, bytes, length) -> replies.add(type));
        // Unbinding 501 straight through NativeCaller stands for the other phone; the list still
        // shows the robot afterwards.
        NativeCaller.UserDeleteDevice(501);
        app.waitUntil("the other phone's delete", 5000, () -> replies.contains(2014));
        // The list gets its callback back, so it handles the 10014 reply to its own delete.
        BridgeService.setMessageCallbackInterface(list);

        list.findViewById(R.id.devicelist_img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        // The button switching to "add device" is the sign that the list handled 10014 and dropped
        // the robot.
        app.waitUntil("the no-device view", 5000,
                () -> list.getString(R.string.add_device).equals(text(list, R.id.devicelist_btn_in_or_howto_connect)));
        assertTrue(BridgeService.devices.isEmpty());
        assertTrue(cached(list).isEmpty());
        ViewPager pager = list.findViewById(R.id.devicelist_viewPager);
        // Measuring and laying out the pager makes it create its page views, so a child count of 0
        // shows no page is left, not only that none was laid out yet.
        pager.measure(1080, 800);
        pager.layout(0, 0, 1080, 800);
        assertEquals(0, pager.getChildCount());
    }
}
