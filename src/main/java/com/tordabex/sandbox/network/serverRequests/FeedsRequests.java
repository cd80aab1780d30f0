/*
 * Static helpers turn feed actions into HTTP requests: listing and paging, posting with
 * attachments, fetching one feed, commenting, replying, liking and deleting. Each call fills ids
 * into URL templates under ROOT_API using Locale.ENGLISH, builds any JSON body with org.json, and
 * passes the result to RequestFactory. Each request carries a TAG_ constant, which lets the one
 * NetworkResponseInterface caller tell the responses apart. Paged list calls add a last_id query
 * parameter only when the given id is positive. The class holds no state besides constants, and
 * its methods can be called in any order.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.caltevan.akario.model.AttachmentItem;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.FileContentData;
import com.caltevan.utils.FileTypeTable;
import com.caltevan.utils.MLog;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedsRequests extends ServerRequest
{

	public FeedsRequests()
	{
	}

	/**
	 * Request tags handed to RequestFactory with each call so responses can be matched to the
	 * action that caused them.
	 */
	public final static String TAG_GET_FEEDS		= "get_feeds";
	public final static String TAG_POST_FEED		= "post_feed";
	public final static String TAG_GET_FEED			= "get_feed";
	public final static String TAG_GET_COMMENTS		= "get_feed_comments";
	public final static String TAG_ADD_COMMENT		= "add_comment";
	public final static String TAG_DELETE_COMMENT	= "delete_comment";
	public final static String TAG_LIKE_FEED		= "like_feed";
	public final static String TAG_UNLIKE_FEED		= "unlike_feed";
	public final static String TAG_DELETE_FEED		= "delete_feed";
	public final static String TAG_ADD_REPLY		= "add_reply";

	/**
	 * Keys used in the JSON bodies built below.
	 */
	public final static String CONTENT				= "content";
	public final static String ATTACHMENT_TYPE		= "attachment_type";
	public final static String FILENAME				= "filename";
	public final static String SIZE					= "size";
	public final static String PAYLOAD				= "payload";
	public final static String REPLY_TO_USER_ID		= "reply_to_user_id";
	public static final String FEED_ATTACHMENTS		= "feed_attachments";
	public static final String SERVICE				= "service";
	public static final String MESSAGE_SHARE		= "MessageShare";

	protected final static String	URL_BASE_FEEDS	= ROOT_API + "/client/feeds";
	/**
	 * Fixed path used by getFeedsByUserid, where the user is chosen by query parameter instead of
	 * in the path.
	 */
	protected final static String	URL_FEEDS_BY_ID	= URL_BASE_FEEDS + "/my";
	/**
	 * The %s slot takes a feed type string from getFeeds, while URL_FEED takes a numeric id, so
	 * feed 7 gives ROOT_API + "/client/feeds/7" and its comments URL ends in
	 * "/client/feeds/7/comments".
	 */
	protected final static String	URL_FEEDS		= URL_BASE_FEEDS + "/%s";
	protected final static String	URL_FEED		= URL_BASE_FEEDS + "/%d";
	protected final static String	URL_FEED_COMMENTS	= URL_FEED + "/comments";
	/**
	 * Two %d slots, feed id first and comment id second.
	 */
	protected final static String	URL_DELETE_COMMENT	= URL_BASE_FEEDS + "/%d/comments/%d";
	protected final static String	URL_FEED_LIKES	= URL_FEED + "/likes";

	public static void getFeeds (final Context context, final NetworkResponseInterface caller, final String feedType, final Integer last_feed_id)
	{
		final String url = String.format(Locale.ENGLISH, URL_FEEDS, feedType);

		Uri uri = Uri.parse(url);
		Uri.Builder builder = uri.buildUpon();
		// last_feed_id is unboxed here, so null throws. A value of 0 or less means the first
		// page, sent without "last_id".
		if(last_feed_id > 0)
		{
			builder.appendQueryParameter("last_id", last_feed_id.toString());
		}
		RequestFactory.makeArrayRequest(context, Request.Method.GET, builder.toString(), null, caller, TAG_GET_FEEDS, last_feed_id, null);
	}

	public static void postFeed (final Context context, final NetworkResponseInterface caller, final String content,
								 final Map<String, AttachmentItem> filesRemaining)
	{
		// The body always has "content", even when it is null or the attachment map is empty.
		JSONObject json = new JSONObject();
		try
		{
			json.put(CONTENT, content);
		}
		catch(Exception e)
		{
			// A failed put is only logged and the request is still sent.
			MLog.e(TAG_POST_FEED, e);
		}
		// A null or empty map leaves out the feed_attachments key entirely.
		if(filesRemaining != null && filesRemaining.size() > 0)
		{
			JSONArray attachments = new JSONArray();

			for(AttachmentItem item : filesRemaining.values())
			{
				ContentData cd = item.getContentData();
				// Items without content data are skipped and add nothing to the array.
				if(cd != null)
				{
					JSONObject attachment = new JSONObject();
					try
					{
						// Every attachment gets cd.toString() as its content; file name, size and
						// type are added only for FileContentData.
						attachment.put(CONTENT, cd.toString());
						if(cd instanceof FileContentData)
						{
							FileContentData fcd = (FileContentData) cd;
							// Known media MIME types are reported by category, anything else by its raw type
							String attachmentType = fcd.getType();
							// The maps are searched by value, and the image map is checked first,
							// so a MIME type found among imageMimeTypeMap's values becomes
							// "picture" even if another map also holds it.
							if(FileTypeTable.imageMimeTypeMap.containsValue(fcd.getType()))
							{
								attachmentType = "picture";
							}
							else if(FileTypeTable.videoMimeTypeMap.containsValue(fcd.getType()))
							{
								attachmentType = "video";
							}
							else if(FileTypeTable.audioMimeTypeMap.containsValue(fcd.getType()))
							{
								attachmentType = "audio";
							}
							// Null only when getType() returned null and no map matched, in which
							// case attachment_type is left out.
							if(attachmentType != null)
							{
								attachment.put(ATTACHMENT_TYPE, attachmentType);
							}
							attachment.put(FILENAME, fcd.getFilename());
							attachment.put(SIZE, fcd.getSize());
						}
					}
					catch(Exception e)
					{

					}
					// Reached even when a put above threw, so the object may carry only the keys
					// written before the failure.
					attachments.put(attachment);
				}
			}

			try
			{
				json.put(FEED_ATTACHMENTS, attachments);
			}
			catch(Exception e){}
		}

		RequestFactory.makeObjectRequest(context, Request.Method.POST, URL_BASE_FEEDS, json, caller, TAG_POST_FEED, null);
	}

    public static void getFeed (final Context context, final NetworkResponseInterface caller, final Integer feed_id)
    {
      // Feed id 12 gives ROOT_API + "/client/feeds/12".
      final String url = String.format(Locale.ENGLISH, URL_FEED, feed_id);
	    RequestFactory.makeObjectRequest(context, Request.Method.GET, url, null, caller, TAG_GET_FEED, feed_id, null);
    }

	public static void getComments (final Context context, final NetworkResponseInterface caller, final Integer feed_id, final Integer last_comment_id)
	{
		final String url = String.format(Locale.ENGLISH, URL_FEED_COMMENTS, feed_id);

		Uri uri = Uri.parse(url);
		Uri.Builder builder = uri.buildUpon();
		// As in getFeeds, a value of 0 or less asks for the first page, and null throws on
		// unboxing.
		if(last_comment_id > 0)
		{
			builder.appendQueryParameter("last_id", last_comment_id.toString());
		}
		RequestFactory.makeArrayRequest(context, Request.Method.GET, builder.toString(), null, caller, TAG_GET_COMMENTS, last_comment_id, null);
	}

	public static void addComment (final Context context, final NetworkResponseInterface caller, Integer feed_id, String content)
	{
		final String url = String.format(Locale.ENGLISH, URL_FEED_COMMENTS, feed_id);
		Uri uri = Uri.parse(url);
		JSONObject json = new JSONObject();
		try
		{
			// A comment body is the plain text under "payload".
			json.put(PAYLOAD, content);
		}
		catch(Exception e)
		{
			MLog.e(TAG_ADD_COMMENT, e);
		}
		RequestFactory.makeObjectRequest(context, Request.Method.POST, uri.toString(), json, caller, TAG_ADD_COMMENT, null);
	}

	public static void addReply (final Context context, final NetworkResponseInterface caller, Integer feed_id, String reply,
			Integer post_author_id)
	{
		final String url = String.format(Locale.ENGLISH, URL_FEED_COMMENTS, feed_id);
		Uri uri = Uri.parse(url);
		JSONObject json = new JSONObject();
		JSONObject payload = new JSONObject();
		try
		{
			// Unlike addComment, the payload here is a JSON object with service "MessageShare" and
			// the message text, turned into a string before it goes into the outer body.
			payload.put(SERVICE,MESSAGE_SHARE);
			payload.put("message", reply);
			json.put(PAYLOAD, payload.toString());
			// The outer body also names the user being replied to.
			json.put(REPLY_TO_USER_ID, post_author_id);
		}
		catch(Exception e)
		{
			MLog.e(TAG_ADD_COMMENT, e);
		}
		// Same URL as addComment; only the body shape and the TAG_ADD_REPLY tag differ.
		RequestFactory.makeObjectRequest(context, Request.Method.POST, uri.toString(), json, caller, TAG_ADD_REPLY, null);
	}

	public static void deleteComment (final Context context, final NetworkResponseInterface caller, final Integer feed_id, final Integer connent_id)
	{
		// Feed 3 and comment 12 give ".../client/feeds/3/comments/12"; the comment id is also
		// passed to RequestFactory next to the tag.
		RequestFactory.makeObjectRequest(context, Request.Method.DELETE, Uri.parse(String.format(Locale.ENGLISH, URL_DELETE_COMMENT, feed_id, connent_id)).toString(), null, caller, TAG_DELETE_COMMENT, connent_id, null);
	}

	public static void likeFeed (final Context context, final NetworkResponseInterface caller, final Integer feed_id)
	{
		// Liking and unliking share one URL and differ only by method, POST here and DELETE in
		// unlikeFeed.
		RequestFactory.makeObjectRequest(context, Request.Method.POST, String.format(Locale.ENGLISH, URL_FEED_LIKES, feed_id), null, caller, TAG_LIKE_FEED, feed_id,
				null);
	}

	public static void unlikeFeed (final Context context, final NetworkResponseInterface caller, final Integer feed_id)
	{
		RequestFactory.makeObjectRequest(context, Request.Method.DELETE, String.format(Locale.ENGLISH, URL_FEED_LIKES, feed_id), null, caller, TAG_UNLIKE_FEED,
				feed_id, null);
	}

	public static void deleteFeed (final Context context, final NetworkResponseInterface caller, final Integer feed_id)
	{
		// Uses a string request, not the JSON object or array requests used by the other calls
		// here.
		RequestFactory.makeStringRequest(context, Request.Method.DELETE, String.format(Locale.ENGLISH, URL_FEED, feed_id), caller, TAG_DELETE_FEED, feed_id,
				null, null);
	}

	/**
	 * Responses carry TAG_GET_FEEDS like getFeeds, so the two can't be told apart by tag.
	 * last_feed_id is unboxed and user_id is converted, so null in either throws.
	 */
	public static void getFeedsByUserid (final Context context, final NetworkResponseInterface caller, final Integer last_feed_id, final Integer user_id)
	{
		final Uri uri = Uri.parse(URL_FEEDS_BY_ID);
		Uri.Builder builder = uri.buildUpon();
		if(last_feed_id > 0)
		{
			builder.appendQueryParameter("last_id", last_feed_id.toString());
		}
		// user_id is always added and last_id only when positive, so last_feed_id 0 with user_id 5
		// gives ".../client/feeds/my?user_id=5".
		builder.appendQueryParameter("user_id", user_id.toString());

		RequestFactory.makeArrayRequest(context, Request.Method.GET, builder.toString(), null, caller, TAG_GET_FEEDS, last_feed_id, null);
	}

}
