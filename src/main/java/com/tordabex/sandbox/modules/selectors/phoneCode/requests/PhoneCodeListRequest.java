/*
 * Sends the request for the full phone code list.
 */
package com.tordabex.sandbox.modules.selectors.phoneCode.requests;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

public class PhoneCodeListRequest extends PhoneCodeBaseRequest {
    public static final String TAG_PHONE_CODE_LISTS = "TAG_PHONE_CODE_LISTS";

    private static final String URL_PHONE_CODE_LISTS = URL_PHONE_CODE + "/lists";

    /**
     * Calls RequestFactory.makeArrayRequest on URL_PHONE_CODE plus /lists with a null body and a
     * null last argument, passing network as the handler and TAG_PHONE_CODE_LISTS as the tag.
     */
    public static void makeRequest(@NonNull Context context, NetworkResponseInterface network) {
        // 0 is the GET request method
        RequestFactory.makeArrayRequest(context, Request.Method.GET, URL_PHONE_CODE_LISTS, null,
                network, TAG_PHONE_CODE_LISTS, null);
    }
}
