package com.caltevan.akario.asynctasks;

import android.os.Messenger;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.ChatModel;
import com.caltevan.akario.xmpp.ConnectionController;
import com.caltevan.akario.xmpp.listeners.XMPPMessageListener;
import com.caltevan.common.XMPPConstants;

import java.util.UUID;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Sends a one-to-one chat message. Params: reply messenger, (unused) room, the ChatMessage.
 * The message is stored before sending (status 0, sending) and marked sent (1) once it is on
 * the wire; the receiver's receipts raise it to received (5) and read (6). Answers 202 or 203,
 * obj the message.
 */
public class ChatTask extends XMPPAsyncTask<Object, Void, Boolean> {

    protected ChatMessage chatMessage;

    @Override
    protected int getSuccessResult() {
        return XMPPConstants.CMD_MESSAGE_SEND_SUCCESS;
    }

    @Override
    protected int getFailResult() {
        return XMPPConstants.CMD_MESSAGE_SEND_FAIL;
    }

    @Override
    protected Object getResultObject() {
        return chatMessage;
    }

    @Override
    protected Object getErrorObject() {
        return chatMessage;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        callbackMessenger = (Messenger) params[0];
        chatMessage = (ChatMessage) params[2];
        if (chatMessage == null || chatMessage.getRemoteUserBareJID() == null) {
            return false;
        }
        XMPPMessageListener.addMessageToSystem(chatMessage, null, false);
        try {
            Message message = createMessage(JID.jidInstance(chatMessage.getRemoteUserBareJID()),
                    StanzaType.chat, "message", chatMessage.getMessageID(),
                    String.valueOf(chatMessage.getTimeStampValue()), null,
                    chatMessage.getContentDataString());
            return markSent(ConnectionController.sendPacket(message), null);
        } catch (Exception e) {
            XMPPServiceController.printStackTrace(e);
        }
        return false;
    }

    /**
     * Raises the stored message to sent; a receipt may already have raised it further.
     */
    protected boolean markSent(boolean sent, ChatModel chatModel) {
        if (sent) {
            if (chatMessage.getDeliveryStatus() < XMPPConstants.MESSAGE_STATUS_SENDED) {
                chatMessage.setDeliveryStatus(XMPPConstants.MESSAGE_STATUS_SENDED);
            }
            XMPPMessageListener.addMessageToSystem(chatMessage, chatModel, false);
        }
        return sent;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            reportSuccess(callbackMessenger);
        } else {
            reportError(callbackMessenger);
        }
    }

    /**
     * The chat stanza the message listener reads:
     * {@code <message type="chat|groupchat" to=".." id=".."><body type=".." id=".." time="ms"
     * originalbody="..">text</body></message>}. bodyType is "message" for a message, or
     * "sent"/"received"/"read" for a receipt whose id is the answered message's id.
     */
    public static Message createMessage(JID to, StanzaType type, String bodyType, String id, String time,
                                        String originalBody, String text) throws JaxmppException {
        Message message = Message.create();
        message.setTo(to);
        message.setType(type);
        message.setId(UUID.randomUUID().toString());
        Element body = new DefaultElement("body", text, null);
        body.setAttribute("type", bodyType);
        if (id != null) {
            body.setAttribute("id", id);
        }
        if (time != null) {
            body.setAttribute("time", time);
        }
        if (originalBody != null) {
            body.setAttribute("originalbody", originalBody);
        }
        message.addChild(body);
        return message;
    }
}
