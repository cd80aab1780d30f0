/*
 * Turns order JSON into ShopOrder models by handing the "shop_order_products" array to
 * ShopProductParser, which goes on into specs and spec items, so one call builds the whole order
 * tree.
 */
package com.tordabex.sandbox.modules.shop.parsers;

import com.caltevan.network.parsers.BaseParser;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.modules.shop.models.ShopOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopOrderParser extends BaseParser {

    public static ShopOrder parseObject(JSONObject jsonObject, ShopOrder shopOrder) {
        if (jsonObject != null) {
            // A given order is updated in place and a null one is replaced by a new instance; a
            // null jsonObject returns the argument unchanged.
            shopOrder = (shopOrder != null) ? shopOrder : new ShopOrder();
            shopOrder.setShopProducts(ShopProductParser.parseArray(
                    JsonUtils.getJsonArray(jsonObject, "shop_order_products")));
        }
        return shopOrder;
    }

    public static List<ShopOrder> parseArray(JSONArray jsonArray) {
        List<ShopOrder> shopOrders = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // A null element object makes parseObject return null, and that null is still
                // added, so there is one entry per array index.
                ShopOrder shopOrder = parseObject(JsonUtils.getJSONObjectFromArray(i, jsonArray), null);
                shopOrders.add(shopOrder);
            }
        }
        return shopOrders;
    }
}
