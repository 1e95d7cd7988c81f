/*
 * Tests the home tab, which shows the first menu page the Application prepared; firstMenuPage runs
 * before each test so that such a page exists. The page view is moved into the tab's layout. Its
 * NextTv bridge starts players, switches MainActivity to search and opens the share popup. Pull to
 * refresh reloads the current page, and back walks the history before asking for a second press to
 * exit.
 */
package com.oblarel.hmcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HmHomeActivityTest {

    @BeforeClass
    public static void api() throws Exception {
        TestSupport.server();
    }

    @Before
    public void appStart() throws Exception {
        TestSupport.firstMenuPage();
    }


    @Test
    public void showsFirstMenuPageAnswersTheBridgeAndRefreshReloads() throws Exception {
        // MainActivity is set up first, so the search call has MainActivity's tab bar to switch to
        // radio_button4.
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        HmHomeActivity home = Robolectric.setupActivity(HmHomeActivity.class);
        View page = Constants.mViews.get(0);
        // The shared menu view itself is moved into ll_hm, not a copy of it.
        assertSame(home.findViewById(R.id.ll_hm), page.getParent());
        WebView web = (WebView) page.findViewById(R.id.hsmwebview);
        ShadowWebView shadow = shadowOf(web);
        String url = Constants.mUrls.get(0);
        assertEquals(url, shadow.getLastLoadedUrl());

        HmHomeActivity.JavaScriptNextTv bridge = (HmHomeActivity.JavaScriptNextTv) shadow.getJavascriptInterface("NextTv");
        bridge.onVideoClick("http://video.example/v1");
        Intent video = TestSupport.startedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://video.example/v1", video.getStringExtra("URL"));

        bridge.onSearchClick();
        TestSupport.waitFor(() -> main.mainTab.getCheckedRadioButtonId() == R.id.radio_button4);

        bridge.onSocialShare();
        TestSupport.waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup instanceof SharePopupWindow && popup.isShowing();
        });

        // playerReady opens VideoPlayerActivity on the URL of the current page, not of the video.
        // It also loads that URL into the shared video-player WebView, Constants.mVPView.
        bridge.playerReady("http://kaltura.example/", "1", "2", "0_entry", 640, 360, "ks");
        Intent player = TestSupport.startedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(url, player.getStringExtra("URL"));
        assertEquals(url, shadowOf((WebView) Constants.mVPView.findViewById(R.id.vpwebview)).getLastLoadedUrl());

        // pull to refresh reloads the page the user is on; its end stops the spinner
        shadow.pushEntryToHistory("http://video.example/p2");
        // pushEntryToHistory makes p2 the current page, so the refresh is expected to load p2
        // rather than the menu URL.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.findViewById(R.id.hsmswipe_container);
        // SwipeRefreshLayout has no getter for its listener, so the next line reads it by
        // reflection from mListener.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertEquals("http://video.example/p2", shadow.getLastLoadedUrl());
        // Finishing the load stops the spinner and sends the hide-header script.
        shadow.getWebViewClient().onPageFinished(web, "http://video.example/p2");
        assertFalse(swipe.isRefreshing());
        assertEquals("javascript: asian_hide_header_menu()", shadow.getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInHistoryThenAsksAgainToExit() {
        HmHomeActivity home = Robolectric.setupActivity(HmHomeActivity.class);
        WebView web = (WebView) Constants.mViews.get(0).findViewById(R.id.hsmwebview);
        String url = Constants.mUrls.get(0);
        shadowOf(web).pushEntryToHistory("http://video.example/p2");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // With history, back returns to the menu URL and shows no toast; at the root, it shows the
        // press-again toast and leaves the activity open. onKeyDown returns true both times, so
        // the key is consumed.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(url, web.getUrl());
        assertNull(ShadowToast.getTextOfLatestToast());

        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(home.getString(R.string.again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }
}
