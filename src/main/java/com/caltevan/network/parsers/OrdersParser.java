/*
 * Maps order JSON into OrderModel objects. The product field is a string that holds JSON, so it is
 * parsed a second time and handed to ProductParser. parseOrders maps a JSONArray the same way and
 * drops entries for which parseOrder returns null.
 */
package com.caltevan.network.parsers;

import android.text.TextUtils;

import com.caltevan.models.OrderModel;
import com.caltevan.models.ProductModel;
import com.caltevan.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersParser extends BaseParser {
    private static final String PARAM_ORDER_NUMBER = "order_number";
    private static final String PARAM_PRODUCT_INF0 = "product";
    private static final String PARAM_APPOINTED = "appointed";
    private static final String PARAM_CANCELLED_DATE = "cancelled_date";
    private static final String PARAM_PAYMENT_DATE = "payment_date";
    private static final String PARAM_LOCATION = "location";
    private static final String PARAM_DISCOUNT_PRICE = "discount_price";
    private static final String PARAM_PRICE = "price";
    private static final String PARAM_PRODUCT = "product";

    public static final OrderModel parseOrder(JSONObject object) {
        OrderModel item = null;
        if (null != object) {
            item = new OrderModel();
            item.setId(JsonUtils.getInt(object, "id"));
            item.setOrder_number(JsonUtils.getString(object, PARAM_ORDER_NUMBER));

            // the product arrives as a JSON string that has to be parsed separately
            String product_info = JsonUtils.getString(object, PARAM_PRODUCT);
            // An empty product string or one that fails to parse falls back to a blank
            // ProductModel. ProductParser returns a model for any non-null object, so every order
            // returned here has a non-null product.
            if (TextUtils.isEmpty(product_info))
                item.setProduct(new ProductModel());
            else {
                try {
                    item.setProduct(ProductParser.parseProduct(new JSONObject(product_info)));
                } catch (JSONException e) {
                    item.setProduct(new ProductModel());
                }
            }
            item.setStart_date(JsonUtils.getString(object, "start_date"));
            item.setEnd_date(JsonUtils.getString(object, "end_date"));
            item.setPrice(JsonUtils.getDouble(object, PARAM_PRICE));
            item.setStatus(JsonUtils.getString(object, "status"));
            item.setPayment_date(JsonUtils.getString(object, PARAM_PAYMENT_DATE));
            item.setCancelled_date(JsonUtils.getString(object, PARAM_CANCELLED_DATE));
            item.setCreation_date(JsonUtils.getString(object, "creation_date"));
            item.setAppointed(JsonUtils.getInt(object, PARAM_APPOINTED));
            item.setLocation(JsonUtils.getString(object, PARAM_LOCATION));
            item.setDiscount_price(JsonUtils.getDouble(object, PARAM_DISCOUNT_PRICE));
        }
        return item;
    }

    /**
     * Keeps array order; a null array gives an empty list.
     */
    public static List<OrderModel> parseOrders(JSONArray array) {
        List<OrderModel> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                OrderModel item = parseOrder(JsonUtils.getJSONObjectFromArray(i, array));
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }
}
