/*
 * Gives each processor the request queue returned by Volley.getInstance(), fetched once when the
 * processor is constructed.
 */
package com.oblarel.hmcb.server.processors;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.oblarel.hmcb.volley.Volley;

public class BaseProcessor {
    protected RequestQueue queue;

    protected BaseProcessor(Context context) {
        queue = Volley.getInstance().getRequestQueue();
    }
}
