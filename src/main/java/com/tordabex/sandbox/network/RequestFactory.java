/*
 * Uses one Volley request class for all three answer kinds. The make methods pick the kind and
 * turn a JSON body into text. send() either answers at once when offline or queues the request
 * under its tag. FactoryRequest then parses the bytes by kind, and deliverResponse routes the
 * result to the onSuccess overload that matches its runtime class. In deliverError, a
 * NoConnectionError becomes onNetworkUnAvailable after a fresh connectivity check, and every other
 * error becomes onError with the HTTP status or 0.
 */
package com.tordabex.sandbox.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltevan.network.requestServer.RequestServer;
import com.caltevan.utils.MLog;
import com.caltevan.utils.RequestHeaderUtils;
import com.caltevan.utils.Utils;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends REST requests on the shared Volley queue and answers on a NetworkResponseInterface:
 * onSuccess(tag, caller, body) with the body as JSONObject, JSONArray or String by request kind
 * (an empty body gives an empty object or array); onError(tag, caller, HTTP status, error) with
 * the server's body in error.networkResponse.data (status 0 when no HTTP answer came, e.g. a
 * timeout or an unreadable body); onNetworkUnAvailable(tag, caller, device connected) when there
 * is no network or the server cannot be reached. The caller object is handed back untouched.
 * Every request carries RequestHeaderUtils' default headers; the given headers add to them and
 * win on the same name.
 */
public class RequestFactory {

    private static final String TAG = RequestFactory.class.getSimpleName();

    // One try only, so a POST that timed out is never sent twice.
    private static final int TIMEOUT_MS = 20000;

    /**
     * The kind fixes both the parse and the onSuccess overload that is called: 0 gives the raw
     * String, 1 a JSONObject, 2 a JSONArray.
     */
    private static final int KIND_STRING = 0;
    private static final int KIND_OBJECT = 1;
    private static final int KIND_ARRAY = 2;

    public static void makeObjectRequest(Context context, int method, String url, JSONObject body,
                                         NetworkResponseInterface callback, String tag, Object caller) {
        // The short overloads pass null headers, so only the default headers go out.
        makeObjectRequest(context, method, url, body, callback, tag, caller, null);
    }

    public static void makeObjectRequest(Context context, int method, String url, JSONObject body,
                                         NetworkResponseInterface callback, String tag, Object caller,
                                         Map<String, String> headers) {
        // The JSONObject is serialized here; a null body makes FactoryRequest fall back to
        // Volley's own body and content type.
        send(context, new FactoryRequest(context, method, url, KIND_OBJECT,
                body == null ? null : body.toString(), null, headers, callback, tag, caller));
    }

    public static void makeArrayRequest(Context context, int method, String url, JSONArray body,
                                        NetworkResponseInterface callback, String tag, Object caller) {
        makeArrayRequest(context, method, url, body, callback, tag, caller, null);
    }

    public static void makeArrayRequest(Context context, int method, String url, JSONArray body,
                                        NetworkResponseInterface callback, String tag, Object caller,
                                        Map<String, String> headers) {
        send(context, new FactoryRequest(context, method, url, KIND_ARRAY,
                body == null ? null : body.toString(), null, headers, callback, tag, caller));
    }

    public static void makeStringRequest(Context context, int method, String url,
                                         NetworkResponseInterface callback, String tag, Object caller,
                                         Map<String, String> headers) {
        // This overload passes null params, so no form body is sent.
        makeStringRequest(context, method, url, callback, tag, caller, null, headers);
    }

    /**
     * params, when given, go as a form-encoded body (Volley sends one for POST, PUT and PATCH).
     */
    public static void makeStringRequest(Context context, int method, String url,
                                         NetworkResponseInterface callback, String tag, Object caller,
                                         Map<String, String> params, Map<String, String> headers) {
        send(context, new FactoryRequest(context, method, url, KIND_STRING, null, params, headers,
                callback, tag, caller));
    }

    private static void send(Context context, FactoryRequest request) {
        // When there is no network, the callback gets onNetworkUnAvailable(tag, caller, false) at
        // once on the calling thread, and nothing is queued.
        if (!Utils.isNetworkAvailable(context)) {
            request.answerNoNetwork(false);
            return;
        }
        // The request's tag is also its queue tag in RequestServer.
        RequestServer.addToRequestQueue(request, request.tag);
    }

    private static class FactoryRequest extends Request<Object> {
        private final Context context;
        private final int kind;
        private final String body;
        private final Map<String, String> params;
        private final Map<String, String> headers;
        private final NetworkResponseInterface callback;
        private final String tag;
        private final Object caller;

        FactoryRequest(Context context, int method, String url, int kind, String body,
                       Map<String, String> params, Map<String, String> headers,
                       NetworkResponseInterface callback, String tag, Object caller) {
            super(method, url, null);
            // Only the application context is kept on the queued request; the given context is
            // still used for the default headers.
            this.context = context.getApplicationContext();
            this.kind = kind;
            this.body = body;
            this.params = params;
            this.headers = RequestHeaderUtils.createDefaultHeaders(context);
            if (headers != null) {
                this.headers.putAll(headers);
            }
            this.callback = callback;
            this.tag = tag;
            this.caller = caller;
            // setShouldCache(false) keeps Volley from storing or serving cached answers; with 0
            // retries, the 1f backoff multiplier has no effect.
            setShouldCache(false);
            setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Map<String, String> getParams() {
            // Volley form-encodes these only when getBody falls through to super, that is, when no
            // JSON body was given.
            return params;
        }

        @Override
        public String getBodyContentType() {
            return body != null ? "application/json; charset=utf-8" : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            if (body == null) {
                return super.getBody();
            }
            try {
                // Java guarantees UTF-8 support, so the catch below is not reached.
                return body.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decoded as UTF-8 whatever charset the response's Content-Type names.
                String text = new String(response.data, "utf-8");
                Object result;
                if (kind == KIND_STRING) {
                    result = text;
                } else if (kind == KIND_OBJECT) {
                    // A whitespace-only body such as "" or " \n" gives an empty object instead of
                    // an error, but text of the wrong shape, such as "[]" for KIND_OBJECT, becomes
                    // a ParseError.
                    result = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                } else {
                    result = text.trim().isEmpty() ? new JSONArray() : new JSONArray(text);
                }
                // JSON comes as UTF-8; Volley's HttpHeaderParser is left out as it needs Apache
                // HttpClient classes; no cache entry, as the queue keeps none (see RequestServer)
                return Response.success(result, null);
            } catch (UnsupportedEncodingException | JSONException e) {
                // A ParseError built this way carries no networkResponse, so the caller gets
                // onError with status 0.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(Object result) {
            // With a null callback, the answer is dropped.
            if (callback == null) {
                return;
            }
            if (result instanceof JSONObject) {
                callback.onSuccess(tag, caller, (JSONObject) result);
            } else if (result instanceof JSONArray) {
                callback.onSuccess(tag, caller, (JSONArray) result);
            } else {
                callback.onSuccess(tag, caller, (String) result);
            }
        }

        @Override
        public void deliverError(VolleyError error) {
            if (error instanceof NoConnectionError) {
                // NoConnectionError means no connection to the server was made; the live
                // connectivity check tells the callback whether the device itself is online.
                answerNoNetwork(Utils.isNetworkAvailable(context));
                return;
            }
            // For example, a TimeoutError has no networkResponse and reports 0, while a 500 reply
            // reports 500.
            int status = error.networkResponse != null ? error.networkResponse.statusCode : 0;
            MLog.e(TAG, tag + ": " + getUrl() + " failed with " + status + " " + error);
            if (callback != null) {
                callback.onError(tag, caller, status, error);
            }
        }

        /**
         * Called from send() with false, since its connectivity check has just failed, and from
         * deliverError with the live check.
         */
        void answerNoNetwork(boolean connected) {
            MLog.e(TAG, tag + ": " + getUrl() + " failed: no network or server unreachable");
            if (callback != null) {
                callback.onNetworkUnAvailable(tag, caller, connected);
            }
        }
    }
}
