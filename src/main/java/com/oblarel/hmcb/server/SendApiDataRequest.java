/*
 * Posts a caller-supplied JSON string, labelled with an app UUID, to Configs.API_SENDAPIDATA and
 * reports the reply through a JsonRequestCallback. Unlike the credential requests, getParams
 * builds no JSON itself: it forwards the string unchanged in the "data" field next to an
 * "app-uuid" field. Replies are judged the same way, as success only when "status" is "success".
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

public class SendApiDataRequest extends BasePostRequest {
    Context context;
    String muuid;
    String mJsonString;

    public SendApiDataRequest(final Context context, String uuid, String jsonString, final JsonRequestCallback callback) {
        super(context, Configs.API_SENDAPIDATA, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.d("responese=" + response);
                // Parse the JSON response
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any other status, or none at all, sends the server's "message" to
                    // onRequestFailed.
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("success")) {
                        callback.onRequestSuccess(jsonObject);
                    } else {
                        callback.onRequestFailed(jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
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
        this.muuid = uuid;
        this.mJsonString = jsonString;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        // Null inputs become empty strings so the map never holds a null value; the replacement is
        // written back to the fields, so later calls see "" as well.
        if (muuid == null)
            muuid = "";
        params.put("app-uuid", muuid);
        if (mJsonString == null)
            mJsonString = "";
        params.put("data", mJsonString);
        return params;
    }
}
