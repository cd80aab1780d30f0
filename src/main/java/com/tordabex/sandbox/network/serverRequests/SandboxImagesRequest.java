/*
 * Fetches the server's lists of background and avatar images. Each method issues a GET array
 * request with no body to a fixed path under ROOT_API, with its own tag.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;

import com.android.volley.Request;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

public class SandboxImagesRequest extends ServerRequest {
    /**
     * These paths sit directly under ROOT_API, without the "/client" segment that the other
     * request classes add.
     */
    protected static final String URL_BACKGROUND_IMAGES = ROOT_API + "/user/background/attachments";
    protected static final String URL_AVATAR_IMAGES = ROOT_API + "/user/avatar/attachments";

    public static final String TAG_BACKGROUND_IMAGES = "TAG_BACKGROUND_IMAGES";
    public static final String TAG_AVATAR_IMAGES = "TAG_AVATAR_IMAGES";

    /**
     * Takes no parameters, so every call requests the same URL.
     */
    public static void getBackgroundImages(Context context, NetworkResponseInterface networkResponseInterface) {
        RequestFactory.makeArrayRequest(context, Request.Method.GET, URL_BACKGROUND_IMAGES, null, networkResponseInterface, TAG_BACKGROUND_IMAGES, null);
    }

    public static void getAvatarImages(Context context, NetworkResponseInterface networkResponseInterface) {
        RequestFactory.makeArrayRequest(context, Request.Method.GET, URL_AVATAR_IMAGES, null, networkResponseInterface, TAG_AVATAR_IMAGES, null);
    }


}
