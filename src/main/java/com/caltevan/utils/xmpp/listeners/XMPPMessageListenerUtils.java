/*
 * Builds a ChatMessage for an XMPP message, choosing the owner and remote JIDs by whether the
 * sender is the current session user. The message is always stamped with the current time and an
 * empty FileModel.
 */
package com.caltevan.utils.xmpp.listeners;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.FileModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.CurrentSessionController;

import tigase.jaxmpp.core.client.JID;

public class XMPPMessageListenerUtils {

    /**
     * For group chat, the remote JID is built from the service domain string instead of either
     * party, and the room is identified only by mucJIDString.
     */
    public static ChatMessage createMessageChat(JID fromJID, JID toJID, String fullString, int status_id, String packetID, boolean isGroupChat, String mucJIDString) {
        ChatMessage chatMessage = null;
        // Incoming message: the current user owns the record and the sender is the remote party.
        if (!CurrentSessionController.isMe(fromJID)) {
            chatMessage = new ChatMessage(CurrentSession.getCurrentUser().getJID(),
                    isGroupChat ? JID.jidInstance(XMPPServiceController.getDomainString()) : fromJID/*remoteuser*/,
                    fromJID/*senderuser*/,
                    fullString,
                    status_id,
                    0,
                    System.currentTimeMillis(),
                    packetID,
                    new FileModel(), mucJIDString);
        } else {//from me
            // Outgoing message: the sender (the current user) owns the record and the recipient
            // toJID is the remote party.
            chatMessage = new ChatMessage(fromJID/*senderuser*/,
                    isGroupChat ? JID.jidInstance(XMPPServiceController.getDomainString()) : toJID /*remoteuser*/,
                    fromJID/*senderuser*/,
                    fullString,
                    status_id,
                    0,
                    System.currentTimeMillis(),
                    packetID,
                    new FileModel(), mucJIDString);
        }
        return chatMessage;
    }
}
