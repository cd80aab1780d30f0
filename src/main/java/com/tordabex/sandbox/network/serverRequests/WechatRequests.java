/*
 * Requests WeChat user info from the third-party endpoint with a bodyless GET tagged
 * TAG_WECHAT_PROFILE.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;

import com.android.volley.Request;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

public class WechatRequests extends ServerRequest {

    public static final String TAG_WECHAT_PROFILE = "TAG_WECHAT_PROFILE";
    private static String URL_PROFILE = ROOT_API + "/client/thirdparty/wechat/sns/userinfo";

    public static void getUserProfile(Context context, NetworkResponseInterface networkResponseInterface) {
        // A null context or callback makes the call a silent no-op instead of passing nulls to
        // RequestFactory.
        if (context != null && networkResponseInterface != null) {
            RequestFactory.makeObjectRequest(context, Request.Method.GET, URL_PROFILE, null, networkResponseInterface, TAG_WECHAT_PROFILE, null);
        }
    }
}
