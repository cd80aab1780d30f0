/*
 * Maps used-room JSON into UsedRoomModel objects, with the nested product parsed by ProductParser.
 * parseUsedRoom always returns a new model and leaves its defaults when given null, so
 * parseUsedRooms yields exactly one entry per array index.
 */
package com.caltevan.network.parsers;

import com.caltevan.models.UsedRoomModel;
import com.caltevan.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsedRoomsParser extends BaseParser {
    private static String PRODUCT = "product";

    public static List<UsedRoomModel> parseUsedRooms(JSONArray array) {
        List<UsedRoomModel> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                UsedRoomModel item = parseUsedRoom(JsonUtils.getJSONObjectFromArray(i, array));
                items.add(item);
            }
        }
        return items;
    }

    public static UsedRoomModel parseUsedRoom(JSONObject jsonObject) {
        UsedRoomModel item = new UsedRoomModel();
        if (jsonObject != null) {
            item.setId(JsonUtils.getInt(jsonObject, "id"));
            item.setEnd_date(JsonUtils.getString(jsonObject, "end_date"));
            item.setStart_date(JsonUtils.getString(jsonObject, "start_date"));
            item.setUser_id(JsonUtils.getInt(jsonObject, "user_id"));
            // ProductParser returns null when "product" yields no object, so the product can be
            // null even though the model itself is not.
            item.setProduct(ProductParser.parseProduct(JsonUtils.getJsonObject(jsonObject, PRODUCT)));
        }
        return item;
    }
}
