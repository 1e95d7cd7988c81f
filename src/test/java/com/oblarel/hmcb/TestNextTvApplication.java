package com.oblarel.hmcb;

import com.oblarel.hmcb.volley.Volley;

import java.lang.reflect.Field;

/**
 * The app as each test runs it: Robolectric takes this Test-named subclass of the manifest's
 * Application by itself. The app's Volley queue is static and outlives a test, and a reply whose
 * delivery a test's end dropped would hold back every later request for the same url, so each
 * test's app starts on a new queue.
 */
public class TestNextTvApplication extends NextTvApplication {
    @Override
    public void onCreate() {
        try {
            if (Volley.getRequestQueue() != null) {
                Volley.getRequestQueue().stop();
            }
            Field instance = Volley.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
