/*
 * Submits a new account's country code, user id and password to Configs.API_SIGNUP and routes the
 * reply to a JsonRequestCallback. Volley calls the success listener with the raw body and the
 * error listener on network or HTTP failures; each listener ends in one callback call. getParams
 * bundles the three stored values into a JSON string under the single form field "data".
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

public class SignupRequest extends BasePostRequest {
    Context context;
    String muserid;
    String mpassword;
    String mccode;

    public SignupRequest(final Context context, String countrycode, String userid, String password, final JsonRequestCallback callback) {

        super(context, Configs.API_SIGNUP, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.d("responese=" + response);
                // Parse the JSON response
                try {
                    // A body that is not JSON throws here and is reported through ErrorHandler
                    // rather than as server text.
                    JSONObject jsonObject = new JSONObject(response);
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
        this.mpassword = password;
        this.mccode = countrycode;
    }


    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject json = new JSONObject();
        try {
            // Example form value: data={"user_id":"5551234","password":"pw","country_code":"44"};
            // a null value is left out, because Android's JSONObject drops keys put with null.
            json.put("user_id", muserid);
            json.put("password", mpassword);
            json.put("country_code", mccode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("data", json.toString());
        return params;
    }
}
