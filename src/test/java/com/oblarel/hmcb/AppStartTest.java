/*
 * Checks what the Application does at startup against the test server. Online, it fills the menu,
 * stores the menu, the discovery URL and the splash images, and passes the stored cookie to the
 * first page. Offline, it reuses what was stored; with nothing stored, it shows a network error
 * and a blank page.
 */
package com.oblarel.hmcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final NextTvApplication app = (NextTvApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void api() throws Exception {
        TestSupport.server();
    }

    private void awaitOnlineStart() throws Exception {
        // Online start is complete once exactly one menu view exists, the discovery page is set
        // and both splash files are on disk.
        TestSupport.waitFor(() -> Constants.mViews.size() == 1 && Constants.NEW_PAGE != null
                && SplashScreenHelp.isFileExist(SharedPrefHelper.getString(app, "splash-screen-url1"), app)
                && SplashScreenHelp.isFileExist(SharedPrefHelper.getString(app, "splash-screen-url2"), app));
    }

    @Test
    public void onlineStartLoadsMenuPageWithStoredCookieDiscoveryAndSplash() throws Exception {
        // the reply is handed on the main looper, after this cookie is stored
        SharedPrefHelper.set(app, "auth_cookie", "{\"session\":\"s1\"}");
        awaitOnlineStart();

        assertEquals("首页", Constants.mNames.get(0));
        // The stored menu-items JSON array has one entry per menu name.
        assertEquals(Constants.mNames.size(), new org.json.JSONArray(SharedPrefHelper.getString(app, "menu-items")).length());
        WebView page = (WebView) Constants.mViews.get(0).findViewById(R.id.hsmwebview);
        // set_login_cookie is the page's own function, so it is called once the page has loaded
        assertEquals(Constants.mUrls.get(0), shadowOf(page).getLastLoadedUrl());
        // Robolectric loads nothing, so onPageFinished is called by hand to make the activity send
        // the cookie.
        shadowOf(page).getWebViewClient().onPageFinished(page, Constants.mUrls.get(0));
        assertEquals("javascript:set_login_cookie({\"session\":\"s1\"})", shadowOf(page).getLastLoadedUrl());
        assertEquals(Constants.NEW_PAGE, SharedPrefHelper.getString(app, "discovery-url"));
        assertTrue(SplashScreenHelp.isFileExist(SharedPrefHelper.getString(app, "splash-screen-url1"), app));
        assertFalse(SharedPrefHelper.getBoolean(app, Constants.ISSPLASH_SCREEN_SINGLE));
    }

    @Test
    public void offlineStartUsesCachedMenuAndDiscoveryElseToastsAndBlankPage() throws Exception {
        awaitOnlineStart();
        String discovery = Constants.NEW_PAGE;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        // resetConstants clears the shared state, so the second onCreate starts from nothing but
        // the stored preferences.
        TestSupport.resetConstants();
        app.onCreate();
        assertEquals(1, Constants.mViews.size());
        assertEquals("首页", Constants.mNames.get(0));
        assertEquals(discovery, Constants.NEW_PAGE);

        // Clearing hmcb_prefs removes the cached menu and discovery URL, which leaves no menu
        // views, about:blank and the network error toast.
        app.getSharedPreferences("hmcb_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        TestSupport.resetConstants();
        app.onCreate();
        assertTrue(Constants.mViews.isEmpty());
        assertEquals("about:blank", Constants.NEW_PAGE);
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
