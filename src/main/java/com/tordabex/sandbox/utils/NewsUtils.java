/*
 * Builds a news detail link by adding query parameters to a base URL.
 */
package com.tordabex.sandbox.utils;

import android.net.Uri;
import android.text.TextUtils;

public class NewsUtils {

    public static String generateNewsDetailUrl(String baseUrl, int newsId) {
        String url = null;
        // A null or empty base URL gives null. Otherwise ptype=detail and the news id are appended
        // as encoded query parameters.
        if (TextUtils.isEmpty(baseUrl)) {
            return url;
        }
        Uri uri = Uri.parse(baseUrl);
        return uri.buildUpon()
                .appendQueryParameter("ptype", "detail")
                .appendQueryParameter("id", String.valueOf(newsId)).toString();
    }
}
