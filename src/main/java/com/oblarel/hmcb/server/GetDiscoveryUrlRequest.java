/*
 * Calls the discovery-url endpoint with no form parameters and reports the result through a
 * JsonRequestCallback. The response listener parses the body as a JSON object. It passes the whole
 * object to onRequestSuccess only when the object's status field equals success; otherwise it
 * passes the object's message field to onRequestFailed. Parse failures and Volley errors are
 * turned into short messages by ErrorHandler.getErrorMessage.
 */
package com.oblarel.hmcb.server;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblarel.hmcb.Logger;
import com.oblarel.hmcb.server.listeners.JsonRequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDiscoveryUrlRequest extends BasePostRequest {

    Context context;


    public GetDiscoveryUrlRequest(final Context context,
                              final JsonRequestCallback callback) {

        super(context, Configs.API_GETDISCOVERYURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d("responese=" + response);

                try {

                    JSONObject jObj = new JSONObject(response);

                    // The comparison is case-sensitive, and a missing status counts as failure.
                    // For example, {"status":"fail","message":"x"} reports x.
                    if (jObj.has("status") && jObj.getString("status").equals("success")) {
                        callback.onRequestSuccess(jObj);
                    } else {
                        // If message is missing as well, getString throws, and the catch below
                        // still reports a failure.
                        callback.onRequestFailed(jObj.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    // A JSONException is not a Volley error, so getErrorMessage returns UNKNOWN
                    // ERROR here.
                    callback.onRequestFailed(ErrorHandler.getErrorMessage(context, e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("error=" + (error != null ? error.getMessage() : "unknown error"));

                callback.onRequestFailed(ErrorHandler.getErrorMessage(context, error));
            }
        });


    }
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // An empty map, so this request adds no form fields of its own.
        Map<String, String> params = new HashMap<String, String>();

        return params;
    }
}
