/*
 * Fetches the current room orders as GET array requests on one URL, either paged by offset or
 * filtered by a search term.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

public class MyRoomOrdersRequest extends ServerRequest {

    private static String SEARCH = "search";
    private static String URL_MY_ROOMS = ROOT_API + "/client/orders/current";
    public static String TAG_MY_ROOM_ORDERS = "TAG_MY_ROOM_ORDERS";
    public static String TAG_SEARCH_MY_ROOM_ORDERS = "TAG_SEARCH_MY_ROOM_ORDERS";

    public static void getMyRoomOrders(Context context,
                                       NetworkResponseInterface networkResponseInterface,
                                       Integer offset){

        Uri uri = Uri.parse(URL_MY_ROOMS);
        Uri.Builder uriBuilder = uri.buildUpon();
        // offset must be non-null; only a positive value adds ?offset=, and offset also goes on in
        // the extra-object slot.
        if(offset > 0) {
            uriBuilder.appendQueryParameter("offset", offset.toString());
        }
        RequestFactory.makeArrayRequest(context,
                Request.Method.GET,
                uriBuilder.toString(),
                null,
                networkResponseInterface,
                TAG_MY_ROOM_ORDERS,
                offset,
                null);

    }

    public static void serachMyRoomOrders(Context context,
                                          NetworkResponseInterface networkResponseInterface,
                                          String query){
        Uri uri = Uri.parse(URL_MY_ROOMS);
        Uri.Builder uriBuilder = uri.buildUpon();
        // The term goes under "search", not the "query" key that the member searches use; an empty
        // term fetches the unfiltered list.
        if(!TextUtils.isEmpty(query)) {
            uriBuilder.appendQueryParameter(SEARCH, query);
        }
        // Uses the seven-argument form, so no offset parameter or extra object is sent, unlike
        // getMyRoomOrders.
        RequestFactory.makeArrayRequest(context,
                Request.Method.GET,
                uriBuilder.toString(),
                null,
                networkResponseInterface,
                TAG_SEARCH_MY_ROOM_ORDERS,
                null);
    }
}
