/*
 * Builds a SendApiDataRequest carrying a UUID and a prepared data string and queues it; the
 * outcome reaches the JsonRequestCallback.
 */
package com.oblarel.hmcb.server.processors;

import android.content.Context;

import com.oblarel.hmcb.server.SendApiDataRequest;
import com.oblarel.hmcb.server.listeners.JsonRequestCallback;

public class SendApiDataProcessor extends BaseProcessor {
    private static final String TAG = SendApiDataProcessor.class.getSimpleName();

    public SendApiDataProcessor(Context context) {
        super(context);
    }


    public  void request(Context context, String uuid,String data, JsonRequestCallback callback) {
        processData(context, uuid,data, callback);
    }

    private void processData(Context context,String uuid,String data, JsonRequestCallback callback) {
        SendApiDataRequest request = new SendApiDataRequest(context,uuid,data, callback);
        // Caching is off, so each send reaches the server; the class-name tag lets pending sends
        // be cancelled together.
        request.setShouldCache(false);
        request.setTag(TAG);
        queue.add(request);
    }
}
