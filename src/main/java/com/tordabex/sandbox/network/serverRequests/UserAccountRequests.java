/*
 * Issues the account-related HTTP calls of the client: balance, invoice balance, VIP status,
 * member card lookup and blocking, basic account data, and the submit and verify steps of phone
 * and email binding. Each method is a static call with no return value. It builds an optional JSON
 * body and picks an HTTP method, a URL and a tag. It hands these, with the caller's context and
 * NetworkResponseInterface, to RequestFactory.makeObjectRequest. No state is kept between calls,
 * and every URL is a fixed string composed once from roots inherited from ServerRequest.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;

import com.android.volley.Request;
import com.caltevan.utils.MLog;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountRequests extends ServerRequest {

    /**
     * Each tag is passed as the tag argument of exactly one request method below. Compare against
     * these constants, not their text, since some values such as get_member_card differ from the
     * constant names.
     */
    public static final String TAG_GET_USER_VIP = "TAG_GET_USER_VIP";
    public static final String TAG_GET_USER_BALANCE = "TAG_GET_USER_BALANCE";
    public static final String TAG_SUBMIT_PHONE_BIND = "TAG_SUBMIT_PHONE_BIND";
    public static final String TAG_SUBMIT_EMAIL_BIND = "TAG_SUBMIT_EMAIL_BIND";
    public static final String TAG_VERIFY_PHONE_BIND = "TAG_VERIFY_PHONE_BIND";
    public static final String TAG_VERIFY_EMAIL_BIND = "TAG_VERIFY_EMAIL_BIND";
    public static final String TAG_GET_MEMBER_CARD = "get_member_card";
    public static final String TAG_POST_BLOCK_MEMBER_CARD = "block_member_card";
    public static final String TAG_GET_USER_BASIC_ACCOUNT = "TAG_GET_USER_BASIC_ACCOUNT";
    public static final String TAG_GET_USER_INVOICE_BALANCE = "TAG_GET_USER_INVOICE_BALANCE";
    protected static final String URL_USER = ROOT_API + "/client/user";
    /**
     * The account, balance, VIP, authentication, loss and invoice URLs hang off CRM_ROOT_API,
     * while the user, bind and basic-account URLs hang off ROOT_API. For example, URL_ACCOUNT_VIP
     * resolves to CRM_ROOT_API + "/client/user/account/vip".
     */
    protected static final String URL_ACCOUNT = CRM_ROOT_API + "/client/user/account";
    protected static final String URL_ACCOUNT_BALANCE = URL_ACCOUNT + "/balance";
    protected static final String URL_ACCOUNT_VIP = URL_ACCOUNT + "/vip";
    protected static final String URL_AUTHENTICATION = URL_ACCOUNT + "/authentication";
    protected static final String URL_BLOCK_MEMBER_CARD = URL_ACCOUNT + "/loss";
    protected static final String URL_INVOICE_BALANCE = CRM_ROOT_API + "/client/user/invoice/balance";

    protected static final String URL_PHONE_BIND = URL_USER + "/phone/bind";
    /**
     * Composed in two steps, so URL_PHONE_BIND_VERIFY becomes ROOT_API +
     * "/client/user/phone/bind/verify". The email URLs follow the same pattern under
     * "/email/bind".
     */
    protected static final String URL_PHONE_BIND_SUBMIT = URL_PHONE_BIND + "/submit";
    protected static final String URL_PHONE_BIND_VERIFY = URL_PHONE_BIND + "/verify";
    protected static final String URL_EMAIL_BIND = URL_USER + "/email/bind";
    protected static final String URL_EMAIL_BIND_SUBMIT = URL_EMAIL_BIND + "/submit";
    protected static final String URL_EMAIL_BIND_VERIFY = URL_EMAIL_BIND + "/verify";

    /**
     * These are public page addresses under ROOT_MOBILE, not API endpoints; nothing in this class
     * requests them.
     */
    public static final String URL_BALANCE_WEBPAGE = ROOT_MOBILE + "/recharge";
    public static final String URL_VIP_WEBPAGE = ROOT_MOBILE + "/vip";
    /**
     * Built from URL_USER, so it sits under ROOT_API at "/client/user/account". URL_ACCOUNT has
     * the same path but under CRM_ROOT_API.
     */
    private static String URL_BASIC_ACCOUNT = URL_USER + "/account";

    public static void getUserBalance(Context context, NetworkResponseInterface networkResponseInterface) {
        RequestFactory.makeObjectRequest(context, Request.Method.GET, URL_ACCOUNT_BALANCE, null, networkResponseInterface, TAG_GET_USER_BALANCE, null);
    }

    public static void getUserInvoiceBalance(Context context, NetworkResponseInterface networkResponseInterface) {
        RequestFactory.makeObjectRequest(context, Request.Method.GET, URL_INVOICE_BALANCE, null, networkResponseInterface, TAG_GET_USER_INVOICE_BALANCE, null);
    }

    /**
     * First step of phone binding: posts {"phone": phone} with the submit tag. If put fails, the
     * error is only logged and the request is still sent with the body built so far.
     */
    public static void submitPhoneBind(Context context, NetworkResponseInterface networkResponseInterface, String phone) {
        JSONObject input = new JSONObject();
        try {
            input.put("phone", phone);
        } catch (JSONException e) {
            MLog.e("Server_request", e);
        }
        RequestFactory.makeObjectRequest(context, Request.Method.POST, URL_PHONE_BIND_SUBMIT, input, networkResponseInterface, TAG_SUBMIT_PHONE_BIND, null);
    }

    /**
     * Second step: posts the phone together with the code in one object, {"phone": ..., "code":
     * ...}, to the verify URL. Nothing here checks that submitPhoneBind ran first.
     */
    public static void verifyPhoneBind(Context context, NetworkResponseInterface networkResponseInterface, String phone, String code) {
        JSONObject input = new JSONObject();
        try {
            input.put("phone", phone);
            input.put("code", code);
        } catch (JSONException e) {
            MLog.e("Server_request", e);
        }
        RequestFactory.makeObjectRequest(context, Request.Method.POST, URL_PHONE_BIND_VERIFY, input, networkResponseInterface, TAG_VERIFY_PHONE_BIND, null);
    }

    /**
     * Email counterpart of submitPhoneBind: posts {"email": email} to the email submit URL, with
     * the same log-and-send handling of a failed put.
     */
    public static void submitEmailBind(Context context, NetworkResponseInterface networkResponseInterface, String email) {
        JSONObject input = new JSONObject();
        try {
            input.put("email", email);
        } catch (JSONException e) {
            MLog.e("Server_request", e);
        }
        RequestFactory.makeObjectRequest(context, Request.Method.POST, URL_EMAIL_BIND_SUBMIT, input, networkResponseInterface, TAG_SUBMIT_EMAIL_BIND, null);
    }

    public static void verifyEmailBind(Context context, NetworkResponseInterface networkResponseInterface, String email, String code) {
        JSONObject input = new JSONObject();
        try {
            input.put("email", email);
            input.put("code", code);
        } catch (JSONException e) {
            MLog.e("Server_request", e);
        }
        RequestFactory.makeObjectRequest(context, Request.Method.POST, URL_EMAIL_BIND_VERIFY, input, networkResponseInterface, TAG_VERIFY_EMAIL_BIND, null);
    }

    public static void getUserVipStatus(Context context, NetworkResponseInterface networkResponseInterface) {
        RequestFactory.makeObjectRequest(context, Request.Method.GET, URL_ACCOUNT_VIP, null, networkResponseInterface, TAG_GET_USER_VIP, null);
    }

    /**
     * Reads the member card with a bodyless GET on the authentication endpoint, not on a
     * card-specific path.
     */
    public static void getMemberCard(Context context, NetworkResponseInterface networkResponseInterface) {
        RequestFactory.makeObjectRequest(context, Request.Method.GET, URL_AUTHENTICATION, null, networkResponseInterface, TAG_GET_MEMBER_CARD, null);
    }

    /**
     * Sends PUT with no request body to the loss endpoint under URL_ACCOUNT.
     */
    public static void blockMemberCard(Context context, NetworkResponseInterface networkResponseInterface) {
        RequestFactory.makeObjectRequest(context, Request.Method.PUT, URL_BLOCK_MEMBER_CARD, null, networkResponseInterface, TAG_POST_BLOCK_MEMBER_CARD, null);
    }

    public static void getUserBasicAccount(Context context, NetworkResponseInterface networkResponseInterface) {
        RequestFactory.makeObjectRequest(context, Request.Method.GET, URL_BASIC_ACCOUNT, null, networkResponseInterface, TAG_GET_USER_BASIC_ACCOUNT, null);
    }
}
