/*
 * Builds a GetMenuItemsRequest for the given name and queues it; results arrive as a JSONArray
 * through the callback.
 */
package com.oblarel.hmcb.server.processors;

import android.content.Context;

import com.oblarel.hmcb.server.GetMenuItemsRequest;
import com.oblarel.hmcb.server.listeners.JsonArrayRequestCallback;

public class GetMenuItemsProcessor extends BaseProcessor {
    private static final String TAG = GetMenuItemsProcessor.class.getSimpleName();

    public GetMenuItemsProcessor(Context context) {
        super(context);
    }


    public void request(Context context, String name, JsonArrayRequestCallback callback) {
        processData(context, name, callback);
    }

    private void processData(Context context, String name, JsonArrayRequestCallback callback) {
        GetMenuItemsRequest request = new GetMenuItemsRequest(context, name, callback);
        // Caching is on, so Volley may answer a repeat call from its cache as the response headers
        // allow; the tag groups these requests.
        request.setShouldCache(true);
        request.setTag(TAG);
        queue.add(request);
    }
}
