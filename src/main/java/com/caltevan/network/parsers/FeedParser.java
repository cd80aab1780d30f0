/*
 * Maps feed posts and their comments from JSON into FeedModel and FeedCommentModel. Text is
 * wrapped through ContentDataController, and owner or author profiles go through
 * UserProfileParser. Comments read "payload" and "author" where posts read "content" and "owner",
 * and their reply fields come from an optional "reply_to_user" object. The feed and comment list
 * methods skip null elements and return empty lists for a null array, whereas parseAttachmentsList
 * returns null for a null array.
 */
package com.caltevan.network.parsers;

import android.content.Context;

import com.caltevan.akario.controller.contentdata.ContentDataController;
import com.caltevan.akario.model.AttachmentItem;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.models.FeedCommentModel;
import com.caltevan.models.FeedModel;
import com.caltevan.utils.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedParser extends BaseParser {

	/**
	 * JSON
	 * 
	 * instance object fields
	 */
	private static String REPLY_TO_USER = "reply_to_user";

	/**
	 * These comment keys take the place of CONTENT and PARAM_OWNER, which are used for feed posts.
	 */
	protected static final String PARAM_PAYLOAD = "payload";
	protected static final String PARAM_AUTHOR = "author";

	protected static final String PARAM_FEED_ID = "feed_id";

	protected static final String PARAM_ATTACHMENTS = "attachments";
	protected static final String PARAM_OWNER = "owner";
	protected static final String PARAM_COMMENTS_COUNT = "comments_count";
	protected static final String PARAM_LIKES_COUNT = "likes_count";
	protected static final String PARAM_MY_LIKE_ID = "my_like_id";

	/*
	 * Attachment
	 */

	public static final AttachmentItem parseAttachmentItem(JSONObject object) {
		if (object == null) {
			return null;
		}

		// The integer id becomes a string; for example, 17 becomes "17". Whatever JsonUtils.getInt
		// returns for a missing id is converted the same way.
		String attachmentId = String.valueOf(JsonUtils.getInt(object, ID));
		ContentData content = ContentDataController.createContentData(
				JsonUtils.getString(object, CONTENT), null, null);
		return new AttachmentItem(attachmentId, content, null);
	}

	public static final ArrayList<AttachmentItem> parseAttachmentsList(
			JSONArray array) {
		// A null array gives null rather than an empty list, so a FeedModel's attachments can be
		// null when the array is absent.
		if (array == null) {
			return null;
		}
		ArrayList<AttachmentItem> list = new ArrayList<AttachmentItem>();
		AttachmentItem item;
		for (int i = 0; i < array.length(); i++) {
			item = parseAttachmentItem(JsonUtils.getJSONObjectFromArray(i,
					array));
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}

	/*
	 * Feed
	 */

	public static final FeedModel parseFeed(Context context, JSONObject object) {
		if (object == null) {
			return null;
		}
		FeedModel model = new FeedModel();
		model.setId(JsonUtils.getInt(object, ID));

		// content
		model.setContent(ContentDataController.createContentData(
				JsonUtils.getString(object, CONTENT), null, null));

		// owner
		model.setOwner(UserProfileParser.parseProfile(context,
				JsonUtils.getJsonObject(object, PARAM_OWNER)));

		// date
		model.setCreation_date(JsonUtils.getString(object, CREATION_DATE));

		// counts
		model.setComments_count(JsonUtils.getInt(object, PARAM_COMMENTS_COUNT));
		model.setLikes_count(JsonUtils.getInt(object, PARAM_LIKES_COUNT));
		model.setMy_like_id(JsonUtils.getInt(object, PARAM_MY_LIKE_ID));

		// attachments
		model.setAttachments(parseAttachmentsList(JsonUtils.getJsonArray(
				object, PARAM_ATTACHMENTS)));
		return model;
	}

	public static List<FeedModel> parseFeedList(Context context, JSONArray array) {
		List<FeedModel> items = new ArrayList<FeedModel>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				FeedModel feed = parseFeed(context,
						JsonUtils.getJSONObjectFromArray(i, array));
				if (feed != null) {
					items.add(feed);
				}
			}
		}
		return items;
	}

	public static List<FeedCommentModel> parseFeedCommentList(Context context,
			JSONArray array) {
		List<FeedCommentModel> items = new ArrayList<FeedCommentModel>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				FeedCommentModel item = parseFeedComment(context,
						JsonUtils.getJSONObjectFromArray(i, array));
				if (item != null) {
					items.add(item);
				}
			}
		}
		return items;
	}

	/**
	 * Used only by parseFeedCommentList. A null object gives null, and the list skips it.
	 */
	private static FeedCommentModel parseFeedComment(Context context,
			JSONObject object) {
		if (object == null) {
			return null;
		}
		FeedCommentModel model = new FeedCommentModel();

		model.setId(JsonUtils.getInt(object, ID));
		model.setFeed_id(JsonUtils.getInt(object, PARAM_FEED_ID));
		model.setContent(ContentDataController.createContentData(
				JsonUtils.getString(object, PARAM_PAYLOAD), null, null));
		model.setOwner(UserProfileParser.parseProfile(context,
				JsonUtils.getJsonObject(object, PARAM_AUTHOR)));
		model.setCreation_date(JsonUtils.getString(object, CREATION_DATE));

		JSONObject reply_to_user = JsonUtils.getJsonObject(object, REPLY_TO_USER);
		// Without "reply_to_user", only isReply is set. The reply name and id are filled in only
		// when the object exists.
		if (reply_to_user == null) {
			model.setIsReply(false);
		}else{
			model.setIsReply(true);
			model.setReply_to(JsonUtils.getString(reply_to_user, NAME));
			model.setReply_to_user_id(JsonUtils.getInt(reply_to_user, ID));
		}

		return model;
	}

}
