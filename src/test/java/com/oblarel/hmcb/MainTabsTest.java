/*
 * Checks that the main activity stores itself in Constants.mMainActiviy and builds a five-tab host
 * that starts on "iHome". Each tab's tag must launch its own page activity, and checking that
 * tab's radio button in mainTab must make the tag current.
 */
package com.oblarel.hmcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @BeforeClass
    public static void api() throws Exception {
        TestSupport.server();
    }

    @Test
    public void fiveTabsHoldTheirActivitiesAndEachRadioButtonSwitchesToItsTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertSame(main, Constants.mMainActiviy);
        TabHost tabs = main.getTabHost();
        assertEquals("iHome", tabs.getCurrentTabTag());

        // The three arrays are parallel: index i pairs a tag with the page class it must launch
        // and the radio button that selects it.
        String[] tags = {"iHome", "iNews", "iMe", "iTrending", "iSearch"};
        Class<?>[] pages = {HmHomeActivity.class, NewsActivity.class, MeActivity.class,
                TrendingActivity.class, SearchActivity.class};
        int[] buttons = {R.id.radio_button0, R.id.radio_button1, R.id.radio_button2,
                R.id.radio_button3, R.id.radio_button4};
        // from the last to the first, so that every check moves away from the current tab
        for (int i = tags.length - 1; i >= 0; i--) {
            // Reads the page class from the tab spec's content intent, so it is checked without
            // first switching to that tab.
            assertEquals(pages[i].getName(), shadowOf(shadowOf(tabs).getSpecByTag(tags[i]))
                    .getContentAsIntent().getComponent().getClassName());
            main.mainTab.check(buttons[i]);
            assertEquals(tags[i], tabs.getCurrentTabTag());
        }
    }
}
