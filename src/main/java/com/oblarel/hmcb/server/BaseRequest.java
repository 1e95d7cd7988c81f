/*
 * Common base for the app's Volley string requests. It prefixes each relative endpoint with
 * Configs.BASEURL, logs the full URL, sets a retry policy from Constants, keeps the Context weakly
 * and sends a fixed user-agent header.
 */
package com.oblarel.hmcb.server;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.oblarel.hmcb.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The Base Request class for String Request
 */
public abstract class BaseRequest extends StringRequest {

    protected WeakReference<Context> mContext;

    protected BaseRequest(Context context, int method, String url,
                          Response.Listener<String> listener,
                          Response.ErrorListener errorListener) {
        super(method, Configs.BASEURL+url, listener, errorListener);

        Logger.d(Configs.BASEURL+url);

        // With these values the first timeout is 3000 ms, and each retry grows it by twice its
        // current value (3000, then 9000, then 27000), for up to 3 retries.
        setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT, Constants.MAX_RETRIES,
                Constants.BACKOFF_MULT));

        // Held weakly so a queued request does not keep the Context alive.
        mContext = new WeakReference<Context>(context);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // A new map replaces the superclass headers, so the user-agent entry is the only header
        // set here.
        Map<String, String> map = new HashMap<String, String>();
        map.put("user-agent", Configs.APP_USER_AGENT_NAME);
        return map;
    }

}
