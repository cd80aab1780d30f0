/*
 * Builds the JSON bodies for the login POST requests. Each body has a "client" object (session id,
 * the fixed NAME, an OS description taken from Build, and the app version) and a "device" object
 * (the IMEI as "token" when it can be read, and platform "android"). The WeChat variant adds a
 * "wechat" object that holds the given code. Every put sits in its own try block, so a
 * JSONException or SecurityException is passed to XMPPServiceController.printStackTrace and that
 * key is left out, while the rest of the object is still built and returned. makeWechatCodeString
 * prefixes a code with the current time in milliseconds.
 */
package com.caltevan.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.common.CurrentSessionController;
import com.caltevan.utils.DeviceUtils;
import com.caltevan.utils.StringUtil;
import com.caltevan.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPostObjectGenerator {

	/**
	 * Sent as the client "name" value in both login bodies; it is unrelated to BaseParser.NAME,
	 * which is a JSON key.
	 */
	private static final String NAME = "Sandbox Andorid";

	/**
	 * Generates JSON object which needed for POST request
	 */
	public static JSONObject generateXmppLoginPostObject(Context context) {
		JSONObject jsonObject = new JSONObject();

		Integer uii = CurrentSessionController.getUII(context);
		// Yields "android <release>, <brand> <model>"; for example, release "10", brand "b" and
		// model "m" give "android 10, b m".
		String os = String.format("%s %s, %s %s", "android",
				Build.VERSION.RELEASE, Build.BRAND, Build.MODEL);
		String version = Utils.getAppVersionName(context);

		JSONObject clientObj = new JSONObject();

		// The id key is left out whenever StringUtil.notNull rejects the session value, so the
		// server may receive a client object without an id.
		if (StringUtil.notNull(uii)) {
			try {
				clientObj.put("id", uii);
			} catch (JSONException e) {
				XMPPServiceController.printStackTrace(e);
			}
		}

		if (StringUtil.notNull(NAME)) {
			try {
				clientObj.put("name", NAME);
			} catch (JSONException e) {
				XMPPServiceController.printStackTrace(e);
			}
		}

		if (StringUtil.notNull(os)) {
			try {
				clientObj.put("os", os);
			} catch (JSONException e) {
				XMPPServiceController.printStackTrace(e);
			}
		}

		if (StringUtil.notNull(version)) {
			try {
				clientObj.put("version", version);
			} catch (JSONException e) {
				XMPPServiceController.printStackTrace(e);
			}
		}

		JSONObject deviceObj = new JSONObject();

		// Reading the IMEI can throw SecurityException when the phone-state permission is not
		// granted; the device object then has no "token" but still gets "platform".
		try {
			String imei = DeviceUtils.getDeviceIMEI(context);
			if (StringUtil.notNull(imei)) {
				try {
					deviceObj.put("token", imei);
				} catch (JSONException e) {
					XMPPServiceController.printStackTrace(e);
				}
			}
		} catch (SecurityException e) {
			XMPPServiceController.printStackTrace(e);
		}

		try {
			deviceObj.put("platform", "android");
		} catch (JSONException e) {
			XMPPServiceController.printStackTrace(e);
		}

		// Both puts share one try block, so if putting "client" fails, "device" is skipped as
		// well.
		try {
			jsonObject.put("client", clientObj);
			jsonObject.put("device", deviceObj);
		} catch (JSONException e) {
			XMPPServiceController.printStackTrace(e);
		}

		return jsonObject;
	}

	/**
	 * Generates JSON object for wechat login, needed for POST request.
	 * 
	 * @param wechatCode
	 *            Unique code identifier.
	 */
	public static JSONObject generateWechatLoginPostObject(Context context,
			String wechatCode) {

		JSONObject jsonObject = new JSONObject();

		Integer uii = CurrentSessionController.getUII(context);
		String os = String.format("%s %s, %s %s", "android",
				Build.VERSION.RELEASE, Build.BRAND, Build.MODEL);
		String version = Utils.getAppVersionName(context);

		JSONObject clientObj = new JSONObject();

		if (StringUtil.notNull(uii)) {
			try {
				clientObj.put("id", uii);
			} catch (JSONException e) {
				XMPPServiceController.printStackTrace(e);
			}
		}

		if (StringUtil.notNull(NAME)) {
			try {
				clientObj.put("name", NAME);
			} catch (JSONException e) {
				XMPPServiceController.printStackTrace(e);
			}
		}

		if (StringUtil.notNull(os)) {
			try {
				clientObj.put("os", os);
			} catch (JSONException e) {
				XMPPServiceController.printStackTrace(e);
			}
		}

		if (StringUtil.notNull(version)) {
			try {
				clientObj.put("version", version);
			} catch (JSONException e) {
				XMPPServiceController.printStackTrace(e);
			}
		}

		JSONObject deviceObj = new JSONObject();

		try {
			String imei = DeviceUtils.getDeviceIMEI(context);
			if (StringUtil.notNull(imei)) {
				try {
					deviceObj.put("token", imei);
				} catch (JSONException e) {
					XMPPServiceController.printStackTrace(e);
				}
			}
		} catch (SecurityException e) {
			XMPPServiceController.printStackTrace(e);
		}

		try {
			deviceObj.put("platform", "android");
		} catch (JSONException e) {
			XMPPServiceController.printStackTrace(e);
		}

		// Put client and device objects into json object.
		try {
			jsonObject.put("client", clientObj);
			jsonObject.put("device", deviceObj);
		} catch (JSONException e) {
			XMPPServiceController.printStackTrace(e);
		}

		// Create wechat object
		JSONObject wechatObject = new JSONObject();

		try {
			// org.json's put with a null value removes the key, so a null wechatCode leaves
			// "wechat" as an empty object.
			wechatObject.put("code", wechatCode);
			jsonObject.put("wechat", wechatObject);
		} catch (JSONException e) {
			XMPPServiceController.printStackTrace(e);
		}

		return jsonObject;
	}

	/**
	 * Make wechat code string format.
	 */
	public static String makeWechatCodeString(String code) {
		if (TextUtils.isEmpty(code))
			return null;

		return String.valueOf(System.currentTimeMillis()) + "_" + code;
	}
}
