/*
 * Builds ShopProductSpec models from JSON, reading each spec's info string and passing its
 * "shop_order_product_spec_items" array to ShopProductSpecItemParser; ShopProductParser calls
 * parseArray for each product's specs.
 */
package com.tordabex.sandbox.modules.shop.parsers;

import com.caltevan.network.parsers.BaseParser;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.modules.shop.models.ShopProductSpec;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopProductSpecParser extends BaseParser {

    public static ShopProductSpec parseObject(JSONObject jsonObject, ShopProductSpec shopProductSpec) {
        if (jsonObject != null) {
            // Reuses a given spec, or creates one only when the JSON object is present; a null
            // object returns the argument as it was.
            shopProductSpec = (shopProductSpec != null) ? shopProductSpec : new ShopProductSpec();
            // A missing or null items array gives an empty list, so the spec's item list is set
            // even when the JSON has none.
            shopProductSpec.setShopProductSpecItems(ShopProductSpecItemParser.parseArray(
                    JsonUtils.getJsonArray(jsonObject, "shop_order_product_spec_items")));
            shopProductSpec.setInfo(JsonUtils.getString(jsonObject, "shop_product_spec_info"));

        }
        return shopProductSpec;
    }

    public static List<ShopProductSpec> parseArray(JSONArray jsonArray) {
        // Starting from an empty list means a null or empty array returns an empty result, not
        // null.
        List<ShopProductSpec> shopProductSpecs = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Elements that yield no object become null entries instead of being skipped.
                ShopProductSpec shopProductSpec = parseObject(JsonUtils.getJSONObjectFromArray(i, jsonArray), null);
                shopProductSpecs.add(shopProductSpec);
            }
        }
        return shopProductSpecs;
    }
}
