/*
 * Tests the search tab with a WebView shadow, LoadLog, that records every loaded URL. The field
 * initialisers build a fresh SearchActivity and look up its WebView and list for each test.
 * storedWords counts the rows of tb_search in the activity's search.db, and the counts are
 * compared with the list adapter. A second test checks which fullscreen-player results make the
 * page player resume.
 */
package com.oblarel.hmcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchActivityTest.LoadLog.class)
public class SearchActivityTest {

    /** Keeps every url a WebView is given, in order, and whether remote debugging was switched on. */
    @Implements(WebView.class)
    public static class LoadLog extends ShadowWebView {
        /**
         * Static, so the flag is shared by every shadowed WebView rather than kept per instance.
         */
        static boolean debugging;
        final List<String> urls = new ArrayList<String>();

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Recorded before the call goes through, so the list keeps every URL in call order,
            // including javascript: calls that later loads overwrite as the last loaded URL.
            urls.add(url);
            super.loadUrl(url);
        }
    }

    @BeforeClass
    public static void api() throws Exception {
        TestSupport.server();
    }

    /**
     * Field initialisers run for each test instance, so every test gets a new activity, and the
     * views are looked up from it.
     */
    private final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    private final WebView web = (WebView) activity.findViewById(R.id.searchwebview);
    private final ListView list = (ListView) activity.findViewById(R.id.search_list);

    private int storedWords() {
        // Opens the activity's search.db file directly and counts the tb_search rows, independent
        // of what the list adapter shows.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir() + "/search.db", null);
        Cursor c = db.rawQuery("select tb_name from tb_search", null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    @Test
    public void wordsKeptOnceListedSearchedAgainAndCleared() {
        SearchView search = (SearchView) activity.findViewById(R.id.search_view);
        // "abc" is submitted twice but adds only one row, so two words are stored, and the last
        // submission decides the loaded URL.
        for (String q : new String[]{"abc", "新闻", "abc"}) {
            search.setQuery(q, true);
        }
        assertEquals("http://search.example/?s=abc", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(2, storedWords());
        assertEquals(2, list.getAdapter().getCount());

        View item = list.getAdapter().getView(1, null, list);
        // Clicking row 1 searches its word again; the word here is 新闻, which reaches the URL
        // percent-encoded.
        list.performItemClick(item, 1, list.getItemIdAtPosition(1));
        assertEquals("http://search.example/?s=%E6%96%B0%E9%97%BB", shadowOf(web).getLastLoadedUrl());

        activity.findViewById(R.id.search_clear).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, storedWords());
    }

    @Test
    public void fullscreenPlayerResultResumesPagePlayerOnlyWhenOk() {
        List<String> urls = ((LoadLog) Shadow.extract(web)).urls;
        urls.clear();
        // A cancelled result that carries a time and an OK result with no data must both load
        // nothing.
        activity.onActivityResult(Constants.ACTIVITY_KALTURA, Activity.RESULT_CANCELED,
                new Intent().putExtra("currentPlaybackTime", 3f));
        activity.onActivityResult(Constants.ACTIVITY_KALTURA, Activity.RESULT_OK, null);
        assertTrue(urls.isEmpty());

        // Only an OK result that carries a time resumes the page player: doPlay first, then doSeek
        // to the returned time, each sent as a javascript: URL calling kdp.sendNotification.
        activity.onActivityResult(Constants.ACTIVITY_KALTURA, Activity.RESULT_OK,
                new Intent().putExtra("currentPlaybackTime", 42.5f));
        assertEquals(Arrays.asList(
                "javascript:(function(){kdp.sendNotification('doPlay',null);})()",
                "javascript:(function(){kdp.sendNotification('doSeek',42.5);})()"), urls);
    }
}
