/*
 * Builds a LoginRequest from user id, password and remember flag and queues it; the outcome
 * reaches the JsonRequestCallback.
 */
package com.oblarel.hmcb.server.processors;

import android.content.Context;

import com.oblarel.hmcb.server.LoginRequest;
import com.oblarel.hmcb.server.listeners.JsonRequestCallback;

public class LoginProcessor extends BaseProcessor {
    private static final String TAG = LoginProcessor.class.getSimpleName();

    public LoginProcessor(Context context) {
        super(context);
    }


    public void request(Context context, String userid, String password, String remember, JsonRequestCallback callback) {
        processData(context, userid, password, remember, callback);
    }

    private void processData(Context context, String userid, String password, String remember, JsonRequestCallback callback) {
        LoginRequest request = new LoginRequest(context, userid, password, remember, callback);
        // Caching is off, so a login response is never reused from Volley's cache; the class-name
        // tag lets pending logins be cancelled together.
        request.setShouldCache(false);
        request.setTag(TAG);
        queue.add(request);
    }
}
