package com.caltevan.akario.controller;

import android.content.Context;
import android.text.TextUtils;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.utils.BstXMPPPreferences;

import tigase.jaxmpp.core.client.JID;

/**
 * The stored credentials of the signed-in user, as the REST login left them.
 */
public class AuthController {

    /**
     * The backend token, which the web pages of the app's own servers receive as the sb_token cookie.
     */
    public static String getBasicAuth(Context context) {
        return BstXMPPPreferences.getInstance(context).getToken();
    }

    /**
     * True when a REST login stored a token and an XMPP user name (guests have neither).
     */
    public static boolean isAuthorized(Context context) {
        BstXMPPPreferences preferences = BstXMPPPreferences.getInstance(context);
        return !TextUtils.isEmpty(preferences.getToken())
                && !TextUtils.isEmpty(preferences.getXMPPUserName());
    }

    /**
     * Makes the session's current user from the stored XMPP user name, unless there is one
     * already. False when no user name is stored.
     */
    public static boolean initCurrentUser(Context context) {
        if (CurrentSession.getCurrentUser() != null) {
            return true;
        }
        BstXMPPPreferences preferences = BstXMPPPreferences.getInstance(context);
        String userName = preferences.getXMPPUserName();
        if (TextUtils.isEmpty(userName)) {
            return false;
        }
        RosterModel currentUser = new RosterModel(
                JID.jidInstance(userName + "@" + XMPPServiceController.getDomainString()));
        currentUser.setRestUserId(preferences.getRestUserId());
        CurrentSession.setCurrentUser(currentUser);
        return true;
    }
}
