/*
 * Sends the customer and card calls under one base path. Each method builds a URL from BASE_URL,
 * optionally a JSON body, and passes both to RequestFactory.makeObjectRequest with a Volley HTTP
 * method. Results come back through the supplied NetworkResponseInterface. callbackTag and
 * baseObjectTag are passed through unchanged so the callback can tell responses apart. The methods
 * share no state and need no call order.
 */
package com.tordabex.sandbox.modules.accountManager.requests;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;
import com.tordabex.sandbox.network.serverRequests.ServerRequest;

import org.json.JSONObject;

public class CustomersRequests extends ServerRequest {
    /**
     * Fixed once at class load from ROOT_API. Paths are appended to it as segments, so
     * getCustomer, for example, targets BASE_URL + "/single".
     */
    protected static final String BASE_URL = ROOT_API + "/client/user/customers";

    // Request methods: 0 = GET, 1 = POST, 2 = PUT, 3 = DELETE
    public static void getCustomer(@NonNull Context context,
                                   @NonNull NetworkResponseInterface callback,
                                   @Nullable String callbackTag,
                                   @Nullable Object baseObjectTag) {
        // GET with a null body; everything the request needs is in the path.
        Uri.Builder uriBuilder = Uri.parse(BASE_URL).buildUpon();
        uriBuilder.appendPath("single");
        RequestFactory.makeObjectRequest(context, Request.Method.GET, uriBuilder.toString(), null, callback, callbackTag, baseObjectTag, null);
    }

    /**
     * Posts to BASE_URL itself. With org.json, putting a null value removes the key, so a null
     * sms_id or sms_code is left out of the body rather than sent as JSON null.
     */
    public static void postCustomer(@NonNull Context context,
                                    @NonNull NetworkResponseInterface callback,
                                    @Nullable String callbackTag,
                                    @Nullable Object baseObjectTag,
                                    @NonNull String token_id, @Nullable String sms_id, @Nullable String sms_code) {
        Uri.Builder uriBuilder = Uri.parse(BASE_URL).buildUpon();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token_id", token_id);
            jsonObject.put("sms_id", sms_id);
            jsonObject.put("sms_code", sms_code);
        } catch (Exception ignored) {
        }
        RequestFactory.makeObjectRequest(context, Request.Method.POST, uriBuilder.toString(), jsonObject, callback, callbackTag, baseObjectTag, null);
    }

    /**
     * Sends the same body as postCustomer; only the extra "card" segment separates adding a card
     * from creating the customer.
     */
    public static void postCard(@NonNull Context context,
                                @NonNull NetworkResponseInterface callback,
                                @Nullable String callbackTag,
                                @Nullable Object baseObjectTag,
                                @NonNull String token_id, @Nullable String sms_id, @Nullable String sms_code) {
        Uri.Builder uriBuilder = Uri.parse(BASE_URL).buildUpon();
        uriBuilder.appendPath("card");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token_id", token_id);
            jsonObject.put("sms_id", sms_id);
            jsonObject.put("sms_code", sms_code);
        } catch (Exception ignored) {
        }
        RequestFactory.makeObjectRequest(context, Request.Method.POST, uriBuilder.toString(), jsonObject, callback, callbackTag, baseObjectTag, null);
    }

    /**
     * Uses PUT on BASE_URL with no extra segment and carries the card id in the body, whereas
     * deleteCard carries it in the path.
     */
    public static void setDefaultCard(@NonNull Context context,
                                      @NonNull NetworkResponseInterface callback,
                                      @Nullable String callbackTag,
                                      @Nullable Object baseObjectTag,
                                      @NonNull String card_id) {
        Uri.Builder uriBuilder = Uri.parse(BASE_URL).buildUpon();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("card_id", card_id);
        } catch (Exception ignored) {
        }
        RequestFactory.makeObjectRequest(context, Request.Method.PUT, uriBuilder.toString(), jsonObject, callback, callbackTag, baseObjectTag, null);
    }

    /**
     * DELETE to BASE_URL/card/{card_id} with no body. appendPath encodes the segment, so a card_id
     * containing "/" or spaces stays a single path segment.
     */
    public static void deleteCard(@NonNull Context context,
                                 @NonNull NetworkResponseInterface callback,
                                 @Nullable String callbackTag,
                                 @Nullable Object baseObjectTag,
                                 @NonNull String card_id) {
        Uri.Builder uriBuilder = Uri.parse(BASE_URL).buildUpon();
        uriBuilder.appendPath("card");
        uriBuilder.appendPath(card_id);
        RequestFactory.makeObjectRequest(context, Request.Method.DELETE, uriBuilder.toString(), null, callback, callbackTag, baseObjectTag, null);
    }

}
