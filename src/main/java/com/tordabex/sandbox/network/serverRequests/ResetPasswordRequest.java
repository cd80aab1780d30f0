/*
 * Drives the forgotten-password flow in three POSTs to endpoints under one base path: submit sends
 * the email or phone, verify adds the received code, and reset sends a token with the new
 * password. submit and verify use StringUtil.isEmail to choose between the email and phone keys,
 * and only the phone form carries phone_code. A JSONException is logged, and the request goes out
 * with whatever fields were set.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;

import com.android.volley.Request;
import com.caltevan.utils.MLog;
import com.caltevan.utils.StringUtil;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordRequest extends ServerRequest {
    /**
     * Body key used only by reset.
     */
    private static final String TOKEN = "token";
    private static final String URL_RESET_PASSWORD_BASE = ROOT_API + "/client/user/password/forget/";
    private static final String URL_SUBMIT = URL_RESET_PASSWORD_BASE +  "submit";
    private static final String URL_VERIFY = URL_RESET_PASSWORD_BASE + "verify";
    private static final String URL_RESET = URL_RESET_PASSWORD_BASE + "reset";

    /**
     * Each method passes exactly one of these tags; they are public so code outside this class can
     * refer to them.
     */
    public static final String TAG_SUBMIT = "submit_reset_password";
    public static final String TAG_VERIFY = "verify_reset_password";
    public static final String TAG_RESET = "reset_password";

    public static void submit(Context context, NetworkResponseInterface networkResponseInterface, String emailOrPhone, String phoneCode) {
        JSONObject itemJSON = new JSONObject();
        try {
            // The string's shape, not a caller-supplied type, chooses the key; anything isEmail
            // rejects is sent as a phone together with its phone code.
            if (StringUtil.isEmail(emailOrPhone)) {
                itemJSON.put(EMAIL, emailOrPhone);
            } else {
                itemJSON.put(PHONE, emailOrPhone);
                itemJSON.put(PHONE_CODE, phoneCode);
            }
        } catch (JSONException e) {
            MLog.e(LOG_TAG, e);
        }
        RequestFactory.makeObjectRequest(context, Request.Method.POST, URL_SUBMIT, itemJSON, networkResponseInterface, TAG_SUBMIT, null);
    }

    public static void verify(Context context, NetworkResponseInterface networkResponseInterface, String emailOrPhone, String code, String phoneCode) {
        JSONObject itemJSON = new JSONObject();
        try {
            if (StringUtil.isEmail(emailOrPhone)) {
                itemJSON.put(EMAIL, emailOrPhone);
            } else {
                itemJSON.put(PHONE, emailOrPhone);
                itemJSON.put(PHONE_CODE, phoneCode);
            }
            // code is added for both username forms, after the email or phone choice.
            itemJSON.put(CODE, code);
        } catch (JSONException e) {
            MLog.e(LOG_TAG, e);
        }
        RequestFactory.makeObjectRequest(context, Request.Method.POST, URL_VERIFY, itemJSON, networkResponseInterface, TAG_VERIFY, null);
    }

    /**
     * Identifies the user by the token alone, with no email or phone in the body.
     */
    public static void reset(Context context, NetworkResponseInterface networkResponseInterface, String token, String newPassword) {
        JSONObject itemJSON = new JSONObject();
        try {
            itemJSON.put(TOKEN, token);
            itemJSON.put(PASSWORD, newPassword);
        } catch (JSONException e) {
            MLog.e(LOG_TAG, e);
        }
        RequestFactory.makeObjectRequest(context, Request.Method.POST, URL_RESET, itemJSON, networkResponseInterface, TAG_RESET, null);
    }
}
