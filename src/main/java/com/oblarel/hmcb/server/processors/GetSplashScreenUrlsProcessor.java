/*
 * Builds a GetSplashScreenUrlsRequest and queues it; the callback receives the result as a
 * JSONArray.
 */
package com.oblarel.hmcb.server.processors;

import android.content.Context;

import com.oblarel.hmcb.server.GetSplashScreenUrlsRequest;
import com.oblarel.hmcb.server.listeners.JsonArrayRequestCallback;

public class GetSplashScreenUrlsProcessor extends BaseProcessor {
    private static final String TAG = GetSplashScreenUrlsProcessor.class.getSimpleName();

    public GetSplashScreenUrlsProcessor(Context context) {
        super(context);
    }


    public void request(Context context,  JsonArrayRequestCallback callback) {
        processData(context, callback);
    }

    private void processData(Context context, JsonArrayRequestCallback callback) {
        GetSplashScreenUrlsRequest request = new GetSplashScreenUrlsRequest(context, callback);
        // Caching is on, so Volley may answer a repeat call from its cache as the response headers
        // allow; the tag groups these requests.
        request.setShouldCache(true);
        request.setTag(TAG);
        queue.add(request);
    }
}
