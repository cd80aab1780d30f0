/*
 * Issues GET requests for banners on the shared ROOT_API base: the whole list as a JSON array, or
 * one banner as a JSON object by id.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;

import com.android.volley.Request;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

import java.util.Locale;

public class BannerRequest extends ServerRequest{

    private static final String URL_BANNERS = ROOT_API + "/client/banners";
    private static final String URL_GET_BANNER_BY_ID = URL_BANNERS + "/%d";

    /**
     * Tag values passed to RequestFactory with each request to label it.
     */
    public static final String TAG_GET_ALL_BANNER = "TAG_GET_ALL_BANNER";
    public static final String TAG_GET_BANNER_BY_ID = "TAG_GET_BANNER_BY_ID";

    public static void getAllBanners(Context context, NetworkResponseInterface responseInterface) {
        RequestFactory.makeArrayRequest(context, Request.Method.GET, URL_BANNERS, null, responseInterface, TAG_GET_ALL_BANNER, null);
    }

    public static void getNewsByID(Context context, NetworkResponseInterface responseInterface, int bannerID) {
        // The id fills the %d in ".../client/banners/%d" using English digits, e.g. 3 gives
        // ".../client/banners/3".
        String url = String.format(Locale.ENGLISH, URL_GET_BANNER_BY_ID, bannerID);
        RequestFactory.makeObjectRequest(context, Request.Method.GET, url, null, responseInterface, TAG_GET_BANNER_BY_ID, null);
    }
}
