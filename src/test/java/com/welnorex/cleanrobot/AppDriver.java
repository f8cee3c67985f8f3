/*
 * JUnit rule that runs the app under Robolectric through its screens as a user would. reset()
 * restores StandIn, AppCache, the device list and the welcome flag before each test. open() builds
 * each activity inside BridgeHold.during and keeps its controller. waitUntil() and step() advance
 * the main looper by 50 ms and sleep 10 ms of real time so the app's threads can run. toLogin()
 * and logIn() take the started intents with nextStarted() or follow() and open the next screen
 * from them. returnTo(), back() and close() share the list of opened controllers, and close()
 * destroys them all at the end.
 */
package com.welnorex.cleanrobot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldabex.glview.GlobalView;
import com.welnorex.cleanrobot.nativecaller.BridgeHold;
import com.welnorex.cleanrobot.nativecaller.StandInReset;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.ui.welcome.ActivityGuide;
import com.welnorex.cleanrobot.ui.welcome.ActivitySplash;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;
import com.welnorex.cleanrobot.utils.AppCache;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs the app the way the host does: starts ActivitySplash, lets the main looper, the app's own
 * threads and the bridge stand-in's replies run, and opens each screen the app starts.
 */
public final class AppDriver extends ExternalResource {
    /**
     * Looper time advanced per step; each step also sleeps a fifth of this in real time.
     */
    private static final long STEP_MS = 50;
    /**
     * Controllers of every screen open() built, in order; screens are looked up here by identity.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Each test starts as after a new install of the app, and ends with its screens closed. */
    @Override
    protected void before() throws Exception {
        reset();
    }

    @Override
    protected void after() {
        close();
    }

    /** A fresh stand-in, app cache and device list, as after a new install of the app. */
    public void reset() throws Exception {
        // Clears the static device list and the welcome flag along with StandIn and the cache,
        // because static fields keep their values from one test to the next.
        StandInReset.reset();
        AppCache.init();
        BridgeService.devices.clear();
        ActivityWelcome.FLAG_SURE = false;
    }

    /**
     * The stand-in starts again from a copy of its data file changed as given (a release published,
     * a robot's firmware, ...), as the cloud would publish it; close() goes back to the data file.
     */
    public void changeData(Consumer<JsonObject> change) throws Exception {
        // Reads the base data file relative to the working directory, lets the caller edit the
        // parsed JSON, and writes it to a temp file deleted at JVM exit. The standin.data property
        // names that file before StandIn is reset.
        JsonObject data = JsonParser.parseString(new String(
                Files.readAllBytes(Paths.get("stubs/standin-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        File file = File.createTempFile("standin-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("standin.data", file.getPath());
        StandInReset.reset();
    }

    public ActivitySplash startSplash() {
        return open(ActivitySplash.class, new Intent(RuntimeEnvironment.getApplication(), ActivitySplash.class));
    }

    /**
     * Opens a screen. A screen starts in a few milliseconds, the network answers in more: what the
     * screen asks for while it starts is answered once it has started, as on a phone.
     */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible while
        // BridgeHold.during holds the bridge thread. Requests made during setup are therefore
        // answered only after the screen is up.
        ActivityController<T> controller = BridgeHold.during(() -> Robolectric.buildActivity(type, intent).setup());
        opened.add(controller);
        return controller.get();
    }

    /** From the splash to the login screen, through the first-run guide when the app shows it. */
    public ActivityWelcome toLogin() {
        startSplash();
        // The class of the splash's next screen decides whether the guide is walked through before
        // the login screen.
        Intent next = nextStarted(15000);
        if (next.getComponent().getClassName().equals(ActivityGuide.class.getName())) {
            ActivityGuide guide = open(ActivityGuide.class, next);
            ((ViewPager) guide.findViewById(R.id.viewpager_guide)).setCurrentItem(2);
            // The pager is moved to index 2 before the start button is tapped; one step runs what
            // the page change posted.
            step();
            guide.findViewById(R.id.guide_btn_start_use).performClick();
            next = nextStarted(5000);
        }
        return open(ActivityWelcome.class, next);
    }

    /**
     * The user's way in on a new install: splash, the guide, the privacy dialog agreed to, then a
     * password login on the login screen (agreement ticked); returns the device list the app opens.
     */
    public ActivityDeviceList logIn(String account, String password) {
        ActivityWelcome welcome = toLogin();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The dialog is tapped through only when it is the latest one and still showing, so the
        // login goes on whether or not the app showed it.
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.dialog_positive_button).performClick();
        }
        submitLogin(welcome, account, password);
        // follow() drops any other started intents until it finds the one for the device list.
        return follow(ActivityDeviceList.class, 10000);
    }

    /** Logs in and waits until the device list shows the cloud's devices (2012). */
    public ActivityDeviceList logIn(String account, String password, int devices) {
        ActivityDeviceList list = logIn(account, password);
        ViewPager pager = list.findViewById(R.id.devicelist_viewPager);
        // Waits until the pager has an adapter and its count equals the expected number exactly;
        // any other count keeps waiting until the timeout.
        waitUntil("the pager from 2012", 10000,
                () -> pager.getAdapter() != null && pager.getAdapter().getCount() == devices);
        return list;
    }

    /** Types the account and password on the login screen, ticks the agreement and taps login. */
    public static void submitLogin(ActivityWelcome welcome, String account, String password) {
        type(welcome, R.id.frag_psw_edt_account, account);
        type(welcome, R.id.frag_psw_edt_psw, password);
        CheckBox agree = welcome.findViewById(R.id.frag_psw_cb_protocol);
        // performClick toggles a CheckBox, so the box is tapped only when it is unchecked.
        if (!agree.isChecked()) agree.performClick();
        welcome.findViewById(R.id.frag_psw_btn_login).performClick();
    }

    /** The error tip the login pages show in a container ("" while none shows). */
    public static String tip(Activity screen, int container) {
        RelativeLayout tips = screen.findViewById(container);
        // Only the container's first child is read, and it must be a TextView.
        return tips.getChildCount() == 0 ? "" : ((TextView) tips.getChildAt(0)).getText().toString();
    }

    public void waitForTip(Activity screen, int container, int text) {
        // The tip is compared with the resolved string of the text resource, so the comparison
        // follows the device locale.
        waitUntil("tip " + screen.getString(text), 5000, () -> tip(screen, container).equals(screen.getString(text)));
    }

    /**
     * Lets time pass (main looper clock and real threads) until the condition holds. The timeout is
     * given for a quiet machine; a busy one (two cores running the whole suite) gets three times it.
     */
    public void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
        // Deadline in wall time: 5000 ms gives up after 15000 ms. The condition is checked before
        // each step, so a condition already true costs no step.
        long end = System.currentTimeMillis() + 3 * timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            step();
        }
    }

    public void step() {
        // Looper work posted within the next 50 ms runs at once on this thread; the short real
        // sleep then lets background threads make progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        try {
            Thread.sleep(STEP_MS / 5);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }

    /** The next screen the app starts. */
    public Intent nextStarted(long timeoutMs) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        waitUntil("a screen to be started", timeoutMs,
                () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
        return found[0];
    }

    /** The code the stand-in last "sent" by SMS or e-mail to this number or address (its log). */
    public String codeSentTo(String to) {
        String[] code = new String[1];
        waitUntil("a code sent to " + to, 5000, () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("stand-in")) {
                // Every poll scans the whole StandIn log and keeps the last matching line; the
                // code is taken as that message's final 6 characters.
                if (item.msg.contains(" to " + to + ": code ")) code[0] = item.msg.substring(item.msg.length() - 6);
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** Waits for the app to start the given screen and opens it with the app's intent. */
    public <T extends Activity> T follow(Class<T> type, long timeoutMs) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName() + " to be started", timeoutMs, () -> {
            Intent next;
            // Drains the started intents until the wanted one. Intents for other screens are
            // discarded, so a later nextStarted() will not see them.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        // Opens the screen with the app's own intent, so the extras the app set reach it.
        return open(type, found[0]);
    }

    /** The user comes back to a screen that an opened one covered: it pauses and resumes. */
    public void returnTo(Activity screen) {
        for (ActivityController<? extends Activity> controller : opened) {
            // Matched by identity; a screen that was not opened here is left alone, and the step
            // runs what the resume posted.
            if (controller.get() == screen) controller.pause().resume();
        }
        step();
    }

    /** The user goes back from the top screen: it ends, and the screen below it shows again. */
    public void back(Activity top, Activity below) {
        // The top screen gets the full teardown; the one below gets the stop, restart, start and
        // resume an activity receives when it is covered and then shown again.
        controller(top).pause().stop().destroy();
        controller(below).pause().stop().restart().start().resume();
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == activity) return controller;
        }
        throw new AssertionError(activity + " was not opened here");
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps a control that must be enabled. */
    public static void click(Activity screen, int id) {
        assertTrue(screen.findViewById(id).isEnabled());
        // performClick calls the listener even on a disabled View, so the enabled state is
        // asserted first.
        screen.findViewById(id).performClick();
    }

    /** A finger on a view: down at the first point, through the others, up at the last. */
    public static void stroke(View view, float[]... points) {
        // All events share one down time, and moves are 20 ms apart: three points give down at t,
        // moves at t+20 and t+40, and up at t+60. At least one point is needed.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i < points.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        }
        float[] last = points[points.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * points.length, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }

    /** A private field of the app's object, declared in its class or a superclass. */
    public static Object field(Object owner, String name) {
        // Walks from the runtime class up the hierarchy. The first class that declares the name
        // wins, so a subclass field hides a superclass field of the same name.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The robot's pose that a map shows (null before the first), read under the map's lock. */
    public static float[] robotPose(GlobalView view) {
        // Synchronizes on the view object and returns a clone, so the caller never holds the array
        // the view keeps updating.
        synchronized (view) {
            float[] pose = (float[]) field(view, "mRobotPose");
            return pose == null ? null : pose.clone();
        }
    }

    /** Every visible text of a screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE ends the walk for its whole subtree. Texts are collected
        // depth first, and empty ones are skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Ends every screen this driver opened (and with them the GL threads of map views). */
    public void close() {
        // The property is cleared first, so the next reset reads the base data file again.
        System.clearProperty("standin.data");
        for (ActivityController<? extends Activity> controller : opened) {
            try {
                // Every controller gets the full teardown. A RuntimeException from a screen the
                // app already finished is ignored, so the remaining screens still close.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
    }
}
