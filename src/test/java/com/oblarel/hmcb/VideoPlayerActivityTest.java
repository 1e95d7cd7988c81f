package com.oblarel.hmcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.kaltura.playersdk.KPPlayerConfig;
import com.kaltura.playersdk.PlayerViewController;
import com.kaltura.playersdk.events.KPlayerState;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchActivityTest.LoadLog.class)
public class VideoPlayerActivityTest {
    /**
     * Passed as the "URL" extra, expected back as the WebView's last loaded url, and reused for
     * the page-finished call.
     */
    private static final String PAGE = "http://video.example/video/1";
    private VideoPlayerActivity activity;
    private WebView web;

    @BeforeClass
    public static void api() throws Exception {
        // TestSupport keeps one static server, so each test class after the first gets the same
        // running instance.
        TestSupport.server();
    }

    @Before
    public void openVideoPage() throws Exception {
        // The activity is only built once Constants.mVPView is non-null; the wait runs the main
        // looper and fails after 15 seconds.
        TestSupport.waitFor(() -> Constants.mVPView != null);
        // With this, Robolectric's Settings.canDrawOverlays returns true for the activity's
        // overlay windows.
        ShadowSettings.setCanDrawOverlays(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("URL", PAGE);
        // setup() runs the activity through create, start and resume, so its WebView has already
        // loaded PAGE.
        activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        web = (WebView) activity.findViewById(R.id.vpwebview);
    }

    /** The page's player hands its config over; the floating player's window. */
    private ViewGroup playerReady(String entryId) throws Exception {
        ((VideoPlayerActivity.JavaScriptNextTv) shadowOf(web).getJavascriptInterface("NextTv"))
                .playerReady("http://vcloud.example", "23451947", "121", entryId, 640, 360, "ks-1");
        // The shadow's getViews lists every window added through addView, which is where both the
        // page's back button and the floating player appear.
        final ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        // The player window may be added by posted work, so this polls while TestSupport.waitFor
        // idles the main looper.
        TestSupport.waitFor(() -> floatView(wm) != null);
        return floatView(wm);
    }

    /** The page's own back button window, which the floating player's button replaces. */
    private static boolean overlayBackShown(ShadowWindowManagerImpl wm) {
        for (View v : wm.getViews()) {
            // Only a window whose root view is itself an ImageView counts; the floating player's
            // window is a ViewGroup and is skipped.
            if (v instanceof ImageView) {
                return true;
            }
        }
        return false;
    }

    private static ViewGroup floatView(ShadowWindowManagerImpl wm) {
        for (View v : wm.getViews()) {
            // findViewById also matches the root itself, so the player's window is found whether
            // floatplayer is its root or nested inside it.
            if (v.findViewById(R.id.floatplayer) != null) {
                return (ViewGroup) v;
            }
        }
        return null;
    }

    @Test
    public void pageLoadPostsViewRecordFetchesWatermarkAndPlayerReadyFloatsPlayer() throws Exception {
        final String base = TestSupport.server().getBaseUrl();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertFalse(SearchActivityTest.LoadLog.debugging);
        final String uuid = Constants.getDeviceUUID(activity) + "-" + Constants.getAppVersion(activity);
        // Called by hand, as a real load would end, to trigger the view record and the page's
        // back-button window.
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        final ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        assertTrue(overlayBackShown(wm));
        TestSupport.waitFor(() -> {
            for (String line : TestSupport.server().getLog()) {
                if (line.startsWith("api-data " + uuid + " ") && line.contains("\"action\":\"view\"")
                        && line.contains("\"page\":\"video-post\"") && line.contains("\"latitude\"")) {
                    return true;
                }
            }
            return false;
        });
        TestSupport.waitFor(() -> (base + "images/watermark.png").equals(SharedPrefHelper.getString(activity, "watermark-url")));

        ViewGroup floating = playerReady("0_suw098mq");
        // Once the floating player is shown, the page's own back-button window has been taken
        // away.
        assertFalse(overlayBackShown(wm));
        KPPlayerConfig config = ((PlayerViewController) floating.findViewById(R.id.floatplayer)).getConfig();
        assertEquals("https://vcloud.example", config.getServerURL());
        assertEquals("23451947", config.getUiConfId());
        assertEquals("121", config.getPartnerId());
        assertEquals("0_suw098mq", config.getEntryId());
        assertEquals("ks-1", config.getKS());
        final ImageView watermark = (ImageView) floating.findViewById(R.id.watermark);
        // Volley's image loader hands its replies on in batches, 100 ms after the first
        TestSupport.waitFor(() -> {
            // Each poll moves the looper's clock on 100 ms, so the image loader's batched delivery
            // comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return watermark.getDrawable() != null;
        });
    }

    @Test
    public void adsShowInTheirWindowOnlyInLandscapeAndTapOpensAd() throws Exception {
        ViewGroup floating = playerReady("0_e0a7hxpm");
        PlayerViewController player = (PlayerViewController) floating.findViewById(R.id.floatplayer);
        player.sendNotification("doSeek", "10");
        // At 10 seconds in portrait, no ad view with id 1 is in the floating window.
        assertNull(floating.findViewById(1));

        RuntimeEnvironment.setQualifiers("+land");
        // setQualifiers alone does not reach the activity, so the configuration change is handed
        // to it by hand.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        player.sendNotification("doSeek", "25");
        assertNull(floating.findViewById(1));
        // In landscape at 25 seconds, view 1 is absent and view 2 is shown; going back to 10
        // seconds removes view 2, and view 1 is then the one clicked below.
        assertNotNull(floating.findViewById(2));
        player.sendNotification("doSeek", "10");
        assertNull(floating.findViewById(2));

        // Tapping the ad pauses the player; the ad image opens its url in an ACTION_VIEW intent,
        // and tapping the background removes the image and resumes playing.
        floating.findViewById(1).performClick();
        assertEquals(KPlayerState.PAUSED, player.getState());
        floating.findViewById(R.id.adimage).performClick();
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("http://ads.example/ad1", ad.getDataString());
        floating.findViewById(R.id.adbackground).performClick();
        assertNull(floating.findViewById(R.id.adimage));
        assertEquals(KPlayerState.PLAYING, player.getState());
    }

    @Test
    public void pageFullScreenVideoShowsInContainerAndBackHidesIt() {
        // A one-element array, so the anonymous callback can record that it was called.
        final boolean[] hidden = {false};
        View video = new View(activity);
        shadowOf(web).getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.vpcustomViewContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(video, container.getChildAt(0));
        assertEquals(View.GONE, web.getVisibility());

        // Back is consumed while a custom view is shown: it calls the callback, empties the
        // container and makes the WebView visible again.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(hidden[0]);
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
