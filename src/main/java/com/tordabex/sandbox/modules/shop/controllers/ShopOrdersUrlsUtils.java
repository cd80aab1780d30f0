/*
 * Builds the web page URL for one shop order's details from the stored food base URL; for order id
 * 42 it yields <base>/order?ptype=order&lang=<current language>&orderid=42, with query values
 * encoded by Uri.Builder.
 */
package com.tordabex.sandbox.modules.shop.controllers;

import android.content.Context;
import android.net.Uri;

import com.caltevan.utils.SandboxPreferences;
import com.tordabex.sandbox.network.networkUtils.LanguageController;

public class ShopOrdersUrlsUtils {
    public static String getShopOrderDetailUrl(Context context, SandboxPreferences preferences, int shopOrderId) {
        String url = preferences.getFoodURL();
        Uri.Builder uriB = Uri.parse(url).buildUpon();
        uriB.appendPath("order");
        uriB.appendQueryParameter("ptype", "order");
        uriB.appendQueryParameter("lang", LanguageController.getStrLanguage(context));
        uriB.appendQueryParameter("orderid", String.valueOf(shopOrderId));
        return uriB.toString();
    }
}
