/*
 * Handles any event it receives in the same way. It copies the connection's roster into the
 * session, marks the roster as received, and sends CMD_ROSTER_MSG to the current client.
 */
package com.caltevan.akario.xmpp.listeners;

import android.os.Message;

import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;

import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.observer.BaseEvent;

/**
 * The roster arrived: keep its store, replay the presences held back until now and tell the
 * client (500).
 */
public class XMPPRosterPacketListener extends XMPPServiceListener {

    private static XMPPRosterPacketListener instance = null;

    public static synchronized XMPPRosterPacketListener getInstance() {
        if (instance == null) {
            instance = new XMPPRosterPacketListener();
        }
        return instance;
    }

    @Override
    public void handleEvent(BaseEvent be) {
        // With no connection the stored roster stays as it was, but the received flag is still set
        // and the client is still notified.
        Jaxmpp connection = CurrentSession.getConnection();
        if (connection != null) {
            CurrentSession.setRoster(connection.getRoster());
        }
        CurrentSession.setRosterPacketReceived(true);
        sendToServiceCurrentClient(Message.obtain(null, XMPPConstants.CMD_ROSTER_MSG));
    }
}
