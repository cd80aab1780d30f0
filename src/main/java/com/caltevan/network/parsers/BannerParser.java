package com.caltevan.network.parsers;

import com.caltevan.models.BannerModel;
import com.caltevan.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the community banners: {id, title, content (image url), url (link)}.
 */
public class BannerParser extends BaseParser {

    private static final String PARAM_URL = "url";

    /**
     * A null object gives null, and parseBanners skips it.
     */
    public static BannerModel parseBanner(JSONObject object) {
        if (object == null) {
            return null;
        }
        BannerModel model = new BannerModel();
        model.setId(JsonUtils.getInt(object, ID));
        model.setTitle(JsonUtils.getString(object, PARAM_TITLE));
        model.setContent(JsonUtils.getString(object, CONTENT));
        model.setUrl(JsonUtils.getString(object, PARAM_URL));
        return model;
    }

    /**
     * A null array gives an empty list.
     */
    public static List<BannerModel> parseBanners(JSONArray array) {
        List<BannerModel> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                BannerModel item = parseBanner(JsonUtils.getJSONObjectFromArray(i, array));
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }
}
