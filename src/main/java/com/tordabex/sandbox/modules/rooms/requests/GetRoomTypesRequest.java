/*
 * Sends the GET for the room type list through RequestFactory as an array request, so the caller's
 * onSuccess receives a JSONArray tagged TAG_GET_ROOM_TYPES, ready for RoomTypeParser.
 */
package com.tordabex.sandbox.modules.rooms.requests;

import android.content.Context;

import com.android.volley.Request;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;
import com.tordabex.sandbox.network.serverRequests.ServerRequest;

public class GetRoomTypesRequest extends ServerRequest {
    public static final String TAG_GET_ROOM_TYPES = "TAG_GET_ROOM_TYPES";

    private static final String URL_ROOM_TYPES = ROOT_API + "/client/rooms/types";

    /**
     * Fetches every room type; the array comes back under TAG_GET_ROOM_TYPES.
     */
    public static void makeRequest(Context context, NetworkResponseInterface network) {
        // No body and no caller object go with the request, so the caller gets null back as the
        // caller argument.
        RequestFactory.makeArrayRequest(context, Request.Method.GET, URL_ROOM_TYPES, null,
                network, TAG_GET_ROOM_TYPES, null);
    }
}
