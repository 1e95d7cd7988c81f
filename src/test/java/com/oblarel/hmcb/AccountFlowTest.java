/*
 * Drives the signup and password-change screens end to end in Robolectric against the test server;
 * TestSupport.server() runs once before the class's tests. Each flow ends by logging in through
 * LoginActivityTest's helpers, to show which password the server now accepts.
 */
package com.oblarel.hmcb;

import static com.oblarel.hmcb.LoginActivityTest.login;
import static com.oblarel.hmcb.LoginActivityTest.sms;
import static com.oblarel.hmcb.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    @BeforeClass
    public static void api() throws Exception {
        TestSupport.server();
    }

    /**
     * Clearing the last toast first makes the wait end on the toast this click produces, not on
     * one left from an earlier step.
     */
    private static void clickAndAwaitToast(Activity activity, int button) throws Exception {
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void signupSmsCodeVerifiesResendReplacesCodeThenAccountLogsIn() throws Exception {
        String prefix = "SMS to 86-13700000001: verification code ";
        RegisterNowActivity activity = Robolectric.setupActivity(RegisterNowActivity.class);
        // Empty fields are rejected before any request is sent, so the warning toast is there at
        // once, with no wait.
        activity.findViewById(R.id.bt_register).performClick();
        assertEquals(activity.getString(R.string.input_username_warning), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_userid, "13700000001");
        type(activity, R.id.et_password, "pw1");
        clickAndAwaitToast(activity, R.id.bt_register);
        String first = sms(prefix, 1);

        clickAndAwaitToast(activity, R.id.bt_resend);
        String second = sms(prefix, 2);
        // The first code is typed after the resend; the error toast and the still-open activity
        // show that it no longer verifies.
        type(activity, R.id.et_vcode, first);
        clickAndAwaitToast(activity, R.id.bt_verify);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        type(activity, R.id.et_vcode, second);
        // Success shows as the activity finishing, not as a toast.
        activity.findViewById(R.id.bt_verify).performClick();
        TestSupport.waitFor(() -> activity.isFinishing());

        login("13700000001", "pw1");
        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordTokenChangesPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        LoginActivityTest.makeAccount("13700000002", "old");
        ForgetPWDActivity activity = Robolectric.setupActivity(ForgetPWDActivity.class);
        type(activity, R.id.et_userid, "13700000002");
        clickAndAwaitToast(activity, R.id.bt_request);
        // Clicking change with no token gives the prompt toast straight away.
        activity.findViewById(R.id.bt_change).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_token, sms("SMS to 86-13700000002: password token ", 1));
        type(activity, R.id.et_password, "new");
        activity.findViewById(R.id.bt_change).performClick();
        TestSupport.waitFor(() -> activity.isFinishing());

        // The old password now gets the wrong-password toast, and the new one logs in.
        login("13700000002", "old");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        login("13700000002", "new");
        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
    }
}
