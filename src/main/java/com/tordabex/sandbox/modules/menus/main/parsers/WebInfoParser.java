/*
 * Maps a JSON web object to WebInfo, reading its url string and delegating the cookie array to
 * CookieInfoParser. parseArray repeats this for every array element in order.
 */
package com.tordabex.sandbox.modules.menus.main.parsers;

import com.caltevan.network.parsers.BaseParser;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.modules.menus.main.models.CookieInfo;
import com.tordabex.sandbox.modules.menus.main.models.WebInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebInfoParser extends BaseParser {

    /**
     * Reuses a non-null model and otherwise allocates one. A null jsonObject returns the model
     * argument untouched.
     */
    public static WebInfo parseObject(JSONObject jsonObject, WebInfo model) {
        if (jsonObject != null) {
            if (model == null) {
                model = new WebInfo();
            }
            model.setUrl(JsonUtils.getString(jsonObject, "url"));

            JSONArray jsonArrayCookie = JsonUtils.getJsonArray(jsonObject, "cookie");
            // If jsonArrayCookie is null, parseArray returns an empty list, so cookies are never
            // set to null by this step.
            ArrayList<CookieInfo> cookies = CookieInfoParser.parseArray(jsonArrayCookie);
            model.setCookies(cookies);
        }
        return model;
    }

    public static List<WebInfo> parseArray(JSONArray jsonArray) {
        List<WebInfo> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(i, jsonArray);
                WebInfo model = parseObject(jsonObject, null);
                list.add(model);
            }
        }
        return list;
    }

}
