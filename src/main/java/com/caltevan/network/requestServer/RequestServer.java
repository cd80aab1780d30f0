package com.caltevan.network.requestServer;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;

/**
 * The app's one Volley queue, without a cache: Volley.newRequestQueue refers to Apache HttpClient
 * (its old-Android fallback) and revalidating cached answers uses HttpClient's DateUtils, and
 * Android no longer ships either. Its HTTP stack sends PATCH on any host (see PatchHurlStack).
 */
public class RequestServer {

    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new PatchHurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public static void addToRequestQueue(Request<?> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }
}
