/*
 * Builds the two announcement GET requests, a paged list and a single item by id, and hands each
 * to RequestFactory with its own tag.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

import java.util.Locale;

public class AnnouncementsRequests extends ServerRequest {

    protected static final String URL_BASE_ANNOUNCEMENT = ROOT_API + "/client/announcements";
    protected static final String URL_GET_ANNOUNCEMENT = URL_BASE_ANNOUNCEMENT + "/%d";

    public static final String TAG_GET_ANNOUNCEMENTS = "get_announcements";
    public static final String TAG_GET_ANNOUNCEMENT = "get_announcement";

    public static void getAnnouncements(Context context, NetworkResponseInterface response, Integer offset) {


        Uri uri = Uri.parse(URL_BASE_ANNOUNCEMENT);
        Uri.Builder builder = uri.buildUpon();

        // The first page sends no offset parameter; e.g. offset 20 yields
        // ".../client/announcements?offset=20".
        if (offset > 0)
            builder.appendQueryParameter("offset", offset.toString());

        // The offset is passed to RequestFactory as well as being encoded in the URL.
        RequestFactory.makeArrayRequest(context, Request.Method.GET, builder.toString(), null, response, TAG_GET_ANNOUNCEMENTS, offset, null);

    }

    public static void getAnnouncement(Context context, NetworkResponseInterface response, int id) {
        // Locale.ENGLISH keeps the id in ASCII digits whatever the device locale; id 7 gives
        // ".../client/announcements/7".
        String url = String.format(Locale.ENGLISH, URL_GET_ANNOUNCEMENT, id);

        RequestFactory.makeObjectRequest(context, Request.Method.GET, url, null, response, TAG_GET_ANNOUNCEMENT, null);

    }
}
