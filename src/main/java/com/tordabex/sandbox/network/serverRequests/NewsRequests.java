/*
 * Reads news with a paged GET that returns the list as an array and a GET that returns one item,
 * with the id formatted into the path, as an object.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

import java.util.Locale;

public class NewsRequests extends ServerRequest {



    public static final String TAG_GET_ALL_NEWS = "TAG_GET_ALL_NEWS";
    public static final String TAG_GET_NEWS_BY_ID = "TAG_GET_NEWS_BY_ID";

    private static final String URL_NEWS = ROOT_API + "/client/news";
    private static final String URL_GET_NEWS_BY_ID = URL_NEWS +"/%d";


    public static void getAllNews(Context context,
                                  NetworkResponseInterface networkResponseInterface,
                                  Integer offset){
        Uri uri = Uri.parse(URL_NEWS);
        Uri.Builder uriBuilder = uri.buildUpon();
        // A null offset fails on unboxing; 0 or less asks for the list with no offset parameter.
        if(offset > 0) {
            uriBuilder.appendQueryParameter("offset", offset.toString());
        }
        RequestFactory.makeArrayRequest(context,
                Request.Method.GET,
                uriBuilder.toString(),
                null,
                networkResponseInterface,
                TAG_GET_ALL_NEWS, offset, null);
    }

    /**
     * Gets a single news item by its id.
     * @param context
     * @param networkResponseInterface
     * @param id
     */
    public static void getNewsByID(Context context,
                                   NetworkResponseInterface networkResponseInterface,
                                   int id){
        // Locale.ENGLISH keeps the id in ASCII digits, e.g. 42 gives ROOT_API + "/client/news/42".
        String uringUrl = String.format(Locale.ENGLISH, URL_GET_NEWS_BY_ID, id);
        // Seven-argument object form, so no extra object or headers are passed.
        RequestFactory.makeObjectRequest(context,
                Request.Method.GET,
                uringUrl,
                null,
                networkResponseInterface,
                TAG_GET_NEWS_BY_ID,
                null);
    }

}
