/*
 * Holds the base addresses and the JSON and query key names that the request classes inherit. The
 * three root URLs are read from InstanceModel once, when the class is initialized. The other URL
 * constants are either built from them or are format strings that callers fill in.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.net.Uri;

import com.caltevan.akario.model.InstanceModel;

public class ServerRequest {
	public static String getRootAPI() {
		return ROOT_API;
	}

	/**
	 * Each call parses the root afresh and returns a new builder, so callers can append paths and
	 * parameters without affecting each other.
	 */
	public static Uri.Builder getRootAPIUriBuilder() {
		Uri rootUri = Uri.parse(getRootAPI());
		Uri.Builder rootUriBuilder = rootUri.buildUpon();

		return rootUriBuilder;
	}

	protected static final String CRM_ROOT_API = InstanceModel.getInstance().getCrm();
	public static final String ROOT_API = InstanceModel.getInstance().getRESTApiUrl();
	public static final String ROOT_MOBILE = InstanceModel.getInstance().getMobileWeb();


	public static final String URL_NEWS = ROOT_MOBILE + "/news";
	public static final String URL_LICENSE = ROOT_MOBILE + "/protocol";
	/**
	 * Format string: %s takes a root address and %d a numeric order id.
	 */
	public static final String URL_NEWFOOD_PAYMENT_SUCCESS = "%s/order?ptype=success&orderid=%d";
	public static final String URL_FOOD_PAYMENT_SUCCESS = "%s/index.php?route=checkout/success";
	/**
	 * Uses explicit argument indices: the first argument goes before the query, and the second
	 * becomes the id value.
	 */
	public static final String ROOT_MOBILE_APPENDIBLE = "%1$s?ptype=detail&id=%2$s";


	public static final String LOG_TAG = "Server_request";

	/**
	 * Same value as PARAM_USER_ID.
	 */
	public static final String USER_ID = "user_id";
	public static final String MESSAGE = "message";
	public static final String NAME = "name";
	public static final String CONTENT = "content";
	public static final String SIZE = "size";
	public static final String ID = "id";
	public static final String QUERY = "query";
	public static final String OFFSET = "offset";
	public static final String LAST_ID = "last_id";
	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	public static final String PHONE_CODE = "phone_code";
	public static final String WECHAT = "wechat";
	public static final String CODE = "code";
	public static final String VALUE ="value";
	public static final String PATH = "path";
	public static final String PASSWORD = "password";
	public static final String PREVIEW = "preview";
	public static final String ATTACHMENT_TYPE = "attachment_type";
	public static final String FILE_NAME = "file_name";


	protected static final String AVATAR = "/avatar";
	protected static final String AVATAR_LARGE = "/avatar_large.jpg";

	public static final String PARAM_USER_ID = "user_id";
	/**
	 * The brackets mark a repeated parameter; removePortfolios adds one per id.
	 */
	public static final String PARAM_ID_ARRAY = "id[]";

	public static final String OP = "op";
	public static final String ADD = "add";

	public static final String PTYPE = "ptype";
}
