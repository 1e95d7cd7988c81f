/*
 * Fixes the callback result type to JSONObject for object responses.
 */
package com.oblarel.hmcb.server.listeners;

import org.json.JSONObject;

public interface JsonRequestCallback extends RequestCallback<JSONObject> {
}
