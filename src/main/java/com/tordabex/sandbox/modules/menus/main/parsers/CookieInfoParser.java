/*
 * Turns JSON into CookieInfo models: parseObject copies the key and value strings onto a given or
 * new model, and parseArray runs it over each element of an array in order.
 */
package com.tordabex.sandbox.modules.menus.main.parsers;

import com.caltevan.network.parsers.BaseParser;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.modules.menus.main.models.CookieInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CookieInfoParser extends BaseParser {

    /**
     * Fills model when one is given, so callers can reuse an instance. With a null jsonObject
     * nothing is read, and the passed model, possibly null, comes back unchanged.
     */
    public static CookieInfo parseObject(JSONObject jsonObject, CookieInfo model) {
        if (jsonObject != null) {
            if (model == null) {
                model = new CookieInfo();
            }
            model.setKey(JsonUtils.getString(jsonObject, "key"));
            model.setValue(JsonUtils.getString(jsonObject, "value"));
        }
        return model;
    }

    public static ArrayList<CookieInfo> parseArray(JSONArray jsonArray) {
        ArrayList<CookieInfo> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(i, jsonArray);
                CookieInfo model = parseObject(jsonObject, null);
                list.add(model);
            }
        }
        return list;
    }

}
