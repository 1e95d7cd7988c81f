/*
 * Builds a VerifyChangePasswordRequest and queues it; the four string arguments pass through in
 * the order country code, user id, password, token, and that order must match the request's
 * constructor.
 */
package com.oblarel.hmcb.server.processors;

import android.content.Context;

import com.oblarel.hmcb.server.VerifyChangePasswordRequest;
import com.oblarel.hmcb.server.listeners.JsonRequestCallback;

public class VerifyChangePasswordProcessor extends BaseProcessor {
    private static final String TAG = VerifyChangePasswordProcessor.class.getSimpleName();

    public VerifyChangePasswordProcessor(Context context) {
        super(context);
    }


    public void request(Context context, String countrycode, String userid, String pwd,String token, JsonRequestCallback callback) {
        processData(context, countrycode, userid, pwd,token ,callback);
    }

    private void processData(Context context, String countrycode, String userid, String pwd,String token, JsonRequestCallback callback) {
        VerifyChangePasswordRequest request = new VerifyChangePasswordRequest(context, countrycode, userid, pwd,token, callback);
        // Caching is off, so each call reaches the server; the class-name tag lets pending
        // requests be cancelled together.
        request.setShouldCache(false);
        request.setTag(TAG);
        queue.add(request);
    }
}
