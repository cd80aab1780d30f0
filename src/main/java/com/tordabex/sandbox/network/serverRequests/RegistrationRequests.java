/*
 * Sends the registration requests. submitRegistration posts the email or phone to the submit
 * endpoint, and four verify methods post to one shared verify endpoint, told apart only by their
 * tag and by which fields the body carries. Each method uses the "email" key for
 * UsernameType.Email and the "phone" key for every other type, and always adds phone_code. A
 * JSONException is logged, and the request is still sent with the fields put so far.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;

import com.android.volley.Request;
import com.caltevan.utils.MLog;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.controllers.UsernameType;
import com.tordabex.sandbox.network.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationRequests extends ServerRequest {
	/**
	 * The trailing slash lets the submit and verify paths be appended directly.
	 */
	protected static final String URL_BASE_REGISTER = ROOT_API + "/client/user/register/";
	protected static final String URL_SUBMIT = URL_BASE_REGISTER + "submit";
	protected static final String URL_VERIFY = URL_BASE_REGISTER + "verify";

	public static final String TAG_VERIFY = "verify_registration";
	public static final String TAG_SUBMIT = "submit_registration";
	/**
	 * These verify tags separate the four flows that share URL_VERIFY.
	 */
	public static final String TAG_VERIFY_CODE = "TAG_VERIFY_CODE";
	public static final String TAG_VERIFY_WECHAT = "TAG_VERIFY_WECHAT";
	public static final String TAG_VERIFY_WECHAT_WITHOUT_PASSWORD = "TAG_VERIFY_WECHAT_WITHOUT_PASSWORD";

	/**
	 * Posts the username and phone code to start registration; no code or password is included.
	 */
	public static void submitRegistration(Context context, NetworkResponseInterface networkResponseInterface, String emailOrPhone, UsernameType type, String phoneCode) {
		JSONObject itemJSON = new JSONObject();
		try {
			if (type.equals(UsernameType.Email)) {
				itemJSON.put(EMAIL, emailOrPhone);
			} else {
				itemJSON.put(PHONE, emailOrPhone);
			}
			itemJSON.put(PHONE_CODE, phoneCode);
		} catch (JSONException e) {
			MLog.e(LOG_TAG, e);
		}
		RequestFactory.makeObjectRequest(context, Request.Method.POST, URL_SUBMIT, itemJSON, networkResponseInterface, TAG_SUBMIT, null);
	}


	/**
	 * Sends the code with a nested wechat object, {"wechat": {"code": wechatcode}}, and no
	 * password; the top-level code and the nested one are separate fields.
	 */
	public static void verifyCodeForWechatRegistration(Context context,
													   NetworkResponseInterface networkResponseInterface, String emailOrPhone,
													   String code, UsernameType type, String wechatcode, String phoneCode) {
		JSONObject itemJSON = new JSONObject();

		try {
			if (type.equals(UsernameType.Email)) {
				itemJSON.put(EMAIL, emailOrPhone);
			} else {
				itemJSON.put(PHONE, emailOrPhone);
			}
			itemJSON.put(PHONE_CODE, phoneCode);
			// ServerRequest.CODE and CODE name the same inherited constant.
			itemJSON.put(ServerRequest.CODE, code);
			// A separate object holds the wechat code, so it does not overwrite the top-level code
			// key.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(CODE, wechatcode);
			itemJSON.put(WECHAT, jsonObject);
		} catch (JSONException e) {
			MLog.e(LOG_TAG, e);
		}
		RequestFactory.makeObjectRequest(context,
				Request.Method.POST,
				URL_VERIFY, itemJSON,
				networkResponseInterface,
				TAG_VERIFY_WECHAT_WITHOUT_PASSWORD,
				null);
	}

	/**
	 * Verifies the code and sets the password in one request, with no wechat object.
	 */
	public static void verifyRegistration(Context context, NetworkResponseInterface networkResponseInterface, String emailOrPhone, String code, String password, UsernameType type, String phoneCode) {
		JSONObject itemJSON = new JSONObject();
		try {
			if (type.equals(UsernameType.Email)) {
				itemJSON.put(EMAIL, emailOrPhone);
			} else {
				itemJSON.put(PHONE, emailOrPhone);
			}
			itemJSON.put(PHONE_CODE, phoneCode);
			itemJSON.put(ServerRequest.CODE, code);
			itemJSON.put(PASSWORD, password);
		} catch (JSONException e) {
			MLog.e(LOG_TAG, e);
		}
		RequestFactory.makeObjectRequest(context, Request.Method.POST, URL_VERIFY, itemJSON, networkResponseInterface, TAG_VERIFY, null);
	}

	/**
	 * Checks only the code: the body has the username, phone_code and code, but no password.
	 */
	public static void verifyCode(Context context, NetworkResponseInterface networkResponseInterface, String emailOrPhone, String code, UsernameType type, String phoneCode) {
		JSONObject itemJSON = new JSONObject();
		try {
			if (type.equals(UsernameType.Email)) {
				itemJSON.put(EMAIL, emailOrPhone);
			} else {
				itemJSON.put(PHONE, emailOrPhone);
			}
			itemJSON.put(PHONE_CODE, phoneCode);
			itemJSON.put(ServerRequest.CODE, code);
		} catch (JSONException e) {
			MLog.e(LOG_TAG, e);
		}
		RequestFactory.makeObjectRequest(context,
				Request.Method.POST,
				URL_VERIFY, itemJSON,
				networkResponseInterface,
				TAG_VERIFY_CODE,
				null);
	}

	/**
	 * Combines password and wechat code: the body carries the username, code, phone_code, password
	 * and the nested wechat object.
	 */
	public static void verifyWechatRegistration(Context context, NetworkResponseInterface networkResponseInterface, String emailOrPhone, String code, String password, UsernameType type, String wechatCode, String phoneCode) {
		JSONObject itemJSON = new JSONObject();
		try {
			if (type.equals(UsernameType.Email)) {
				itemJSON.put(EMAIL, emailOrPhone);
			} else {
				itemJSON.put(PHONE, emailOrPhone);
			}
			itemJSON.put(CODE, code);
			itemJSON.put(PHONE_CODE, phoneCode);
			itemJSON.put(PASSWORD, password);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(CODE, wechatCode);
			itemJSON.put(WECHAT, jsonObject);
			itemJSON.put(PASSWORD, password);
		} catch (JSONException e) {
			MLog.e(LOG_TAG, e);
		}
		RequestFactory.makeObjectRequest(context, Request.Method.POST, URL_VERIFY, itemJSON, networkResponseInterface, TAG_VERIFY_WECHAT, null);
	}

}
