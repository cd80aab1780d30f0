/*
 * Builds the client's authentication calls (a token check, a password login, a third-party code
 * login and a session refresh), and hands each to RequestFactory as a POST with its own URL, body
 * and headers. The three login variants first store InstanceModel.getInstance() in CurrentSession.
 * They then wrap the caller's LoginInterface in a NetworkResponseInterface adapter that forwards
 * only JSONObject successes and turns errors and lost connectivity into LoginInterface.onError.
 * The password login carries its credentials in the SANDBOX_AUTH header and the refresh in a Basic
 * Authorization header.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.caltevan.akario.http.Url;
import com.caltevan.akario.model.InstanceModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.network.LoginPostObjectGenerator;
import com.caltevan.utils.MD5Util;
import com.caltevan.utils.MLog;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tigase.jaxmpp.core.client.Base64;

public class LoginRequest extends ServerRequest{
	
	/**
	 * Endpoint for checkLoginStatus; the token travels in the JSON body, not in the URL.
	 */
	private static final String URL_CHECK_LOGIN_STATUS = ROOT_API + "/client/auth/token";


	/**
	 * Shared by login, wechatLogin and refreshLogin, so the tag alone does not tell their
	 * responses apart.
	 */
	public final static String TAG_STANDARD_LOGIN = "token";
	public final static String TAG_CHECK_LOGIN_STATUS = "TAG_CHECK_LOGIN_STATUS";
	
	private static final String PARAM_TOEKN = "token";
	/**
	 * Header name under which login sends its Base64 credentials.
	 */
	public static final String SANDBOX_AUTH = "sandboxclientauthorization";

	
	/**
	 * Checks the login status with the given token. Does nothing if the token is empty.
	 * @param context
	 * @param networkResponseInterface
	 * @param token
	 */
	public static void checkLoginStatus(Context context, NetworkResponseInterface networkResponseInterface, String token){
		// An empty or null token returns before any request is built, so networkResponseInterface
		// is never called in that case.
		if(TextUtils.isEmpty(token)){
			return;
		}
		JSONObject postParams = new JSONObject();
		try {
			postParams.put(PARAM_TOEKN, token);
		} catch (JSONException e) {
			MLog.e(context.getClass().getSimpleName(), e);
		}
		// The two trailing nulls fill the slots that the login methods use for an extra object and
		// for headers.
		RequestFactory.makeObjectRequest(context,
                Request.Method.POST,
				URL_CHECK_LOGIN_STATUS,
				postParams,
                networkResponseInterface,
				TAG_CHECK_LOGIN_STATUS,
				null,
				null);
	}



	/**
	 * Used to login to server with user name and password, optionally prefixed with a nation code.
	 * 
	 * @param context
	 * @param loginInterface
	 * @param userName
	 * @param password
	 * @param nationCode
	 */
	public static void login(Context context, final LoginInterface loginInterface, String userName,  String password, String nationCode) {

		// Stored before the request is built; wechatLogin and refreshLogin do the same first.
		CurrentSession.setInstanceModel(InstanceModel.getInstance());

		// Example: nationCode "86" and userName "abc" give "86-abc"; an empty or null nationCode
		// leaves userName alone, which also avoids "null-abc".
		String account = nationCode + "-" + userName;
		if (TextUtils.isEmpty(nationCode)) {
			account = userName;
		}
		// Only the mmd5 result of password goes into the header, never password itself.
		String passwordHash = MD5Util.mmd5(password);
		// The credential string is the account, a colon and the mmd5 result, e.g. "86-abc:"
		// followed by that result; getBytes uses the platform default charset.
		String login =  account + ":" + passwordHash;
		byte[] loginBytes = login.getBytes();
		// The header value is the bare Base64 text with no scheme prefix, unlike the "Basic "
		// value built in refreshLogin.
		String authorization = Base64.encode(loginBytes);

		Map<String, String> headers = new HashMap<>();
		headers.put(SANDBOX_AUTH, authorization);
		RequestFactory.makeObjectRequest(context,
                Request.Method.POST, Url.LOGIN_URL,
				LoginPostObjectGenerator.generateXmppLoginPostObject(context), new NetworkResponseInterface() {
					// JSONArray and String successes are dropped, so a reply that arrives in
					// either form reaches loginInterface as no callback at all.
					@Override
					public void onSuccess(String tag, Object caller, JSONArray response) {

					}

					@Override
					public void onSuccess(String tag, Object caller, String response) {

					}

					@Override
					public void onSuccess(String tag, Object caller, JSONObject response) {
						loginInterface.onSuccess(response);
					}

					@Override
					public void onError(String tag, Object caller, int errorCode, VolleyError error) {
						loginInterface.onError(errorCode, error);
					}

					// Lost connectivity becomes error code -1 with a null VolleyError, so
					// LoginInterface implementations must accept a null error.
					@Override
					public void onNetworkUnAvailable(String tag, Object caller, boolean isConnectedToInternet) {
						loginInterface.onError(-1, null);
					}
				}, TAG_STANDARD_LOGIN, null, headers);
	}


	/**
	 * Sends code to THIRD_PARTY_LOGIN_URL inside the body built by LoginPostObjectGenerator; no
	 * headers are added, and callbacks are adapted the same way as in login.
	 */
	public static void wechatLogin(Context context, final LoginInterface loginInterface, String code) {

		CurrentSession.setInstanceModel(InstanceModel.getInstance());

		RequestFactory.makeObjectRequest(context,
				Request.Method.POST, Url.THIRD_PARTY_LOGIN_URL,
				LoginPostObjectGenerator.generateWechatLoginPostObject(context, code), new NetworkResponseInterface() {
					@Override
					public void onSuccess(String tag, Object caller, JSONArray response) {

					}

					@Override
					public void onSuccess(String tag, Object caller, JSONObject response) {
						loginInterface.onSuccess(response);
					}

					@Override
					public void onSuccess(String tag, Object caller, String response) {

					}

					@Override
					public void onError(String tag, Object caller, int errorCode, VolleyError error) {
						loginInterface.onError(errorCode, error);
					}

					@Override
					public void onNetworkUnAvailable(String tag, Object caller, boolean isConnectedToInternet) {
						loginInterface.onError(-1, null);
					}
				}, TAG_STANDARD_LOGIN, null, null);
	}

	/**
	 * Login interface.
	 */
	public interface LoginInterface{
		/**
		 * Receives the server's JSONObject reply; the adapters in this class never call it for
		 * array or string replies.
		 */
		void onSuccess(JSONObject response);

		/**
		 * errorCode is -1 and error is null when the network is unavailable; otherwise both come
		 * straight from the NetworkResponseInterface error callback.
		 */
		void onError(int errorCode, VolleyError error);
	}

	/**
	 * The header is "Basic " plus Base64 of refreshToken, a colon and client_id, so token "r" and
	 * id 7 encode "r:7". The body is the same generated object that login sends, but it goes to
	 * REFRESH_URL.
	 */
	public static void refreshLogin(Context context, final LoginInterface loginInterface, int client_id, String refreshToken) {

		CurrentSession.setInstanceModel(InstanceModel.getInstance());

		String login =  refreshToken + ":" + client_id;
		byte[] loginBytes = login.getBytes();
		String authorization = "Basic " + Base64.encode(loginBytes);

		Map<String, String> headers = new HashMap<>();
		headers.put("Authorization", authorization);
		RequestFactory.makeObjectRequest(context,
				Request.Method.POST, Url.REFRESH_URL,
				LoginPostObjectGenerator.generateXmppLoginPostObject(context), new NetworkResponseInterface() {
					@Override
					public void onSuccess(String tag, Object caller, JSONArray response) {

					}

					@Override
					public void onSuccess(String tag, Object caller, String response) {

					}

					@Override
					public void onSuccess(String tag, Object caller, JSONObject response) {
						loginInterface.onSuccess(response);
					}

					@Override
					public void onError(String tag, Object caller, int errorCode, VolleyError error) {
						loginInterface.onError(errorCode, error);
					}

					@Override
					public void onNetworkUnAvailable(String tag, Object caller, boolean isConnectedToInternet) {
						loginInterface.onError(-1, null);
					}
				}, TAG_STANDARD_LOGIN, null, headers);
	}


}
