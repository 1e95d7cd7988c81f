/*
 * Posts a user id, a new password and a token to Configs.API_VERIFYCHANGEPASSWORD and reports the
 * reply through a JsonRequestCallback. The constructor wires the shared success and error handling
 * and stores the values; getParams later packs user id, password and token into a JSON string
 * under the form field "data". Success needs "status" equal to "success"; otherwise the server's
 * "message", or an ErrorHandler text, goes to onRequestFailed.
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

public class VerifyChangePasswordRequest extends BasePostRequest {
    Context context;
    String muserid, mToken, mPwd;
    String mccode;

    /**
     * All four values are Strings, so callers must keep the order country code, user id, password,
     * token; a swapped pair still compiles.
     */
    public VerifyChangePasswordRequest(final Context context,String countrycode, String   userid, String Pwd, String Token, final JsonRequestCallback callback) {

        super(context, Configs.API_VERIFYCHANGEPASSWORD, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.d("responese=" + response);
                // Parse the JSON response
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Missing "status" counts as failure, just like any value other than
                    // "success".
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
        this.mccode = countrycode;
        this.mPwd = Pwd;
        this.mToken = Token;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject json = new JSONObject();
        try {
            // The JSON holds three keys, e.g.
            // {"user_id":"u1","password":"newpw","token":"abc123"}; the country code is not among
            // them.
            json.put("user_id", muserid);
            json.put("password", mPwd);
            json.put("token",mToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("data", json.toString());
        return params;
    }
}
