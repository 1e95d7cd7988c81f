/*
 * Builds a GetNewAppVersionRequest and adds it to the inherited queue; request simply forwards to
 * processData.
 */
package com.oblarel.hmcb.server.processors;

import android.content.Context;

import com.oblarel.hmcb.server.GetNewAppVersionRequest;
import com.oblarel.hmcb.server.listeners.JsonRequestCallback;

public class GetNewAppVersionProcessor extends BaseProcessor {
    private static final String TAG = GetNewAppVersionProcessor.class.getSimpleName();

    public GetNewAppVersionProcessor(Context context) {
        super(context);
    }


    public void request(Context context,  JsonRequestCallback callback) {
        processData(context, callback);
    }

    private void processData(Context context,  JsonRequestCallback callback) {
        GetNewAppVersionRequest request = new GetNewAppVersionRequest(context, callback);
        // Caching is off, so the answer always comes from the server; the class-name tag lets
        // pending requests be cancelled together.
        request.setShouldCache(false);
        request.setTag(TAG);
        queue.add(request);
    }
}
