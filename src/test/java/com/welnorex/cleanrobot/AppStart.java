/*
 * Single Robolectric test that starts the app at the splash through AppDriver and follows it to
 * the guide screen. It then lets 20 steps (one second of looper time) pass, prints the screen's
 * class and visible texts, and saves a 480 by 800 PNG of its window. Native graphics mode lets
 * drawing into the Bitmap produce real pixels.
 */
package com.welnorex.cleanrobot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welnorex.cleanrobot.ui.welcome.ActivityGuide;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start of the program (README): Robolectric as the host runs ActivitySplash with the real
 * RobotApplication and the bridge stand-in until the screen after the splash shows, prints its
 * name and visible texts and writes its screenshot to target/start-screen.png.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        // The driver is not a rule here, so reset and close are called by hand.
        app.reset();
        app.startSplash();
        Activity next = app.follow(ActivityGuide.class, 15000);
        for (int i = 0; i < 20; i++) app.step();
        System.out.println("Screen: " + next.getClass().getName());
        for (String text : AppDriver.visibleTexts(next)) System.out.println("  " + text);
        View root = next.getWindow().getDecorView();
        // Exact measure specs fix the window at the bitmap's size before it is laid out and drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // A relative path: target under the working directory, which must already exist.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
        app.close();
    }
}
