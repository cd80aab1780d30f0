/*
 * Each public method fixes one HTTP method and path and delegates to send. send joins the path to
 * the current instance's REST base URL, sets timeouts, a JSON Accept header and the default
 * request headers, and writes a UTF-8 JSON body when one is given. It then reads the response body
 * as text. The call blocks the calling thread until the answer arrives or a timeout expires.
 */
package com.caltevan.akario.http;

import android.net.Uri;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.model.InstanceModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.utils.RequestHeaderUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Synchronous REST calls for the background tasks, on the same endpoints as the Volley requests.
 * Each returns the status and body, or null when no answer came (no network, bad URL).
 */
public class MyHttpRequest {

    /**
     * 30 seconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 30 * 1000;

    public static HttpResult getGroupChats() {
        return send("GET", "/client/chatgroups", null);
    }

    public static HttpResult getGroupChatInfo(int roomId) {
        return send("GET", "/client/chatgroups/" + roomId + "/all", null);
    }

    public static HttpResult getFriendsList() {
        return send("GET", "/client/buddies", null);
    }

    public static HttpResult getFriendRequestsList() {
        return send("GET", "/client/buddies/requests", null);
    }

    public static HttpResult getOrderInfo(int orderId) {
        return send("GET", "/client/orders/" + orderId, null);
    }

    public static HttpResult getUserProfile(String userId) {
        // Uri.encode percent-escapes the id so characters such as spaces or '&' cannot break the
        // query string.
        return send("GET", "/client/user/profile/basic?user_id=" + Uri.encode(userId), null);
    }

    public static HttpResult submitUserEmailOrPhone(String jsonBody) {
        return send("POST", "/client/user/password/forget/submit", jsonBody);
    }

    public static HttpResult submitUserInfo(String jsonBody) {
        return send("POST", "/client/user/register/submit", jsonBody);
    }

    /**
     * Read on every call, not frozen at class load like Url.BASE_URl, so the instance chosen at
     * start-up is the one used.
     */
    private static String getBaseUrl() {
        // Prefers the static instance and falls back to the session's instance model when it is
        // not set.
        InstanceModel instance = InstanceModel.getInstance();
        if (instance == null) {
            instance = CurrentSession.getInstanceModel();
        }
        return instance.getRESTApiUrl();
    }

    private static HttpResult send(String method, String path, String body) {
        HttpURLConnection connection = null;
        try {
            // For example, getGroupChatInfo(12) opens the base URL followed by
            // "/client/chatgroups/12/all".
            connection = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Accept", "application/json");
            // setRequestProperty replaces an existing value with the same key, so a default header
            // named Accept would override the one set above.
            Map<String, String> headers = RequestHeaderUtils.createDefaultHeaders(XMPPServiceController.getService());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Only the POST helpers pass a body; GET calls skip output entirely, so no request
            // body is sent with them.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request and reads the status, so HTTP error codes come
            // back in the result instead of as exceptions.
            int code = connection.getResponseCode();
            // For codes of 400 and above, getInputStream would throw, so the error stream is read
            // instead; it can be null, which yields a null body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new HttpResult(code, read(in));
        } catch (IOException e) {
            XMPPServiceController.printStackTrace(e);
            return null;
        } finally {
            // Runs on both the success and the failure path, releasing the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        // try-with-resources closes the stream passed in, whichever of the two it was.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Always decoded as UTF-8, whatever charset the response declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
