/*
 * Fetches the items of a named header menu and reports them through a JsonArrayRequestCallback.
 * The name given to the constructor is stored and sent later as the name form field when getParams
 * runs. The response listener parses the body as a JSON object. On status success it hands over
 * only the data array; otherwise it passes the message field to onRequestFailed. Parse and Volley
 * failures go through ErrorHandler.getErrorMessage.
 */
package com.oblarel.hmcb.server;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblarel.hmcb.Logger;
import com.oblarel.hmcb.server.listeners.JsonArrayRequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMenuItemsRequest extends BasePostRequest {

    Context context;

    String mName;

    public GetMenuItemsRequest(final Context context,
                                  final String name,
                                  final JsonArrayRequestCallback callback) {

        super(context, Configs.API_GETMENUITEMS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d("responese=" + response);

                try {

                    JSONObject jObj = new JSONObject(response);

                    if (jObj.has("status") && jObj.getString("status").equals("success")) {
                        // A success response without a data array throws here, and the failure is
                        // reported as UNKNOWN ERROR.
                        callback.onRequestSuccess(jObj.getJSONArray("data"));
                    } else {
                        callback.onRequestFailed(jObj.getString("message"));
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

        // Assigned after super returns, because the anonymous listeners cannot use instance fields
        // before then. getParams reads this field only when the request body is built.
        mName = name;
    }
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();

        // A null name is sent as an empty string rather than being left out.
        if(mName == null)
            mName = "";

        params.put("name", mName);

        return params;
    }
}
