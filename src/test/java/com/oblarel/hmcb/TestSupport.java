package com.oblarel.hmcb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import apiserver.ApiServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Test helpers: the API stand-in on the port that Configs.BASEURL points at (the build reserves it),
 * and a wait that runs the main looper, where Volley hands its replies, while real time passes.
 */
public final class TestSupport {
    private static ApiServer sServer;

    public static synchronized ApiServer server() throws java.io.IOException {
        if (sServer == null) {
            sServer = ApiServer.start(Integer.getInteger("api.port"));
        }
        return sServer;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static Intent startedActivity() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The first menu page that this test's app start builds (what an earlier test's start left is
     * cleared first). A real WebView's url stays the page's after a javascript: call, such as the
     * login cookie's; Robolectric's would not, so the page's url is put back into its history.
     */
    public static WebView firstMenuPage() throws Exception {
        resetConstants();
        waitFor(() -> Constants.mViews.size() == 1);
        WebView page = (WebView) Constants.mViews.get(0).findViewById(R.id.hsmwebview);
        shadowOf(page).pushEntryToHistory(Constants.mUrls.get(0));
        return page;
    }

    /** The app's shared state, which outlives each test's Application. */
    public static void resetConstants() {
        Constants.mNames.clear();
        Constants.mUrls.clear();
        Constants.mViews.clear();
        Constants.mCurrentLoading = 0;
        Constants.NEW_PAGE = null;
        Constants.api = null;
        Constants.mMainActiviy = null;
    }
}
