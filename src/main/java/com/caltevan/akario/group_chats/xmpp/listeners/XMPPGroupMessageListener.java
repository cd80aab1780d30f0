/*
 * Singleton listener that takes only MUC events and finds the room from the sender's bare JID. It
 * makes sure the session holds a GroupChatModel for that room, then hands the event and model to
 * XMPPMessageListener.processMessageEvent for the usual chat message handling.
 */
package com.caltevan.akario.group_chats.xmpp.listeners;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.xmpp.listeners.XMPPMessageListener;
import com.caltevan.akario.xmpp.listeners.XMPPServiceListener;
import com.caltevan.common.CurrentSession;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * Room messages go through the chat message handling with their group chat; a room not known
 * yet is added to the session.
 */
public class XMPPGroupMessageListener extends XMPPServiceListener {

    private static XMPPGroupMessageListener instance = null;

    public static synchronized XMPPGroupMessageListener getInstance() {
        if (instance == null) {
            instance = new XMPPGroupMessageListener();
        }
        return instance;
    }

    @Override
    public void handleEvent(BaseEvent be) {
        // Other event types reach this listener without effect.
        if (!(be instanceof MucModule.MucEvent)) {
            return;
        }
        try {
            MucModule.MucEvent event = (MucModule.MucEvent) be;
            Message message = event.getMessage();
            // MUC events without a message stanza, or without a sender, carry no room to resolve
            // and are dropped.
            if (message == null || message.getFrom() == null) {
                return;
            }
            // Taking the bare JID drops the occupant's nickname resource, so every message from
            // one room resolves to the same model.
            BareJID roomJID = message.getFrom().getBareJid();
            GroupChatModel groupChatModel = CurrentSession.getGroupChatModelByRoomJID(roomJID);
            if (groupChatModel == null) {
                // The new model is registered in the session before processing, so the message
                // handler and later lookups find it there.
                groupChatModel = new GroupChatModel(roomJID);
                CurrentSession.putGroupChat(getService(), groupChatModel);
            }
            XMPPMessageListener.processMessageEvent(event, groupChatModel);
        } catch (Exception e) {
            XMPPServiceController.printStackTrace(e);
        }
    }
}
