/*
 * Builds a ChangePasswordRequest from a country code and user id and adds it to the inherited
 * queue; request is the public entry and processData does the setup.
 */
package com.oblarel.hmcb.server.processors;

import android.content.Context;

import com.oblarel.hmcb.server.ChangePasswordRequest;
import com.oblarel.hmcb.server.listeners.JsonRequestCallback;

public class ChangePasswordProcessor extends BaseProcessor {
    private static final String TAG = ChangePasswordProcessor.class.getSimpleName();

    public ChangePasswordProcessor(Context context) {
        super(context);
    }


    public void request(Context context, String countrycode, String userid, JsonRequestCallback callback) {
        processData(context, countrycode, userid, callback);
    }

    private void processData(Context context, String countrycode, String userid, JsonRequestCallback callback) {
        ChangePasswordRequest request = new ChangePasswordRequest(context, countrycode, userid, callback);
        // Caching is off so a response is never served from Volley's cache; the class-name tag
        // lets these requests be cancelled together.
        request.setShouldCache(false);
        request.setTag(TAG);
        queue.add(request);
    }
}
