package com.caltevan.akario.controller;

import com.caltevan.utils.StringUtil;

import tigase.jaxmpp.core.client.JID;

/**
 * Tells chat rooms from users.
 */
public class ChatModelController {

    // A room lives on the conference (MUC) component, e.g. 42@conference.example.com
    public static boolean isRoom(JID jid) {
        return StringUtil.isConferenceJid(jid) && !StringUtil.isGuestChat(jid);
    }
}
