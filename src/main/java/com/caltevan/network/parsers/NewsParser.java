/*
 * Converts news JSON into NewsModel objects, each with its list of NewsAttachmentModel built
 * inline here rather than by another parser. parseNewsList walks the array and calls parseNews for
 * each element. parseNews reads the scalar fields and then the attachments, keeping only the
 * content of each attachment.
 */
package com.caltevan.network.parsers;

import com.caltevan.models.NewsAttachmentModel;
import com.caltevan.models.NewsModel;
import com.caltevan.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads news items: {id, title, creation_date, attachments: [{content (image url)}]}.
 */
public class NewsParser extends BaseParser {

    /**
     * Key of the attachment array. The content key inside each entry comes from BaseParser.
     */
    private static final String PARAM_ATTACHMENTS = "attachments";

    /**
     * A null object gives null, and parseNewsList skips it. Missing attachments give an empty
     * list.
     */
    public static NewsModel parseNews(JSONObject object) {
        if (object == null) {
            return null;
        }
        NewsModel model = new NewsModel();
        model.setId(JsonUtils.getInt(object, ID));
        model.setTitle(JsonUtils.getString(object, PARAM_TITLE));
        model.setCreation_date(JsonUtils.getString(object, CREATION_DATE));

        // The list is created before the array is looked up, so every parsed news item gets a
        // non-null list, even with no attachments key.
        List<NewsAttachmentModel> attachments = new ArrayList<>();
        JSONArray array = JsonUtils.getJsonArray(object, PARAM_ATTACHMENTS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject attachmentObject = JsonUtils.getJSONObjectFromArray(i, array);
                // Null entries are skipped, so [{content: a}, null] gives one attachment.
                if (attachmentObject != null) {
                    NewsAttachmentModel attachment = new NewsAttachmentModel();
                    attachment.setContent(JsonUtils.getString(attachmentObject, CONTENT));
                    attachments.add(attachment);
                }
            }
        }
        model.setAttachmends(attachments);
        return model;
    }

    /**
     * A null array gives an empty list.
     */
    public static List<NewsModel> parseNewsList(JSONArray array) {
        List<NewsModel> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Elements for which parseNews returns null are dropped, so the result can be
                // shorter than array.length().
                NewsModel item = parseNews(JsonUtils.getJSONObjectFromArray(i, array));
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }
}
