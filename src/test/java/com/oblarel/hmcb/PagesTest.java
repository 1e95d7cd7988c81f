/*
 * Checks the web-page tabs. News, Me and Trending each load their URL into mewebview and expose a
 * NextTv JavaScript bridge. Calls made on that bridge, as the page would make them, must start the
 * login, share, video and player screens or switch the main tab to search. A last test shows
 * full-screen video through the WebChromeClient and hides it again with back.
 */
package com.oblarel.hmcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @BeforeClass
    public static void api() throws Exception {
        TestSupport.server();
    }

    /**
     * Takes the intent of the activity most recently started and fails unless it targets the given
     * class; the intent is returned so callers can check its extras.
     */
    private static Intent started(Class<?> target) throws Exception {
        Intent next = TestSupport.startedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The bound admits MeActivity and its subclasses, which is how News and Trending pass through
     * the same mewebview and JavaScriptNextTv checks.
     */
    private static WebView page(Class<? extends MeActivity> tab, String url) {
        WebView web = (WebView) Robolectric.setupActivity(tab).findViewById(R.id.mewebview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("NextTv") instanceof MeActivity.JavaScriptNextTv);
        return web;
    }

    @Test
    public void newsMeAndVipPagesLoadTheirUrlsWithTheBridge() throws Exception {
        // Constants.NEW_PAGE is waited on until it is set, because it is the News tab's expected
        // URL.
        TestSupport.waitFor(() -> Constants.NEW_PAGE != null);
        page(NewsActivity.class, Constants.NEW_PAGE);
        page(MeActivity.class, "http://video.example/mobile-app/pages/user-profile.html");
        page(TrendingActivity.class, "http://video.example/mobile-app/pages/trending.html");
    }

    @Test
    public void pageBridgeOpensLoginShareVideoSearchAndPlayer() throws Exception {
        // The main activity is set up first so the bridge's search call has a main tab to switch;
        // the switch is then confirmed by waiting on the checked radio button.
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        String url = "http://video.example/mobile-app/pages/user-profile.html";
        WebView web = page(MeActivity.class, url);
        MeActivity.JavaScriptNextTv bridge = (MeActivity.JavaScriptNextTv) shadowOf(web).getJavascriptInterface("NextTv");

        bridge.onLoginClick();
        started(LoginActivity.class);

        bridge.onSocialShare();
        Intent share = started(SocialShareActivity.class);
        // The share screen receives the WebView's title and the page URL as its "Title" and "URL"
        // extras.
        assertEquals(web.getTitle(), share.getStringExtra("Title"));
        assertEquals(url, share.getStringExtra("URL"));

        bridge.onVideoClick("http://video.example/v1");
        assertEquals("http://video.example/v1", started(VideoPlayerActivity.class).getStringExtra("URL"));

        bridge.onSearchClick();
        TestSupport.waitFor(() -> main.mainTab.getCheckedRadioButtonId() == R.id.radio_button4);

        // playerReady opens the video player with the bridge page's own URL rather than one built
        // from the entry, and that URL is also loaded into the WebView of Constants.mVPView.
        bridge.playerReady("http://kaltura.example/", "1", "2", "0_entry", 640, 360, "ks");
        assertEquals(url, started(VideoPlayerActivity.class).getStringExtra("URL"));
        assertEquals(url, shadowOf((WebView) Constants.mVPView.findViewById(R.id.vpwebview)).getLastLoadedUrl());
    }

    @Test
    public void fullScreenVideoShowsInItsContainerAndBackHidesIt() {
        MeActivity me = Robolectric.setupActivity(MeActivity.class);
        WebView web = (WebView) me.findViewById(R.id.mewebview);
        FrameLayout box = (FrameLayout) me.findViewById(R.id.mecustomViewContainer);
        View video = new View(me);
        final boolean[] hidden = {false};

        // The hide callback only records that it ran; the back key below must invoke it.
        shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertSame(box, video.getParent());
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // Back while a custom view is showing undoes everything the show did: the video is
        // detached, the container hidden and the WebView shown again.
        me.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
