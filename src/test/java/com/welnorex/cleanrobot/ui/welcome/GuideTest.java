/*
 * Checks that the splash screen leads to ActivityGuide once and then straight to ActivityWelcome
 * on the next start within the same test. The first pass through the guide must therefore be
 * remembered between the two startSplash calls.
 */
package com.welnorex.cleanrobot.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.welnorex.cleanrobot.AppDriver;
import com.welnorex.cleanrobot.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first start of a version shows the three-page guide before the login; later starts do not. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void firstStartShowsTheGuideThenTheLoginAndLaterStartsGoStraightToTheLogin() {
        app.startSplash();
        ActivityGuide guide = app.follow(ActivityGuide.class, 15000);
        ViewPager pages = guide.findViewById(R.id.viewpager_guide);
        assertEquals(3, pages.getAdapter().getCount());
        // Index 2 is the last of the three pages, where the start button is tapped.
        pages.setCurrentItem(2);
        app.step();
        guide.findViewById(R.id.guide_btn_start_use).performClick();
        app.follow(ActivityWelcome.class, 5000);
        assertTrue(guide.isFinishing());

        app.startSplash();
        // The second start is checked by the class of the next started intent, without following
        // the screen.
        assertEquals(ActivityWelcome.class.getName(), app.nextStarted(15000).getComponent().getClassName());
    }
}
