package com.caltevan.network.parsers;

import android.text.TextUtils;

import com.caltevan.models.SandboxImageModel;
import com.caltevan.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the stock avatar and cover images: [{content (image url)}].
 */
public class SandboxImagesParser extends BaseParser {

    /**
     * A null array gives an empty list; null elements and images without a url are skipped.
     */
    public static List<SandboxImageModel> getParsedImages(JSONArray array) {
        List<SandboxImageModel> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = JsonUtils.getJSONObjectFromArray(i, array);
                String content = JsonUtils.getString(object, CONTENT);
                if (!TextUtils.isEmpty(content)) {
                    SandboxImageModel model = new SandboxImageModel();
                    model.setContent(content);
                    items.add(model);
                }
            }
        }
        return items;
    }
}
