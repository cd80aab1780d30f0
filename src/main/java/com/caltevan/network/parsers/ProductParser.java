/*
 * Maps a product JSON object into a ProductModel and hands its nested "room" object to RoomParser.
 * Null input returns null.
 */
package com.caltevan.network.parsers;

import com.caltevan.models.ProductModel;
import com.caltevan.utils.json.JsonUtils;

import org.json.JSONObject;

public class ProductParser extends BaseParser {


    private static final String PARAM_BASE_PRICE = "base_price";
    private static final String PARAM_UNIT_PRICE = "unit_price";
    private static final String PARAM_ROOM = "room";

    public static final ProductModel parseProduct(JSONObject object) {
        ProductModel item = null;
        if (null != object) {
            item = new ProductModel();
            item.setId(JsonUtils.getInt(object, "id"));
            item.setDescription(JsonUtils.getString(object, "description"));
            item.setBase_price(JsonUtils.getDouble(object, PARAM_BASE_PRICE));
            // unit_price is read as a string, while base_price above is read as a double.
            item.setUnit_price(JsonUtils.getString(object, PARAM_UNIT_PRICE));
            item.setStart_date(JsonUtils.getString(object, "start_date"));
            item.setEnd_date(JsonUtils.getString(object, "end_date"));
            item.setRoom(RoomParser.parseRoom(JsonUtils.getJsonObject(object, PARAM_ROOM)));

        }
        return item;
    }
}
