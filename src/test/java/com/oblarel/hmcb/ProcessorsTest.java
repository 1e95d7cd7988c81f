/*
 * Runs each request processor against the test server and checks what reaches its callback. Obj
 * and Arr record either the success value or the failure message, req sends a request with a fresh
 * holder and returns that holder, and ok, failure and arr wait until one of the two fields is set.
 * SMS codes and tokens are read back from the server log's last line. ErrorHandler is checked
 * directly with hand-built Volley errors. Name ordering matters because the last test by name
 * stops the server.
 */
package com.oblarel.hmcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.oblarel.hmcb.server.Configs;
import com.oblarel.hmcb.server.ErrorHandler;
import com.oblarel.hmcb.server.listeners.JsonArrayRequestCallback;
import com.oblarel.hmcb.server.listeners.JsonRequestCallback;
import com.oblarel.hmcb.server.processors.ChangePasswordProcessor;
import com.oblarel.hmcb.server.processors.GetDiscoveryUrlProcessor;
import com.oblarel.hmcb.server.processors.GetMenuItemsProcessor;
import com.oblarel.hmcb.server.processors.GetNewAppVersionProcessor;
import com.oblarel.hmcb.server.processors.GetSplashScreenUrlsProcessor;
import com.oblarel.hmcb.server.processors.GetWatermarkUrlsProcessor;
import com.oblarel.hmcb.server.processors.LoginProcessor;
import com.oblarel.hmcb.server.processors.ResendSignupSMSProcessor;
import com.oblarel.hmcb.server.processors.SendApiDataProcessor;
import com.oblarel.hmcb.server.processors.SignupProcessor;
import com.oblarel.hmcb.server.processors.VerifyChangePasswordProcessor;
import com.oblarel.hmcb.server.processors.VerifySignupProcessor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The processors against the API stand-in; the last test (by name) stops the stand-in. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProcessorsTest {
    /**
     * An instance field, so each test gets the application context from its own Robolectric
     * environment.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void api() throws Exception {
        TestSupport.server();
    }

    /**
     * The app start's menu, discovery and splash requests share the queue and the cache keys of
     * these processors' requests: let them finish in their own test (the looper drops a reply
     * handed after the test ends, which would leave the key in flight for good).
     */
    @Before
    public void appStarted() throws Exception {
        TestSupport.resetConstants();
        // Each clause waits on one of the start-up results: a single menu view, a set news page
        // URL, and a stored second splash URL.
        TestSupport.waitFor(() -> Constants.mViews.size() == 1 && Constants.NEW_PAGE != null
                && !SharedPrefHelper.getString(app, "splash-screen-url2").equals(""));
    }

    /**
     * While both fields are null no reply has arrived; the helpers below wait for either one to be
     * set.
     */
    private static class Obj implements JsonRequestCallback {
        JSONObject data;
        String failure;

        public void onRequestSuccess(JSONObject result) {
            data = result;
        }

        public void onRequestFailed(String message) {
            failure = message;
        }
    }

    private static class Arr implements JsonArrayRequestCallback {
        JSONArray data;
        String failure;

        public void onRequestSuccess(JSONArray result) {
            data = result;
        }

        public void onRequestFailed(String message) {
            failure = message;
        }
    }

    /**
     * Lets a lambda send a request with whatever holder req passes in, so a holder is created,
     * sent and returned in one expression.
     */
    interface Call<T> {
        void send(T callback);
    }

    private static <T> T req(T callback, Call<T> call) {
        call.send(callback);
        return callback;
    }

    /**
     * If a failure arrives instead of data, the assertion fails, and its output is the server's
     * message.
     */
    private static Obj ok(final Obj reply) throws Exception {
        TestSupport.waitFor(() -> reply.data != null || reply.failure != null);
        assertNull(reply.failure);
        return reply;
    }

    private static String failure(final Obj reply) throws Exception {
        TestSupport.waitFor(() -> reply.data != null || reply.failure != null);
        assertNull(reply.data);
        return reply.failure;
    }

    /**
     * Unlike ok and failure it asserts neither field, so the same helper serves both the
     * successful and the failing menu request.
     */
    private static Arr arr(final Arr reply) throws Exception {
        TestSupport.waitFor(() -> reply.data != null || reply.failure != null);
        return reply;
    }

    /** The code in the server's last log line, an SMS of the given kind to 86-user. */
    private static String lastSms(String user, String what) throws Exception {
        List<String> log = TestSupport.server().getLog();
        // Only the last line is read, so the request that sent the SMS must be the latest thing
        // logged. After the resend, for example, the code read is the resent one, and that is the
        // code verified.
        String line = log.get(log.size() - 1);
        String prefix = "SMS to 86-" + user + ": " + what + " ";
        assertTrue(line, line.startsWith(prefix));
        return line.substring(prefix.length());
    }

    @Test
    public void accountFlowSignupResendVerifyLoginChangePasswordLogin() throws Exception {
        String user = "13800000001";
        Obj r = ok(req(new Obj(), p -> new SignupProcessor(app).request(app, "86", user, "pw1", p)));
        assertEquals(user, r.data.getJSONObject("data").getString("user_id"));
        // The first code is only checked for its prefix; the resend below replaces it as the last
        // log line.
        lastSms(user, "verification code");
        ok(req(new Obj(), p -> new ResendSignupSMSProcessor(app).request(app, "86", user, p)));
        String code = lastSms(user, "verification code");
        ok(req(new Obj(), p -> new VerifySignupProcessor(app).request(app, "86", user, code, p)));
        r = ok(req(new Obj(), p -> new LoginProcessor(app).request(app, user, "pw1", "1", p)));
        // The session's value is not checked, only its length of 32 characters.
        assertEquals(32, r.data.getJSONObject("data").getJSONObject("auth_cookie").getString("session").length());

        // The token sent by SMS here is required by the verify step along with the new password,
        // and the login with pw2 that follows shows the change took effect.
        ok(req(new Obj(), p -> new ChangePasswordProcessor(app).request(app, "86", user, p)));
        String token = lastSms(user, "password token");
        ok(req(new Obj(), p -> new VerifyChangePasswordProcessor(app).request(app, "86", user, "pw2", token, p)));
        ok(req(new Obj(), p -> new LoginProcessor(app).request(app, user, "pw2", "1", p)));
    }

    @Test
    public void dataEndpointsReplyWithTheirData() throws Exception {
        Arr menu = arr(req(new Arr(), p -> new GetMenuItemsProcessor(app).request(app, Configs.MENU_NAME, p)));
        // The first menu item's title must equal the server's first menu entry.
        assertEquals("首页", menu.data.getJSONObject(0).getString("title"));
        Arr splash = arr(req(new Arr(), p -> new GetSplashScreenUrlsProcessor(app).request(app, p)));
        // Splash and watermark URLs are built on the server's base URL, so they are compared
        // against getBaseUrl() rather than a fixed host.
        assertEquals(TestSupport.server().getBaseUrl() + "images/splash2.png", splash.data.getString(1));

        assertEquals("http://video.example/discovery/", ok(req(new Obj(),
                p -> new GetDiscoveryUrlProcessor(app).request(app, p))).data.getString("data"));
        assertEquals(TestSupport.server().getBaseUrl() + "images/watermark.png", ok(req(new Obj(),
                p -> new GetWatermarkUrlsProcessor(app).request(app, p))).data.getString("data"));
        assertEquals("1.0.1", ok(req(new Obj(),
                p -> new GetNewAppVersionProcessor(app).request(app, p))).data.getString("data"));
        ok(req(new Obj(), p -> new SendApiDataProcessor(app).request(app, "uuid-1", "{\"action\":\"view\"}", p)));
        // SendApiData's effect shows only in the server log, as "api-data" followed by the uuid
        // and the JSON body, separated by spaces.
        assertTrue(TestSupport.server().getLog().contains("api-data uuid-1 {\"action\":\"view\"}"));
    }

    @Test
    public void errorHandlerMapsJsonErrorBodiesAndErrorTypes() {
        // A body that parses as a JSON array of errors is mapped by its message field:
        // "invalid_token" and "Server_Error" give the two uppercase texts, and an extra code field
        // does not change the result.
        assertEquals("INVALID TOKEN", ErrorHandler.getErrorMessage(app, withBody("[{\"message\":\"invalid_token\"}]")));
        assertEquals("SERVER ERROR", ErrorHandler.getErrorMessage(app, withBody("[{\"message\":\"Server_Error\",\"code\":5}]")));
        // a body that is no array of errors leaves the type to decide
        assertEquals("SERVER ERROR", ErrorHandler.getErrorMessage(app,
                new ServerError(new NetworkResponse("{\"status\":\"fail\"}".getBytes()))));
        // An exception that is not a Volley error falls back to UNKNOWN ERROR.
        assertEquals("UNKNOWN ERROR", ErrorHandler.getErrorMessage(app, new org.json.JSONException("bad reply")));

        assertEquals("CONNECTION ERROR", ErrorHandler.getAuthErrorMessage(app, new NoConnectionError()));
        assertEquals("REQUEST TIMEDOUT", ErrorHandler.getAuthErrorMessage(app, new TimeoutError()));
        // getAuthErrorMessage maps connection and timeout errors by type. Other errors with a
        // response come back as the raw body text, and with no response as UNKNOWN ERROR.
        assertEquals("denied", ErrorHandler.getAuthErrorMessage(app, new VolleyError(new NetworkResponse("denied".getBytes()))));
        assertEquals("UNKNOWN ERROR", ErrorHandler.getAuthErrorMessage(app, new VolleyError()));
    }

    private static VolleyError withBody(String body) {
        return new VolleyError(new NetworkResponse(body.getBytes()));
    }

    @Test
    public void failureRepliesReachTheCallbackAsTheServersMessage() throws Exception {
        Arr menu = arr(req(new Arr(), p -> new GetMenuItemsProcessor(app).request(app, "no-such-menu", p)));
        // Server-side failures reach onRequestFailed as the server's own message, unchanged.
        assertEquals("菜单不存在", menu.failure);
        assertEquals("账号不存在", failure(req(new Obj(), p -> new LoginProcessor(app).request(app, "13900000009", "pw", "1", p))));
    }

    @Test
    public void transportErrorReachesTheCallbackThroughErrorHandler() throws Exception {
        // Must stay last in name order: any test of this class that ran after it would find no
        // server.
        TestSupport.server().stop();
        assertEquals("CONNECTION ERROR", failure(req(new Obj(), p -> new GetDiscoveryUrlProcessor(app).request(app, p))));
    }
}
