/*
 * Sends a user id, verification code and country code to Configs.API_VERIFYSIGNUP and reports the
 * reply through a JsonRequestCallback. Volley routes a received body to the success listener,
 * which parses it and checks "status", and routes network or HTTP errors to the error listener,
 * which asks ErrorHandler for a message. getParams serialises the three stored values into a JSON
 * string sent as the form field "data".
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

public class VerifySignupRequest extends BasePostRequest {
    Context context;
    String muserid;
    String mvcode;
    String mccode;

    /**
     * The three strings share a type, so the order country code, user id, code must match the
     * caller's; a swap compiles.
     */
    public VerifySignupRequest(final Context context, String countrycode, String userid, String vcode, final JsonRequestCallback callback) {

        super(context, Configs.API_VERIFYSIGNUP, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.d("responese=" + response);
                // Parse the JSON response
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only "status":"success" counts as success; any other reply passes its
                    // "message" to onRequestFailed.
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
        this.muserid = userid;
        this.mvcode = vcode;
        this.mccode = countrycode;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", muserid);
            // Example: {"user_id":"5551234","verification_code":"123456","country_code":"44"}; a
            // null value drops that key.
            json.put("verification_code", mvcode);
            json.put("country_code", mccode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("data", json.toString());
        return params;
    }
}
