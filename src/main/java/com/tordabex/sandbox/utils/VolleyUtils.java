package com.tordabex.sandbox.utils;

import android.content.Context;
import android.view.View;

import com.android.volley.VolleyError;
import com.caltevan.utils.MLog;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows failed REST requests. The backend's error body is {"message": "..."}.
 */
public class VolleyUtils {

    private static final String TAG = VolleyUtils.class.getSimpleName();

    /**
     * Logs the error and, when a view is given, shows the server's message (or a generic network
     * error) in a snackbar on it.
     */
    public static void showVolleyErrorLogAndSnack(Context context, View view, VolleyError error) {
        int status = error != null && error.networkResponse != null ? error.networkResponse.statusCode : 0;
        MLog.e(TAG, "request failed, status " + status + ": " + error);
        if (view != null) {
            SnackUtils.showErrorSnackBar(context != null ? context : view.getContext(), view,
                    getErrorObject(error), R.string.str_network_error);
        }
    }

    /**
     * The "message" of the server's error body, or null when there is none.
     */
    public static Object getErrorObject(VolleyError error) {
        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
            return null;
        }
        try {
            String message = JsonUtils.getString(new JSONObject(new String(error.networkResponse.data, "utf-8")), "message");
            return message.isEmpty() ? null : message;
        } catch (JSONException | UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Shows the error object if it is a message, else a generic network error; nothing without a
     * view.
     */
    public static void showErrorSnack(Object errorObject, View view) {
        if (view != null) {
            SnackUtils.showErrorSnackBar(view.getContext(), view, errorObject, R.string.str_network_error);
        }
    }
}
