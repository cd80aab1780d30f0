/*
 * Singleton listener that turns each MUC event carrying a presence with a sender into a
 * CMD_GROUP_CHAT_MEMBER_LIST_UPDATED message for the current client. The message's obj is the
 * room's bare JID as a String. The client is expected to reload the member list itself, because no
 * member details are sent.
 */
package com.caltevan.akario.group_chats.xmpp.listeners;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.xmpp.listeners.XMPPServiceListener;
import com.caltevan.common.XMPPConstants;

import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

/**
 * Someone came into, left or changed presence in a room: the client is told the room's member
 * list changed (351, with the room's bare JID).
 */
public class XMPPGroupPresenceListener extends XMPPServiceListener {

    private static XMPPGroupPresenceListener instance = null;

    public static synchronized XMPPGroupPresenceListener getInstance() {
        if (instance == null) {
            instance = new XMPPGroupPresenceListener();
        }
        return instance;
    }

    @Override
    public void handleEvent(BaseEvent be) {
        if (!(be instanceof MucModule.MucEvent)) {
            return;
        }
        try {
            // The presence type is not inspected, so joins, leaves and status changes all yield
            // the same notification.
            Presence presence = ((MucModule.MucEvent) be).getPresence();
            if (presence != null && presence.getFrom() != null) {
                // getBareJid strips the occupant's nickname, so the client receives the room's JID
                // rather than the member's.
                sendToServiceCurrentClient(android.os.Message.obtain(null, XMPPConstants.CMD_GROUP_CHAT_MEMBER_LIST_UPDATED,
                        presence.getFrom().getBareJid().toString()));
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed rather than passed back to the event dispatcher.
            XMPPServiceController.printStackTrace(e);
        }
    }
}
