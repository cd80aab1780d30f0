/*
 * Builds ShopProduct models from JSON, taking each product's info string and passing its
 * "shop_order_product_specs" array to ShopProductSpecParser; ShopOrderParser calls parseArray for
 * an order's products.
 */
package com.tordabex.sandbox.modules.shop.parsers;

import com.caltevan.network.parsers.BaseParser;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.modules.shop.models.ShopProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopProductParser extends BaseParser {

    public static ShopProduct parseObject(JSONObject jsonObject, ShopProduct shopProduct) {
        if (jsonObject != null) {
            shopProduct = (shopProduct != null) ? shopProduct : new ShopProduct();
            // If the specs lookup yields null, parseArray gives an empty list, so a product's spec
            // list is never null after parsing.
            shopProduct.setShopProductSpecs(ShopProductSpecParser.parseArray(
                    JsonUtils.getJsonArray(jsonObject, "shop_order_product_specs")));
            shopProduct.setInfo(JsonUtils.getString(jsonObject, "shop_product_info"));
        }
        return shopProduct;
    }

    public static List<ShopProduct> parseArray(JSONArray jsonArray) {
        List<ShopProduct> shopProducts = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that yields a null object adds a null entry, keeping list positions
                // aligned with the JSON array.
                ShopProduct shopProduct = parseObject(JsonUtils.getJSONObjectFromArray(i, jsonArray), null);
                shopProducts.add(shopProduct);
            }
        }
        return shopProducts;
    }
}
