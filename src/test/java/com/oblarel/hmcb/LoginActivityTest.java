/*
 * Exercises the login screen against the test server. Accounts are first made and verified through
 * the signup processors, with the verification code read out of the server's log. The screen's
 * fields are then filled and its login button clicked. The checks cover the stored auth cookie and
 * its hand-off to the first menu page's WebView, the empty-field warnings, the clear buttons, the
 * links to the forgot-password and register screens, and the Weibo and QQ sign-ins started for a
 * result. The helpers are static and package-private.
 */
package com.oblarel.hmcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.oblarel.hmcb.server.listeners.JsonRequestCallback;
import com.oblarel.hmcb.server.processors.SignupProcessor;
import com.oblarel.hmcb.server.processors.VerifySignupProcessor;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Calls TestSupport.server() once before this class's tests run; the sms helper reads the log
     * of the server it returns.
     */
    @BeforeClass
    public static void api() throws Exception {
        TestSupport.server();
    }

    /** The n-th code sent so far in "SMS" log lines that start with prefix, waiting for it. */
    static String sms(final String prefix, final int n) throws Exception {
        // The list is rebuilt on every poll, so it holds the matching lines of the log as it
        // stands at that moment. n is 1-based: for n=2 the wait ends once two lines carry the
        // prefix, and the second line's suffix is returned.
        final List<String> codes = new ArrayList<String>();
        TestSupport.waitFor(() -> {
            codes.clear();
            for (String line : TestSupport.server().getLog()) {
                if (line.startsWith(prefix)) codes.add(line.substring(prefix.length()));
            }
            return codes.size() >= n;
        });
        return codes.get(n - 1);
    }

    /** A verified account, made through the processors. */
    static void makeAccount(String user, String pwd) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Each request appends exactly one entry in arrival order, so the waits below tell the
        // signup reply from the verify reply by count alone.
        final List<String> replies = new ArrayList<String>();
        JsonRequestCallback callback = new JsonRequestCallback() {
            @Override public void onRequestSuccess(JSONObject value) { replies.add("ok"); }
            @Override public void onRequestFailed(String message) { replies.add(message); }
        };
        new SignupProcessor(app).request(app, "86", user, pwd, callback);
        // The code is taken from the server log, not from the signup reply, and the verify request
        // needs it, so both the log line and the first reply are awaited before verifying.
        String code = sms("SMS to 86-" + user + ": verification code ", 1);
        TestSupport.waitFor(() -> replies.size() == 1);
        new VerifySignupProcessor(app).request(app, "86", user, code, callback);
        TestSupport.waitFor(() -> replies.size() == 2);
        // A success adds "ok" and a failure adds the server's message, so anything other than two
        // oks shows which step failed and why.
        assertEquals("[ok, ok]", replies.toString());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through the login screen and waits for its toast. */
    static LoginActivity login(String user, String pwd) throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.et_username, user);
        type(activity, R.id.et_password, pwd);
        // Resetting first means the wait below can only be ended by a toast raised by this click,
        // not by one left over from an earlier login.
        ShadowToast.reset();
        activity.findViewById(R.id.login).performClick();
        // Returns as soon as any toast shows, success or failure; the caller asserts which one it
        // expected.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    @Test
    public void rightLoginStoresCookieHandsItToHomePageAndToastsSuccess() throws Exception {
        // Prepares the first menu page; the cookie hand-off is read below from the WebView inside
        // the first view in Constants.mViews.
        TestSupport.firstMenuPage();
        makeAccount("13900000001", "pw1");

        LoginActivity activity = login("13900000001", "pw1");

        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        String cookie = SharedPrefHelper.getString(activity, "auth_cookie");
        assertEquals("13900000001", new JSONObject(cookie).getString("user_id"));
        WebView page = (WebView) Constants.mViews.get(0).findViewById(R.id.hsmwebview);
        // The stored cookie JSON is passed verbatim as the argument of a javascript: call, so any
        // change to the stored cookie's format changes this URL too.
        assertEquals("javascript:set_login_cookie(" + cookie + ")", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void emptyFieldsWarnAndWrongPasswordToastsServerMessage() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // With both fields empty only the username warning shows. The password warning appears
        // only once a username has been typed.
        activity.findViewById(R.id.login).performClick();
        assertEquals(activity.getString(R.string.input_username_warning), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_username, "13900000002");
        activity.findViewById(R.id.login).performClick();
        assertEquals(activity.getString(R.string.input_password_warning), ShadowToast.getTextOfLatestToast());

        makeAccount("13900000002", "pw2");
        login("13900000002", "bad");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // After a failed login the auth_cookie preference reads as an empty string.
        assertEquals("", SharedPrefHelper.getString(activity, "auth_cookie"));
    }

    @Test
    public void clearButtonsClearAndForgetRegisterOpenTheirScreens() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        View userClear = activity.findViewById(R.id.bt_username_clear);
        type(activity, R.id.et_username, "u");
        type(activity, R.id.et_password, "p");
        // Typing text makes a field's clear button visible; clicking it empties the field and
        // hides the button again, as asserted below.
        assertEquals(View.VISIBLE, userClear.getVisibility());
        userClear.performClick();
        activity.findViewById(R.id.bt_pwd_clear).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.et_username)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_password)).getText().toString());
        assertEquals(View.INVISIBLE, userClear.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bt_pwd_clear).getVisibility());

        activity.findViewById(R.id.login_forget).performClick();
        assertEquals(ForgetPWDActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.login_register).performClick();
        assertEquals(RegisterNowActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weiboAndQqSignInStartForResultAndTheirResultsComeBackCancelled() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        // a result before any sign-in started reaches no listener
        activity.onActivityResult(11101, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.bt_weibo_login).performClick();
        ShadowActivity.IntentForResult weibo = shadow.getNextStartedActivityForResult();
        assertEquals("com.sina.weibo", weibo.intent.getComponent().getPackageName());
        assertEquals(32973, weibo.requestCode);
        // receiveResult delivers the cancel through onActivityResult with the request code the
        // sign-in was started with, and that delivery produces the cancel toast.
        shadow.receiveResult(weibo.intent, Activity.RESULT_CANCELED, null);
        assertEquals("微博登录已取消", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.bt_qq_login).performClick();
        ShadowActivity.IntentForResult qq = shadow.getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", qq.intent.getComponent().getPackageName());
        assertEquals(11101, qq.requestCode);
        shadow.receiveResult(qq.intent, Activity.RESULT_CANCELED, null);
        assertEquals("QQ登录已取消", ShadowToast.getTextOfLatestToast());
    }
}
