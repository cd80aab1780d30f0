/*
 * Callbacks a fragment implements for a Volley request's outcome: one onSuccess per response shape
 * (String, JSONArray, JSONObject), an error with its code, and a no-network notice.
 */
package com.tordabex.sandbox.controllers;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network response interface to fragment.
 */
public interface NetworkResponseInterface {

    void onSuccess(String tag, Object Key, String response);

    void onSuccess(String tag, Object Key, JSONArray response);

    void onSuccess(String tag, Object Key, JSONObject response);

    void onError(String tag, Object Key, int errorCode, VolleyError e);

    void onNetworkUnAvailable(String tag, Object Key, boolean isConnectedToInternet);

}
