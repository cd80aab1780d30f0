package com.caltevan.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers every REST request carries.
 */
public class RequestHeaderUtils {

    /**
     * "Authorization: Bearer <token>" while a token is stored (none for a guest) and
     * "Accept-Language". The map is new on each call, so callers may add to it.
     */
    public static Map<String, String> createDefaultHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        String token = BstXMPPPreferences.getInstance(context).getToken();
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", "Bearer " + token);
        }
        headers.put("Accept-Language", GetResourceUtil.getLanguageStr());
        return headers;
    }
}
