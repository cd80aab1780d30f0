/*
 * Builds notification models from event JSON. Both methods always return a new model, and on null
 * input its fields keep their defaults. parseFeedNotification reads the author from the nested
 * "from" object, the feed from "feed" and the comment from "comment".
 */
package com.caltevan.network.parsers;

import com.caltevan.models.FeedNotificationModel;
import com.caltevan.models.NotificationModel;
import com.caltevan.utils.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsParser {
    /**
     * Marker text that shows a comment payload is itself a JSON object holding a "message" field.
     */
    private static String MESSAGE_SHARE = "MessageShare";

    public static FeedNotificationModel parseFeedNotification(JSONObject event) {
        FeedNotificationModel item = new FeedNotificationModel();
        if (event != null) {
            item.setAction(JsonUtils.getString(event, "action"));
            JSONObject objectInfo = JsonUtils.getJsonObject(event, "from");
            item.setAuthorId(JsonUtils.getInt(objectInfo, "id"));
            item.setAuthorXMPPUsername(JsonUtils.getString(objectInfo, "xmpp_username"));
            item.setAuthorName(JsonUtils.getString(objectInfo, "name"));
            item.setTime(JsonUtils.getString(event, "timestamp"));
            JSONObject feedobject = JsonUtils.getJsonObject(event, "feed");
            item.setFeedId(JsonUtils.getInt(feedobject, "id"));
            item.setFeedContent(JsonUtils.getString(feedobject, "content"));
            JSONObject comment = JsonUtils.getJsonObject(event, "comment");
            item.setCommentId(JsonUtils.getInt(comment, "id"));
            String payload = JsonUtils.getString(comment, "payload");

            // A payload containing the marker is parsed as JSON and replaced by its "message"
            // value; if parsing fails, the trace is printed and the raw payload is kept.
            if (payload.contains(MESSAGE_SHARE)) {
                try {
                    JSONObject feed_comment = new JSONObject(payload);
                    payload = JsonUtils.getString(feed_comment, "message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            item.setComment(payload);

        }
        return item;
    }

    /**
     * The action goes into actionByName, the id and name come from the nested "event" object, and
     * the timestamp comes from the top level.
     */
    public static NotificationModel parseEvents(JSONObject event) {
        NotificationModel item = new NotificationModel();
        if (event != null) {
            item.setActionByName(JsonUtils.getString(event, "action"));
            JSONObject objectInfo = JsonUtils.getJsonObject(event, "event");
            item.setId(JsonUtils.getInt(objectInfo, "id"));
            item.setName(JsonUtils.getString(objectInfo, "name"));
            item.setTimestamp(JsonUtils.getString(event, "timestamp"));
        }
        return item;
    }

}
