package com.caltevan.network.parsers;

import com.caltevan.models.AppModel;
import com.caltevan.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the app builds of the update check: {platform, version, url}.
 */
public class AppParser extends BaseParser {

    private static final String PARAM_PLATFORM = "platform";
    private static final String PARAM_VERSION = "version";
    private static final String PARAM_URL = "url";

    /**
     * A null object gives null, and parseApps skips it.
     */
    public static AppModel parseApp(JSONObject object) {
        if (object == null) {
            return null;
        }
        AppModel model = new AppModel();
        model.setPlatform(JsonUtils.getString(object, PARAM_PLATFORM));
        model.setVersion(JsonUtils.getString(object, PARAM_VERSION));
        model.setUrl(JsonUtils.getString(object, PARAM_URL));
        return model;
    }

    /**
     * A null array gives an empty list.
     */
    public static List<AppModel> parseApps(JSONArray array) {
        List<AppModel> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                AppModel item = parseApp(JsonUtils.getJSONObjectFromArray(i, array));
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }
}
