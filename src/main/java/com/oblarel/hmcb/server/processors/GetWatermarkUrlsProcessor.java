/*
 * Builds a GetWatermrkUrlRequest and adds it to the inherited queue; request simply forwards to
 * processData.
 */
package com.oblarel.hmcb.server.processors;

import android.content.Context;

import com.oblarel.hmcb.server.GetWatermrkUrlRequest;
import com.oblarel.hmcb.server.listeners.JsonRequestCallback;

public class GetWatermarkUrlsProcessor extends BaseProcessor {
    private static final String TAG = GetWatermarkUrlsProcessor.class.getSimpleName();

    public GetWatermarkUrlsProcessor(Context context) {
        super(context);
    }


    public void request(Context context, JsonRequestCallback callback) {
        processData(context, callback);
    }

    private void processData(Context context, JsonRequestCallback callback) {
        GetWatermrkUrlRequest request = new GetWatermrkUrlRequest(context, callback);
        // Caching is on, so Volley may answer a repeat call from its cache as the response headers
        // allow; the tag groups these requests.
        request.setShouldCache(true);
        request.setTag(TAG);
        queue.add(request);
    }
}
