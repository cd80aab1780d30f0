/*
 * Builds ShopProductSpecItem models, the last level of the order parser chain, by reading an int
 * amount and an info string from each item object; nothing nested is parsed here.
 */
package com.tordabex.sandbox.modules.shop.parsers;

import com.caltevan.network.parsers.BaseParser;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.modules.shop.models.ShopProductSpecItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopProductSpecItemParser extends BaseParser {

    public static ShopProductSpecItem parseObject(JSONObject jsonObject, ShopProductSpecItem shopProductSpecItem) {
        if (jsonObject != null) {
            // Passing an existing item updates it in place; with a null jsonObject the item passed
            // in, possibly null, is returned untouched.
            shopProductSpecItem = (shopProductSpecItem != null) ? shopProductSpecItem : new ShopProductSpecItem();
            shopProductSpecItem.setAmount(JsonUtils.getInt(jsonObject, "amount"));
            shopProductSpecItem.setInfo(JsonUtils.getString(jsonObject, "shop_product_spec_item_info"));
        }
        return shopProductSpecItem;
    }

    public static List<ShopProductSpecItem> parseArray(JSONArray jsonArray) {
        // The list is created before the null check, so a null or zero-length array yields an
        // empty list, never null.
        List<ShopProductSpecItem> shopProductSpecItems = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // A null element object gives a null entry, so callers iterating the items must
                // allow for nulls.
                ShopProductSpecItem specItem = parseObject(JsonUtils.getJSONObjectFromArray(i, jsonArray), null);
                shopProductSpecItems.add(specItem);
            }
        }
        return shopProductSpecItems;
    }
}
