/*
 * Asks the server about app updates by sending a GET array request to the apps path, with the
 * version and app name as query parameters.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

public class UpdateRequest extends ServerRequest {
    public static final String TAG_CHECK_UPDATES = "TAG_CHECK_UPDATES";

    /**
     * Starts from a fresh root builder each time, so the "apps" segment is never added twice.
     */
    protected static Uri.Builder getAppsUriBuilder() {
        Uri.Builder appsUriBuilder = getRootAPIUriBuilder();
        appsUriBuilder.appendPath("apps");
        return appsUriBuilder;
    }

    public static void checkUpdates(Context context, NetworkResponseInterface networkResponseInterface, String version, String app) {
        Uri.Builder uriBuilder = getAppsUriBuilder();
        // Uri.Builder percent-encodes the values; version "1.2" and app "x" give a URL ending in
        // "apps?version=1.2&app=x".
        uriBuilder.appendQueryParameter("version", version);
        uriBuilder.appendQueryParameter("app", app);
        String url = uriBuilder.toString();

        RequestFactory.makeArrayRequest(context, Request.Method.GET, url, null, networkResponseInterface, TAG_CHECK_UPDATES, null);
    }


}
