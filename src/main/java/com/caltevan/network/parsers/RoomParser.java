/*
 * Maps room JSON into RoomModel objects. City, building and floor go to LocationsParser and the
 * attachment array goes to AttachmentParser. parseRoom returns null for null input.
 */
package com.caltevan.network.parsers;

import com.caltevan.models.RoomModel;
import com.caltevan.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomParser extends BaseParser {
    private static final String PARAM_NUMBER = "number";
    private static final String PARAM_AREA = "area";
    private static final String PARAM_ALLOWED_PEOPLE = "allowed_people";
    private static final String PARAM_ATTACHMENTS = "attachment";

    public static List<RoomModel> parseRooms(JSONArray arrays) {
        List<RoomModel> items = new ArrayList<>();
        if (arrays != null) {
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject array = JsonUtils.getJSONObjectFromArray(i, arrays);
                // Every parseRoom result is added without a null check, so the list has one entry
                // per index, which can include null.
                items.add(parseRoom(array));
            }
        }
        return items;
    }

    public static final RoomModel parseRoom(JSONObject object) {
        RoomModel item = null;
        if (null != object) {
            item = new RoomModel();
            item.setId(JsonUtils.getInt(object, "id"));
            item.setName(JsonUtils.getString(object, "name"));
            item.setDescription(JsonUtils.getString(object, "description"));
            item.setCity(LocationsParser.parseCity(JsonUtils.getJsonObject(object, "city")));
            item.setBuilding(LocationsParser.parseBuilding(JsonUtils.getJsonObject(object, "building")));
            item.setFloor(LocationsParser.parseFloor(JsonUtils.getJsonObject(object, "floor")));
            item.setNumber(JsonUtils.getString(object, PARAM_NUMBER));
            item.setArea(JsonUtils.getInt(object, PARAM_AREA));
            item.setAllowed_people(JsonUtils.getInt(object, PARAM_ALLOWED_PEOPLE));
            item.setAttachments(AttachmentParser.parseAttachmentList(JsonUtils.getJsonArray(object, PARAM_ATTACHMENTS)));
            // The JSON keys start_date and end_date are stored in the model's start_time and
            // end_time fields.
            item.setStart_time(JsonUtils.getString(object, "start_date"));
            item.setEnd_time(JsonUtils.getString(object, "end_date"));
            item.setType(JsonUtils.getString(object, "type"));
        }
        return item;
    }

}
