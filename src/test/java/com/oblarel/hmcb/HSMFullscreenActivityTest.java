/*
 * Tests the full-screen menu activity that a browsable http link opens. It covers the server-fed
 * title strip and menu pages, the bottom bar with its search and share popups, and the StyleHual
 * bridge that opens the player. LoadLog from SearchActivityTest is installed as a WebView shadow,
 * so each test can count the loads of each page.
 */
package com.oblarel.hmcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchActivityTest.LoadLog.class)
public class HSMFullscreenActivityTest {
    private HSMFullscreenActivity activity;
    private ViewGroup titles;

    @BeforeClass
    public static void api() throws Exception {
        TestSupport.server();
    }

    @Before
    public void openByLink() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://host/path"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the link through the package manager checks that the manifest sends browsable
        // http links to this activity, before the activity is built with that intent.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(HSMFullscreenActivity.class.getName(), info.activityInfo.name);
        link.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        activity = Robolectric.buildActivity(HSMFullscreenActivity.class, link).setup().get();
        final ViewGroup hsm = (ViewGroup) activity.findViewById(R.id.hsm_container);
        // The title strip is the first child of the first child of hsm_container; the four menu
        // titles arrive from the server after setup, so the test waits for them.
        TestSupport.waitFor(() -> ((ViewGroup) ((ViewGroup) hsm.getChildAt(0)).getChildAt(0)).getChildCount() == 4);
        titles = (ViewGroup) ((ViewGroup) hsm.getChildAt(0)).getChildAt(0);
    }

    private WebView page(int i) {
        // Reads the activity's own mViews list, not Constants.mViews.
        return (WebView) activity.mViews.get(i).findViewById(R.id.hsmwebview);
    }

    private List<String> loads(int i) {
        return ((SearchActivityTest.LoadLog) Shadow.extract(page(i))).urls;
    }

    /**
     * Returns the selected bottom-bar items in a fixed order, so a one-element list means exactly
     * one item is selected.
     */
    private List<Integer> selected() {
        List<Integer> ids = new ArrayList<Integer>();
        for (int id : new int[]{R.id.ll_home, R.id.ll_notify, R.id.ll_me, R.id.ll_share, R.id.ll_search}) {
            if (activity.findViewById(id).isSelected()) {
                ids.add(id);
            }
        }
        return ids;
    }

    @Test
    public void menuPagesFromServerLoadOnFirstVisitThenOnlyWhenUrlChanged() {
        assertEquals("首页", ((TextView) titles.getChildAt(0)).getText().toString());
        assertEquals("体育", ((TextView) titles.getChildAt(3)).getText().toString());
        assertEquals(Arrays.asList("http://video.example/"), loads(0));

        titles.getChildAt(1).performClick();
        assertEquals(Arrays.asList("http://video.example/news/"), loads(1));
        titles.getChildAt(0).performClick();
        assertEquals(1, loads(0).size());

        // After the page moves to /news/42, clicking its title loads the menu URL again, so the
        // log reads /news/, /news/42, /news/: three loads.
        page(1).loadUrl("http://video.example/news/42");
        titles.getChildAt(1).performClick();
        assertEquals("http://video.example/news/", shadowOf(page(1)).getLastLoadedUrl());
        assertEquals(3, loads(1).size());

        // the page's own client is reached through Jockey's
        shadowOf(page(1)).getWebViewClient().onPageFinished(page(1), "http://video.example/news/");
        // When a menu page finishes loading, the activity asks the page for its header menu items
        // through javascript.
        assertEquals("javascript: asian_header_menu_items_json()", shadowOf(page(1)).getLastLoadedUrl());
    }

    @Test
    public void bottomBarKeepsOneSelectedSearchPopupSearchesShareOpensPopup() {
        assertEquals(Arrays.asList(R.id.ll_home), selected());
        activity.findViewById(R.id.ll_notify).performClick();
        assertEquals(Arrays.asList(R.id.ll_notify), selected());
        activity.findViewById(R.id.ll_me).performClick();
        assertEquals(Arrays.asList(R.id.ll_me), selected());

        // Search stays selected while its popup is open. Running a search loads the encoded query
        // into the first page and moves the selection back to the item chosen before it, ll_me.
        activity.findViewById(R.id.ll_search).performClick();
        assertEquals(Arrays.asList(R.id.ll_search), selected());
        PopupWindow search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(search instanceof SearchPopupWindow);
        ((EditText) search.getContentView().findViewById(R.id.et_search)).setText("综艺 节目");
        search.getContentView().findViewById(R.id.bt_search).performClick();
        assertEquals("http://search.example/?s=" + Uri.encode("综艺 节目"), shadowOf(page(0)).getLastLoadedUrl());
        assertEquals(Arrays.asList(R.id.ll_me), selected());

        activity.findViewById(R.id.ll_share).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share instanceof SharePopupWindow && share.isShowing());
        assertEquals(Arrays.asList(R.id.ll_share), selected());
        // Dismissing the share popup likewise returns the selection to ll_me.
        share.dismiss();
        assertEquals(Arrays.asList(R.id.ll_me), selected());
    }

    @Test
    public void styleHualFullScreenOpensPlayerAndHidesBarCloseRestoresIt() throws Exception {
        // The object registered under StyleHual is called directly, as script in the page would
        // call it.
        HSMFullscreenActivity.JavaScriptStyleHual bridge = (HSMFullscreenActivity.JavaScriptStyleHual)
                shadowOf(page(0)).getJavascriptInterface("StyleHual");
        final View bar = activity.findViewById(R.id.ll_hsmbottombar);
        bridge.onOpenFullScreen();
        // Opening full screen hides the bottom bar and starts KalturalPlayerActivity with a fixed
        // entryId; closing full screen shows the bar again.
        TestSupport.waitFor(() -> bar.getVisibility() == View.GONE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(KalturalPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("0_suw098mq", started.getStringExtra("entryId"));

        bridge.onCloseFullScreen();
        TestSupport.waitFor(() -> bar.getVisibility() == View.VISIBLE);
    }
}
