/*
 * Builds a SignupRequest from country code, user id and password and adds it to the inherited
 * queue; request simply forwards to processData.
 */
package com.oblarel.hmcb.server.processors;

import android.content.Context;

import com.oblarel.hmcb.server.SignupRequest;
import com.oblarel.hmcb.server.listeners.JsonRequestCallback;

public class SignupProcessor extends BaseProcessor {
    private static final String TAG = SignupProcessor.class.getSimpleName();

    public SignupProcessor(Context context) {
        super(context);
    }


    public void request(Context context,String countrycode, String userid, String password, JsonRequestCallback callback) {
        processData(context,countrycode, userid, password, callback);
    }

    private void processData(Context context,String countrycode, String userid, String password, JsonRequestCallback callback) {
        SignupRequest request = new SignupRequest(context,countrycode, userid, password, callback);
        // Caching is off, so a signup response is never reused from Volley's cache; the class-name
        // tag lets pending requests be cancelled together.
        request.setShouldCache(false);
        request.setTag(TAG);
        queue.add(request);
    }
}
