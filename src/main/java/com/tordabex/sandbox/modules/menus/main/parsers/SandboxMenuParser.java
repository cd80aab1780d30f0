/*
 * Builds SandboxMenu models from JSON. Each menu's items array is delegated to
 * SandboxMenuItemParser, and the menu type string is read directly. parseArray maps every array
 * element the same way and keeps their order.
 */
package com.tordabex.sandbox.modules.menus.main.parsers;

import com.caltevan.network.parsers.BaseParser;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.modules.menus.main.models.SandboxMenu;
import com.tordabex.sandbox.modules.menus.main.models.SandboxMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SandboxMenuParser extends BaseParser {
    private static final String ITEMS = "items";

    /**
     * Writes into the passed model if it is non-null. A null jsonObject skips all parsing and
     * returns the model argument as is.
     */
    public static SandboxMenu parseObject(JSONObject jsonObject, SandboxMenu model) {
        if (jsonObject != null) {
            if( model == null ){
                model = new SandboxMenu();
            }

            // Parse List of SandboxMenuItem
            JSONArray jsonArrayItems = JsonUtils.getJsonArray(jsonObject, ITEMS);
            // A null items array still yields a new empty list from parseArray, so this step never
            // sets a null item list on the menu.
            List<SandboxMenuItem> sandboxMenuItems = SandboxMenuItemParser.parseArray(jsonArrayItems);
            model.setSandboxMenuItems(sandboxMenuItems);

            model.setTypeName(JsonUtils.getString(jsonObject, "type"));
        }
        return model;
    }

    public static List<SandboxMenu> parseArray(JSONArray jsonArray) {
        List<SandboxMenu> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(i, jsonArray);
                SandboxMenu model = parseObject(jsonObject, null);
                list.add(model);
            }
        }
        return list;
    }

}
