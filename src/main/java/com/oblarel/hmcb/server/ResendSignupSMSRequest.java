/*
 * Asks the server to send the signup SMS again for a user id and country code, and reports the
 * JSON reply to the callback. The callback gets onRequestSuccess with the whole object when status
 * is "success", and onRequestFailed with a message otherwise. Replies that are not JSON, and
 * Volley errors, are turned into messages by ErrorHandler.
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

/**
 * Posts user id and country code to "mobile-api/resend-verification-sms/".
 */
public class ResendSignupSMSRequest extends BasePostRequest {
    String muserid;
    String mccode;

    /**
     * Volley calls getParams only when it writes the request, so the two values stored after super
     * are in place by then.
     */
    public ResendSignupSMSRequest(final Context context, String countrycode, String userid, final JsonRequestCallback callback) {

        super(context, Configs.API_RESENDSIGNUPSMS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.d("responese=" + response);
                // Parse the JSON response
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("success")) {
                        callback.onRequestSuccess(jsonObject);
                    } else {
                        // A reply lacking message makes getString throw JSONException, and the
                        // catch then reports the ErrorHandler text rather than the server's.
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
                // The null check on error serves only the log line; ErrorHandler receives the
                // error as it is.
                Logger.e("error=" + (error != null ? error.getMessage() : "unknown error"));
                callback.onRequestFailed(ErrorHandler.getErrorMessage(context, error));

            }
        });
        this.muserid = userid;
        this.mccode = countrycode;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        // Both values are sent as one JSON string under the form key "data".
        JSONObject json = new JSONObject();
        try {
            // Both keys go into one JSON object; a null value leaves its key out, as
            // JSONObject.put removes the mapping.
            json.put("user_id", muserid);
            json.put("country_code", mccode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("data", json.toString());
        return params;
    }
}
