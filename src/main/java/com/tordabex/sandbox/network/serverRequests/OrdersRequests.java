/*
 * Sends GET requests for the user's order list and for one order's detail. It also builds mobile
 * page URLs for an order detail and for a booking filter without sending anything. List queries
 * combine optional offset and status parameters, and the detail request takes its id from a
 * NotificationModel. Both URL builders set the PTYPE parameter, differing in its value and in the
 * second parameter they add.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.caltevan.models.NotificationModel;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

public class OrdersRequests extends ServerRequest {



    /********************************** Orders **********************************/
    public static final String TAG_GET_PRODUCT_ORDER_DETAIL = "TAG_GET_PRODUCT_ORDER_DETAIL";
    public static final String BTYPE = "btype";
    public static final String ORDERID = "orderid";
    public static final String PTYPE = "ptype";
    protected static final String URL_BASE_ORDERS = ROOT_API + "/client/orders";

    // Gets all orders, or only those with the given status.
    public static final String TAG_GET_MY_ORDERS = "get_my_orders";
    protected static final String URL_GET_MY_ORDERS = URL_BASE_ORDERS + "/my";
    public static final String STATUS = "status";

    /**
     * Order detail and booking pages sit under ROOT_MOBILE rather than ROOT_API.
     */
    protected static final String URL_ORDER_DETAIL = ROOT_MOBILE + "/order";
    protected static final String URL_BOOKING = ROOT_MOBILE + "/search";

    protected static final String URL_PRODUCT_ORDER_DETAIL = URL_BASE_ORDERS + "/%d";
    /************************************ Orders ****************************/


    /*********************************** Orders **********************************/

    public static void getMyOrders(Context context,
                                   NetworkResponseInterface networkResponseInterface,
                                   String status,
                                   Integer offset){

        Uri uri = Uri.parse(URL_GET_MY_ORDERS);
        Uri.Builder uriBuilder = uri.buildUpon();
        // Parameters are added offset first, then status, so offset 10 and status "paid" give
        // .../orders/my?offset=10&status=paid; offset must not be null.
        if(offset > 0) {
            uriBuilder.appendQueryParameter("offset", offset.toString());
        }
        if(!TextUtils.isEmpty(status)) {
            uriBuilder.appendQueryParameter(STATUS, status);
        }
        RequestFactory.makeArrayRequest(context,
                Request.Method.GET,
                uriBuilder.toString(),
                null,
                networkResponseInterface,
                TAG_GET_MY_ORDERS,
                offset,
                null);


    }


    public static void getProductOrderDetail(Context context,
                                             NetworkResponseInterface networkResponseInterface,
                                             NotificationModel order){
        // The id from order is appended as a path segment, e.g. 15 gives .../client/orders/15;
        // order must not be null, and it also fills the extra-object slot.
        Uri uri = Uri.parse(URL_BASE_ORDERS);
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendPath(String.valueOf(order.getId()));
        RequestFactory.makeObjectRequest(context,
                Request.Method.GET,
                uriBuilder.toString(),
                null,
                networkResponseInterface,
                TAG_GET_PRODUCT_ORDER_DETAIL,
                order,
                null);
    }

    /**
     * Returns a URL only and sends nothing; orderId 12 gives ROOT_MOBILE +
     * "/order?ptype=order&orderid=12". orderId must not be null.
     */
    public static String getOrderDetailUrl(Integer orderId){
        Uri uri = Uri.parse(URL_ORDER_DETAIL);
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendQueryParameter(PTYPE, "order");
        uriBuilder.appendQueryParameter(ORDERID, orderId.toString());
        return uriBuilder.toString();
    }

    /**
     * Returns a URL only, setting ptype=filter and btype to the given value, e.g. "hotel" gives
     * .../search?ptype=filter&btype=hotel.
     */
    public static String getBookingFilterUrl(String btype){
        Uri uri = Uri.parse(URL_BOOKING);
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendQueryParameter(PTYPE, "filter");
        uriBuilder.appendQueryParameter(BTYPE, btype);
        return uriBuilder.toString();
    }
}
