/*
 * Builds and sends the app's payment POST requests. Each static method checks its required
 * strings, puts them into a JSON body and hands the body, an endpoint URL and a tag to
 * RequestFactory.makeObjectRequest. Every endpoint except the one in globalPayment comes from the
 * REST API root that InstanceModel reports when the class loads. When a required string is empty,
 * or a JSON put throws, the method returns without sending, and the shown code does not call the
 * response interface in that case.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.caltevan.akario.model.InstanceModel;
import com.caltevan.utils.MLog;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequest extends ServerRequest{
	/**
	 * Read once during class initialization, so every URL below is fixed at the value
	 * InstanceModel reports at that moment.
	 */
	private static String URL_CLIENT = InstanceModel.getInstance().getRESTApiUrl() + "/client";
	private static String URL_VIP = URL_CLIENT + "/membership/orders";
	/**
	 * Filled with a numeric order id by order(); for example, id 42 gives the client root plus
	 * "/orders/42/pay".
	 */
	private static String URL_ORDER = URL_CLIENT + "/orders/%d/pay";
	private static String URL_RECHARGE = URL_CLIENT + "/topup/orders";
	private static String URL_FOOD_PAYMENT = URL_CLIENT + "/payment/create";
	/**
	 * Uses %s because shopOrder takes the order id as a string.
	 */
	private static String URL_SHOP_ORDER_PAYMENT = URL_CLIENT + "/shops/orders/%s";
	/**
	 * Each method passes exactly one of these tags with its request; they are public so code
	 * outside this class can refer to them.
	 */
	public static String TAG_VIP_PAYMENT = "TAG_VIP_PAYMENT";
	public static String TAG_ORDER_PAYMENT = "TAG_ORDER_PAYMENT";
	public static String TAG_RECHARGE_PAYMENT = "TAG_RECHARGE_PAYMENT";
	public static String TAG_FOOD_PAYMENT = "TAG_FOOD_PAYMENT";
	public static String TAG_SHOP_ORDER_PAYMENT = "TAG_SHOP_ORDER_PAYMENT";
	public static String TAG_GLOBAL_PAYMENT = "TAG_GLOBAL_PAYMENT";
	private static String PARAM_CHANNEL = "channel";
	/**
	 * Only shopOrder sends the channel under this key; every other method uses "channel".
	 */
	private static String PARAM_PAY_CHANNEL = "pay_channel";
	private static String PARAM_PRICE = "price";
	private static String PARAM_PRODUCT_ID = "product_id";
	private static String PARAM_AMOUNT = "amount";
	private static String PARAM_ORDER_NO = "order_no";
	private static String PARAM_SUBJECT = "subject";
	private static String TAG = PaymentRequest.class.getSimpleName();
	/**
	 * Posts a membership order. price and product_id go into the body as JSON numbers, and only
	 * channel is checked for emptiness.
	 */
	public static void vip(Context context, 
	        NetworkResponseInterface networkResponseInterface,
	        String channel,
	        int price,
	        int product_id) {
	    if (TextUtils.isEmpty(channel)) {
	        return;
	    }
		JSONObject item = new JSONObject();
		try {
			item.put(PARAM_CHANNEL, channel);
			item.put(PARAM_PRICE, price);
			item.put(PARAM_PRODUCT_ID, product_id);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
			return;
		}
		RequestFactory.makeObjectRequest(
		        context,
		        Request.Method.POST,
		        URL_VIP,
		        item,
		        networkResponseInterface,
		        TAG_VIP_PAYMENT,
		        null);
	}
	
	public static void order(Context context, 
	        NetworkResponseInterface networkResponseInterface,
	        String channel,
	        int order_id) {
	    if (TextUtils.isEmpty(channel)) {
	        return;
	    }
		JSONObject item = new JSONObject();
		try {
			item.put(PARAM_CHANNEL, channel);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
			return;
		}
		// Locale.ENGLISH keeps %d rendering as ASCII digits whatever the device locale is, so the
		// path stays valid.
		String url = String.format(Locale.ENGLISH, URL_ORDER, order_id);
		RequestFactory.makeObjectRequest(context,
				Request.Method.POST,
				url,
				item,
				networkResponseInterface,
				TAG_ORDER_PAYMENT,
				null);
	}
	
	/**
	 * Posts a top-up order with the channel and the price as a number.
	 */
	public static void recharge(Context context, 
	        NetworkResponseInterface networkResponseInterface,
	        String channel,
	        int price) {
	    if (TextUtils.isEmpty(channel)) {
	        return;
	    }
		JSONObject item = new JSONObject();
		try {
			item.put(PARAM_CHANNEL, channel);
			item.put(PARAM_PRICE, price);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
			return;
		}
		RequestFactory.makeObjectRequest(context,
		        Request.Method.POST,
				URL_RECHARGE,
				item,
				networkResponseInterface,
				TAG_RECHARGE_PAYMENT,
				null);
	}
	
	
	/**
	 * All four arguments are strings and must be non-empty; amount is sent as a JSON string, not
	 * converted to a number.
	 */
	public static void food(Context context, 
	        NetworkResponseInterface networkResponseInterface,
	        String subject,
	        String order_no,
	        String channel,
	        String amount) {
	    if (TextUtils.isEmpty(subject)
	            || TextUtils.isEmpty(order_no)
	            || TextUtils.isEmpty(channel)
	            || TextUtils.isEmpty(amount)) {
	        return;
	    }
		JSONObject item = new JSONObject();
		try {
			item.put(PARAM_SUBJECT, subject);
			item.put(PARAM_ORDER_NO, order_no);
			item.put(PARAM_AMOUNT, amount);
			item.put(PARAM_CHANNEL, channel);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
			return;
		}
		RequestFactory.makeObjectRequest(context,
                Request.Method.POST,
				URL_FOOD_PAYMENT,
				item,
				networkResponseInterface,
				TAG_FOOD_PAYMENT,
				null);
	}
	
	
	public static void shopOrder(Context context, 
			NetworkResponseInterface networkResponseInterface,
			String order_id,
			String channel) {
		if (TextUtils.isEmpty(order_id)
				|| TextUtils.isEmpty(channel)) {
			return;
		}
		JSONObject item = new JSONObject();
		try {
			item.put(PARAM_PAY_CHANNEL, channel);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
			return;
		}
		// String.format inserts the id string as is, without URL encoding, so it must already be
		// usable as a single path segment.
		String url = String.format(Locale.ENGLISH, URL_SHOP_ORDER_PAYMENT, order_id);
		RequestFactory.makeObjectRequest(context,
				Request.Method.POST,
				url,
				item,
				networkResponseInterface,
				TAG_SHOP_ORDER_PAYMENT,
				null);
	}
	
	/**
	 * Unlike the other methods, the caller supplies the full URL, which is passed through
	 * unchanged; only channel is checked.
	 */
	public static void globalPayment(Context context, 
            NetworkResponseInterface networkResponseInterface,
            String url,
            String channel) {
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        JSONObject item = new JSONObject();
        try {
            item.put(PARAM_CHANNEL, channel);
        } catch (JSONException e) {
            MLog.e(TAG, e.toString());
            return;
        }
        RequestFactory.makeObjectRequest(context,
                Request.Method.POST,
                url,
                item, 
                networkResponseInterface,
                TAG_GLOBAL_PAYMENT, 
                null);
    }
}
