/*
 * Turns the server's room type array into RoomTypeModel objects, keeping the array's order and
 * dropping entries without a usable type key.
 */
package com.tordabex.sandbox.modules.rooms.parsers;

import com.caltevan.network.parsers.BaseParser;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.modules.rooms.models.RoomTypeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomTypeParser extends BaseParser {

    /**
     * Reads [{id, type, name, description}]; never null, and elements without a type are skipped
     * (the type is the key rooms refer to).
     */
    public static List<RoomTypeModel> parseArray(JSONArray jsonArray) {
        List<RoomTypeModel> list = new ArrayList<>();
        // A null array ends the loop before its first pass, giving an empty list.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(i, jsonArray);
            String type = JsonUtils.getString(jsonObject, TYPE);
            // A null and an empty type both drop the entry, e.g. {"id": 3, "type": ""} adds
            // nothing; the other fields are not checked, so each keeps whatever JsonUtils returns
            // for a missing key.
            if (type != null && !type.isEmpty()) {
                RoomTypeModel model = new RoomTypeModel();
                model.setId(JsonUtils.getInt(jsonObject, ID));
                model.setType(type);
                model.setName(JsonUtils.getString(jsonObject, NAME));
                model.setDescription(JsonUtils.getString(jsonObject, "description"));
                list.add(model);
            }
        }
        return list;
    }
}
