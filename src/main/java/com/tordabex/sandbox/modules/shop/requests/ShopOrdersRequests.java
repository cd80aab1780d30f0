/*
 * Asks the server for a single shop order by id, sending a GET to the client shops orders endpoint
 * with no body; the caller's response interface and caller tag are passed to RequestFactory
 * together with TAG_GET_ORDER_BY_ID.
 */
package com.tordabex.sandbox.modules.shop.requests;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;
import com.tordabex.sandbox.network.serverRequests.ServerRequest;

public class ShopOrdersRequests extends ServerRequest {

    public static final String TAG_GET_ORDER_BY_ID = "TAG_GET_ORDER_BY_ID";

    protected static final String URL_BASE = ROOT_API + "/client/shops";

    protected static final String URL_ORDERS = URL_BASE + "/orders";

    public static void getOrder(Context context, NetworkResponseInterface responseInterface, Object callerTag,
                                Integer orderId) {
        Uri uri = Uri.parse(URL_ORDERS);
        Uri.Builder uriB = uri.buildUpon();
        // orderId must not be null, since toString is called on it; id 42 gives ROOT_API +
        // "/client/shops/orders/42".
        uriB.appendPath(orderId.toString());
        // method 0 is GET
        RequestFactory.makeObjectRequest(context, Request.Method.GET, uriB.toString(), null,
                responseInterface, TAG_GET_ORDER_BY_ID, callerTag, null);
    }
}
