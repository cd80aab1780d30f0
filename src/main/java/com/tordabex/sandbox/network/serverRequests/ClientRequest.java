/*
 * Reports this client to the server by PATCHing ".../client/user/client" with three modification
 * entries: a fixed client name, an OS description and the formatted app version. Each entry is
 * built through UserProfileRequests.parseModificationObject, one per path.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.os.Build;

import com.android.volley.Request;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.tordabex.sandbox.utils.AppUtils;

import org.json.JSONArray;

public class ClientRequest extends ServerRequest {

        private static final String URL_MODIFY_USER_CLIENT = ROOT_API + "/client/user/client";
        private static final String NAME = "/name";
        private static final String OS = "/os";
        private static final String VERSION = "/version";

        /**
         * Fixed value sent under the /name path.
         */
        private static final String SANDBOX_ANDROID ="SandBox Android";

        public static final String TAG_SEND_CLIENT_INFO = "TAG_SEND_CLIENT_INFO";

    /**
     * The activity also serves as the Context for RequestFactory.
     */
    public static void sendClientInfoToServer(final BaseActivity activity, NetworkResponseInterface response) {
        JSONArray payload = compileClientObject(activity);
        if (payload != null)
            RequestFactory.makeArrayRequest(activity, Request.Method.PATCH, URL_MODIFY_USER_CLIENT, payload, response, TAG_SEND_CLIENT_INFO, null);

    }

    private static JSONArray compileClientObject(final BaseActivity activity) {
        JSONArray payload = new JSONArray();

        //NAME
        payload.put(UserProfileRequests.parseModificationObject(NAME, SANDBOX_ANDROID));

        //OS
        String os = String.format("%s %s, %s %s", "android", Build.VERSION.RELEASE, Build.BRAND, Build.MODEL);
        // The OS value joins platform, release, brand and model, e.g. release 9 gives "android 9,
        // " followed by brand, a space and model.
        payload.put(UserProfileRequests.parseModificationObject(OS, os));

        //VERSION
        payload.put(UserProfileRequests.parseModificationObject(VERSION, AppUtils.getAppFormattedVersion()));

        return payload;
    }
}
