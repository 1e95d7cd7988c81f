package com.oblarel.hmcb.server;

import android.content.Context;

import com.android.volley.Response;

/**
 * The base of every request: a POST to a path relative to Configs.BASEURL.
 */
public class BasePostRequest extends BaseRequest {

    public BasePostRequest(Context context, String url,
                           Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(context, Method.POST, url, listener, errorListener);
    }
}
