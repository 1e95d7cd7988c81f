/*
 * Builds a ResendSignupSMSRequest for a country code and user id and adds it to the inherited
 * queue; request simply forwards to processData.
 */
package com.oblarel.hmcb.server.processors;

import android.content.Context;

import com.oblarel.hmcb.server.ResendSignupSMSRequest;
import com.oblarel.hmcb.server.listeners.JsonRequestCallback;

public class ResendSignupSMSProcessor extends BaseProcessor {
    private static final String TAG = ResendSignupSMSProcessor.class.getSimpleName();

    public ResendSignupSMSProcessor(Context context) {
        super(context);
    }


    public void request(Context context, String countrycode, String userid, JsonRequestCallback callback) {
        processData(context, countrycode, userid, callback);
    }

    private void processData(Context context, String countrycode, String userid, JsonRequestCallback callback) {
        ResendSignupSMSRequest request = new ResendSignupSMSRequest(context, countrycode, userid, callback);
        // Caching is off, so each call goes to the server; the tag lets pending requests be
        // cancelled together.
        request.setShouldCache(false);
        request.setTag(TAG);
        queue.add(request);
    }
}
