package com.tordabex.sandbox.modules.orders.storage;

import android.content.Context;

import com.tordabex.sandbox.CommonPreferences;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Per-user cache of the first page of the order lists: the used rooms, and the orders of each
 * status (all orders when the status is null). One instance per username for the process.
 */
public class OrdersPreferences extends CommonPreferences {
    private static final String USER_ROOM_ORDERS = "user_room_orders";
    private static final String ORDERS_BY_STATUS = "orders_";

    private static final HashMap<String, OrdersPreferences> instances = new HashMap<>();

    public static synchronized OrdersPreferences getInstance(Context context, String username) {
        OrdersPreferences instance = instances.get(username);
        if (instance == null) {
            instance = new OrdersPreferences(context, username);
            instances.put(username, instance);
        }
        return instance;
    }

    protected OrdersPreferences(Context context, String username) {
        super(context, username);
    }

    public void saveUserUserRoomOrdersResponse(JSONArray response) {
        save(USER_ROOM_ORDERS, response);
    }

    /**
     * Null when nothing is stored.
     */
    public JSONArray getUserRoomOrdersResponse() {
        return get(USER_ROOM_ORDERS);
    }

    public void saveOrderListByStatus(JSONArray response, String status) {
        save(ORDERS_BY_STATUS + status, response);
    }

    public JSONArray getOrderListByStatus(String status) {
        return get(ORDERS_BY_STATUS + status);
    }

    private void save(String key, JSONArray response) {
        // a null response removes the key
        sharedPreferences.edit().putString(key, response == null ? null : response.toString()).apply();
    }

    private JSONArray get(String key) {
        String stored = sharedPreferences.getString(key, null);
        try {
            return stored == null ? null : new JSONArray(stored);
        } catch (JSONException e) {
            return null;
        }
    }
}
