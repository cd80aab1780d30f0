package com.caltevan.akario.group_chats.controller;

import com.caltevan.akario.model.ChatMessage;
import com.caltevan.common.CurrentSession;

import tigase.jaxmpp.core.client.JID;

/**
 * Delivery status of a message read back from the archive.
 */
public class RequestChatHistoryController {

    /**
     * A "sent", "received" or "read" receipt stands for the message it answers, so it takes that
     * status and the answered message's sender: the receipt's receiver. Other messages count as
     * sent when they are mine and as received (still unread) when they are not.
     */
    public static void setHistoryMessageStatus(ChatMessage chatMessage, JID from, String bodyType, boolean fromIsMe) {
        if (chatMessage == null) {
            return;
        }
        int status = ackStatus(bodyType);
        if (status > 0) {
            chatMessage.setDeliveryStatus(status);
            if (fromIsMe) {
                chatMessage.setSenderJID(chatMessage.getRemoteUser());
            } else if (CurrentSession.getCurrentUser() != null) {
                chatMessage.setSenderJID(CurrentSession.getCurrentUser().getJID());
            }
        } else {
            chatMessage.setDeliveryStatus(fromIsMe ? 1 : 5);
        }
    }

    private static int ackStatus(String bodyType) {
        if ("sent".equalsIgnoreCase(bodyType)) {
            return 1;
        } else if ("received".equalsIgnoreCase(bodyType)) {
            return 5;
        } else if ("read".equalsIgnoreCase(bodyType)) {
            return 6;
        }
        return 0;
    }
}
