/*
 * Builds a VerifySignupRequest from country code, user id and verification code and adds it to the
 * inherited queue; the outcome reaches the JsonRequestCallback.
 */
package com.oblarel.hmcb.server.processors;

import android.content.Context;

import com.oblarel.hmcb.server.VerifySignupRequest;
import com.oblarel.hmcb.server.listeners.JsonRequestCallback;

public class VerifySignupProcessor extends BaseProcessor {
    private static final String TAG = VerifySignupProcessor.class.getSimpleName();

    public VerifySignupProcessor(Context context) {
        super(context);
    }


    public void request(Context context, String countrycode, String userid, String vcode, JsonRequestCallback callback) {
        processData(context, countrycode, userid, vcode,callback);
    }

    private void processData(Context context, String countrycode, String userid, String vcode, JsonRequestCallback callback) {
        VerifySignupRequest request = new VerifySignupRequest(context, countrycode, userid, vcode, callback);
        // Caching is off, so each verification attempt reaches the server; the class-name tag lets
        // pending requests be cancelled together.
        request.setShouldCache(false);
        request.setTag(TAG);
        queue.add(request);
    }
}
