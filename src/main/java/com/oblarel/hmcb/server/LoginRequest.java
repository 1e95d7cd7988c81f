/*
 * Sends a login POST to Configs.API_LOGIN and turns the reply into one JsonRequestCallback
 * outcome. The constructor hands the parent a success listener and an error listener, then stores
 * the credentials that getParams later packs into a single JSON form field. A reply counts as
 * success only when its "status" is "success"; anything else, including text that is not JSON,
 * ends in onRequestFailed.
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

public class LoginRequest extends BasePostRequest {
    Context context;
    String muserid;
    String mpassword;
    String mremember;

    public LoginRequest(final Context context, String userid, String password, String remember, final JsonRequestCallback callback) {

        super(context, Configs.API_LOGIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.d("responese=" + response);
                // Parse the JSON response
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply such as {"status":"fail","message":"Wrong password"} takes the else
                    // branch and passes the server's text on; if "message" is absent, getString
                    // throws and the catch reports an ErrorHandler message instead.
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
        // Fields can only be set after super() returns; the listeners use only callback and
        // context, so they never need these values.
        this.muserid = userid;
        this.mpassword = password;
        this.mremember = remember;
    }


    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        // Android's JSONObject removes a key put with a null value, so a null userid yields JSON
        // without "user_id".
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", muserid);
            json.put("password", mpassword);
            json.put("remember", mremember);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("data", json.toString());
        return params;
    }
}
