/*
 * Tests WelcomeScreen's splash pages under Robolectric, using one-second ticks of the main
 * looper's clock to drive the screen's timed countdown. SplashScreenHelp.isSingleSplash picks
 * between the one-page and two-page flows, and each test sets it first because it is static and
 * outlives a test. Page views are found through the support fragment manager by fragment class.
 * Every flow ends with MainActivity started and the screen finishing, and two tests also check
 * that a destroyed screen leaves no pending tick behind.
 */
package com.oblarel.hmcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.oblarel.hmcb.welcomeScreenFragments.Tab1Fragment;
import com.oblarel.hmcb.welcomeScreenFragments.Tab2Fragment;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

    @BeforeClass
    public static void api() throws Exception {
        TestSupport.server();
    }

    private static void tick() {
        // Moves the paused main looper's clock one second on, running every task that falls due in
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View page(WelcomeScreen screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // Fails the test when no fragment of that class has been attached yet.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void assertOpensMainActivity(WelcomeScreen screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing is true only after finish() was called, so the screen also closed itself.
        assertTrue(screen.isFinishing());
    }

    /** Once the screen is gone, no pending tick of either page may run (it would start MainActivity again, or crash). */
    private static void assertNoLaterTicks(ActivityController<WelcomeScreen> controller) {
        // After destroy, ten seconds covers every count used here, so any leftover timer task
        // would run and start an activity.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void singleSplashShowsSavedImageCountsDown321AndOpensMainActivity() {
        SplashScreenHelp.isSingleSplash = true;
        SplashScreenHelp.SPLASH1 = "http://127.0.0.1/images/test-splash1.png";
        // A 7×5 bitmap is saved under SPLASH1's url; the width check below proves that the saved
        // image became the page background.
        SplashScreenHelp.saveBitmap(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888),
                SplashScreenHelp.SPLASH1, org.robolectric.RuntimeEnvironment.getApplication());

        ActivityController<WelcomeScreen> controller = Robolectric.buildActivity(WelcomeScreen.class).setup();
        WelcomeScreen screen = controller.get();
        View tab1 = page(screen, Tab1Fragment.class);
        assertEquals(7, ((BitmapDrawable) tab1.getBackground()).getBitmap().getWidth());
        Button label = (Button) tab1.findViewById(R.id.huameiskipbutton);
        // Before the first tick, the count label is hidden.
        assertEquals(View.INVISIBLE, label.getVisibility());

        // The first tick only shows the label; each of the next three shows one count, so
        // MainActivity opens on the fifth tick.
        tick();
        for (String count : new String[] {"3", "2", "1"}) {
            tick();
            assertEquals(View.VISIBLE, label.getVisibility());
            // Each label is the count followed by a fixed text suffix.
            assertEquals(count + "跳过广告", label.getText().toString());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
        tick();
        assertOpensMainActivity(screen);
        assertNoLaterTicks(controller);
    }

    @Test
    public void doubleSplashFirstTickShowsSecondPageWhichCountsDown4321() {
        SplashScreenHelp.isSingleSplash = false;
        WelcomeScreen screen = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // Tab2's fragment already exists before any tick, so its label can be held from the start.
        Button label = (Button) page(screen, Tab2Fragment.class).findViewById(R.id.skipbutton);

        tick();
        // The pager is still on the first page after one tick and moves to the second on the next,
        // so with four counts MainActivity opens on the seventh tick.
        assertEquals(0, pager.getCurrentItem());
        tick();
        assertEquals(1, pager.getCurrentItem());
        for (String count : new String[] {"4", "3", "2", "1"}) {
            tick();
            assertEquals(count + "跳过广告", label.getText().toString());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
        tick();
        assertOpensMainActivity(screen);
    }

    @Test
    public void nextPagesThenLeavesAndSkipLeavesAtOnce() {
        SplashScreenHelp.isSingleSplash = false;
        ActivityController<WelcomeScreen> controller = Robolectric.buildActivity(WelcomeScreen.class).setup();
        WelcomeScreen screen = controller.get();
        // No tick has run before these clicks, so each change comes from a click and not from a
        // timer.
        page(screen, Tab1Fragment.class).findViewById(R.id.next).performClick();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        // On the last page, "next" leaves for MainActivity instead of paging further.
        page(screen, Tab2Fragment.class).findViewById(R.id.next).performClick();
        assertOpensMainActivity(screen);
        assertNoLaterTicks(controller);

        SplashScreenHelp.isSingleSplash = true;
        controller = Robolectric.buildActivity(WelcomeScreen.class).setup();
        // In the one-page flow, skip leaves at once without waiting for the countdown.
        page(controller.get(), Tab1Fragment.class).findViewById(R.id.skip).performClick();
        assertOpensMainActivity(controller.get());
        assertNoLaterTicks(controller);
    }
}
