/*
 * Requests the list of splash-screen URLs and reports it through a JsonArrayRequestCallback,
 * sending no form parameters. The listener turns the body into a JSON object. When status equals
 * success, only its data array reaches onRequestSuccess; otherwise the message field goes to
 * onRequestFailed. Bodies that are not valid JSON, and errors from Volley itself, are converted by
 * ErrorHandler.getErrorMessage before onRequestFailed is called.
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

public class GetSplashScreenUrlsRequest extends BasePostRequest {

    Context context;

    public GetSplashScreenUrlsRequest(final Context context,
                                      final JsonArrayRequestCallback callback) {

        super(context, Configs.API_GETSPLASHSCREENURLS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d("responese=" + response);

                try {

                    JSONObject jObj = new JSONObject(response);

                    if (jObj.has("status") && jObj.getString("status").equals("success")) {
                        // A success response whose data is missing or is not an array throws, and
                        // the callback then sees UNKNOWN ERROR.
                        callback.onRequestSuccess(jObj.getJSONArray("data"));
                    } else {
                        // A failure response lacking message also throws and ends in the catch
                        // below.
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



    }
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The map is empty, so no form fields are sent.
        Map<String, String> params = new HashMap<String, String>();

        return params;
    }
}
