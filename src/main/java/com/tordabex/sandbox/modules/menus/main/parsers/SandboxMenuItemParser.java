/*
 * Builds SandboxMenuItem models from JSON. It reads the type, key, name, status and icon URL
 * strings, and hands the nested web object to WebInfoParser. parseArray applies the same mapping
 * to every element of an array, so a menu's item list comes out in array order.
 */
package com.tordabex.sandbox.modules.menus.main.parsers;

import com.caltevan.network.parsers.BaseParser;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.modules.menus.main.models.SandboxMenuItem;
import com.tordabex.sandbox.modules.menus.main.models.WebInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SandboxMenuItemParser extends BaseParser {
    public static final String KEY = "key";
    public static final String ICON_URL = "icon_url";
    public static final String WEB = "web";

    public static SandboxMenuItem parseObject(JSONObject jsonObject, SandboxMenuItem model) {
        if (jsonObject != null) {
            if( model == null ){
                model = new SandboxMenuItem();
            }
            model.setTypeName(JsonUtils.getString(jsonObject, "type"));
            model.setKeyName(JsonUtils.getString(jsonObject, KEY));
            model.setName(JsonUtils.getString(jsonObject, "name"));
            model.setStatus(JsonUtils.getString(jsonObject, "status"));
            model.setIcon_url(JsonUtils.getString(jsonObject, ICON_URL));

            // If the web lookup yields null, WebInfoParser returns its null model argument, and
            // the item gets a null web info.
            JSONObject jsonObjectWeb = JsonUtils.getJsonObject(jsonObject, WEB);
            WebInfo web = WebInfoParser.parseObject(jsonObjectWeb, null);
            model.setWebInfo(web);

        }
        return model;
    }

    public static List<SandboxMenuItem> parseArray(JSONArray jsonArray) {
        List<SandboxMenuItem> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                // When an element read here is null, parseObject returns null and that null is
                // still added, so the list size always equals the array length.
                JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(i, jsonArray);
                SandboxMenuItem model = parseObject(jsonObject, null);
                list.add(model);
            }
        }
        return list;
    }

}
