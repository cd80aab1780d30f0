/*
 * Sends a logout POST, with no body and no headers, to the client auth logout endpoint as a string
 * request, and the reply goes to the caller's interface.
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;

import com.android.volley.Request;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

public class LogoutRequest extends  ServerRequest {

    protected static String URL_LOGOUT = ROOT_API + "/client/auth/logout";
    public static String TAG_LOGOUT = "TAG_LOGOUT";


    public static void logout(Context context, NetworkResponseInterface networkResponseInterface){
        RequestFactory.makeStringRequest(context, Request.Method.POST, URL_LOGOUT, networkResponseInterface, TAG_LOGOUT, null, null);
    }

}
