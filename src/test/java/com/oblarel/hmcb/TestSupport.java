package com.oblarel.hmcb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apiserver.ApiServer;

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
