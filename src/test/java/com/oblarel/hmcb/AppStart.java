/*
 * Starts the local API server and publishes its base URL as the system property hmcb.baseurl. It
 * then runs the nested Launch class through JUnitCore, so that Robolectric's runner sets up the
 * Android environment. Launch walks the screens in the order a user meets them and prints each
 * visible view tree. main then prints failure traces, stops the server and exits with 0 on success
 * or 1 otherwise.
 */
package com.oblarel.hmcb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import apiserver.ApiServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start (not a test): the API stand-in on 127.0.0.1 (port -Dapi.port, default 8090), then the
 * app in Robolectric as the phone's launcher runs it: the Application, the manifest's launcher
 * activity and its splash countdown to MainActivity, then the home tab, whose activity Robolectric's
 * TabHost does not launch, started from its tab's intent. Prints what each screen shows.
 * Run: mvn -q test-compile exec:exec@start
 */
public class AppStart {
    public static void main(String[] args) throws Exception {
        ApiServer server = ApiServer.start(Integer.getInteger("api.port", 8090));
        System.setProperty("hmcb.baseurl", server.getBaseUrl());
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = NextTvApplication.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Asking the package manager for the launch intent makes the run follow whichever
            // activity the manifest marks as the launcher.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity welcome = Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                    .setup().get();
            show(welcome);

            Intent next = null;
            // Each pass sleeps 200 ms of real time for background work and moves the main looper 1
            // s ahead, so up to 20 passes cover 20 s of countdown; the loop stops as soon as an
            // activity has been started.
            for (int second = 0; next == null && second < 20; second++) {
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                next = shadowOf(welcome).getNextStartedActivity();
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            show(main);

            // Waits at most 100 passes of 100 ms, about 10 s, idling the looper so that posted
            // replies can fill the menu views.
            for (int i = 0; i < 100 && Constants.mViews.isEmpty(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (int i = 0; i < Constants.mNames.size(); i++) {
                System.out.println("menu from the API stand-in: " + Constants.mNames.get(i) + " " + Constants.mUrls.get(i));
            }
            // Reads the first menu page, so at least one menu view must have arrived by this
            // point.
            WebView first = (WebView) Constants.mViews.get(0).findViewById(R.id.hsmwebview);
            System.out.println("first menu page loading: " + shadowOf(first).getLastLoadedUrl());
            TabHost.TabSpec home = shadowOf(main.getTabHost()).getSpecByTag("iHome");
            show(Robolectric.buildActivity(HmHomeActivity.class, shadowOf(home).getContentAsIntent())
                    .setup().get());
        }

        private static void show(Activity activity) {
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        }

        /**
         * Views that are not visible are skipped along with their children. An id becomes an entry
         * name only when it is positive, and a failed lookup leaves the id blank.
         */
        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = "";
            if (view.getId() > 0) {
                try {
                    id = view.getResources().getResourceEntryName(view.getId());
                } catch (RuntimeException e) {
                    id = "";
                }
            }
            // WebView is tested before ViewGroup because it is a ViewGroup too; a TextView with
            // empty text matches neither printing branch and is skipped.
            if (view instanceof WebView) {
                System.out.println("  " + id + " (page, last loaded): " + shadowOf((WebView) view).getLastLoadedUrl());
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + id + ": " + ((TextView) view).getText());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
