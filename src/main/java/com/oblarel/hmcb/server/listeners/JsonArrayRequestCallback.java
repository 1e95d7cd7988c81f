/*
 * Fixes the callback result type to JSONArray for array responses.
 */
package com.oblarel.hmcb.server.listeners;

import org.json.JSONArray;

public interface JsonArrayRequestCallback extends RequestCallback<JSONArray> {
}
