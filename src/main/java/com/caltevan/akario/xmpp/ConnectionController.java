/*
 * Static helpers around the session's single Jaxmpp connection, which is read from CurrentSession
 * on every call. Stanzas are sent only while that connection reports connected, and the roster and
 * login state are read from it. Outgoing one-to-one and group chat messages are handed to
 * background tasks, and the caller waits for them only briefly. reSendChatMessage builds a fresh
 * outgoing message from a stored ChatMessage. disconnect first detaches the connection from the
 * session and then closes it.
 */
package com.caltevan.akario.xmpp;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.asynctasks.ChatTask;
import com.caltevan.akario.asynctasks.MultiUserChatTask;
import com.caltevan.akario.controller.AsyncTaskController;
import com.caltevan.akario.group_chats.GroupChatXMPPServiceListener;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.StringUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterStore;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class ConnectionController {

    /**
     * Nothing is sent unless a connection exists and reports connected. True means the stanza was
     * handed to the connection, not that it was delivered; false means nothing went out.
     */
    public static boolean sendPacket(Stanza packet) throws Exception {
        boolean result = false;
        Jaxmpp connection = CurrentSession.getConnection();
        if (connection != null && connection.isConnected()) {
            connection.send(packet);
            result = true;
        }
        return result;
    }

    /**
     * Uses the same check as the one-argument form. When false is returned, the callback was never
     * passed to the connection, so this call will not invoke it.
     */
    public static boolean sendPacket(Stanza packet, AsyncCallback callback) throws Exception {
        boolean result = false;
        Jaxmpp connection = CurrentSession.getConnection();
        if (connection != null && connection.isConnected()) {
            connection.send(packet, callback);
            result = true;
        }
        return result;
    }

    /**
     * Unlike sendPacket, this does not require the link to be up. Any existing connection returns
     * its roster, and null comes back only when the session holds no connection.
     */
    public static RosterStore getRoster() {
        RosterStore rosterStore = null;
        Jaxmpp connection = CurrentSession.getConnection();
        if (connection != null) {
            rosterStore = connection.getRoster();
        }
        return rosterStore;
    }

    /**
     * Login state is taken from the connection's connected flag, and having no connection counts
     * as logged off.
     */
    public static boolean isServiceLogOn() {
        boolean result = false;
        Jaxmpp connection = CurrentSession.getConnection();
        if (connection != null) {
            result = connection.isConnected();
        }
        return result;
    }

    public static Boolean sendChatMessage(Message msg) {
        Messenger replyTo = msg.replyTo;

        // The task receives its arguments in this order: the reply messenger, then the room (null
        // for a one-to-one chat), then the message payload from msg.obj.
        Object[] params = {replyTo, null, msg.obj};

        ChatTask chatTask = new ChatTask();
        AsyncTaskController.startTask(chatTask, params);

        // The wait is capped at 30 milliseconds. If the task has finished by then, its Boolean
        // result is returned. Otherwise a timeout, an interruption or a failure inside the task is
        // logged and false is returned, while the task keeps running, since a timed get does not
        // cancel it.
        try {
            return chatTask.get(30, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            XMPPServiceController.printStackTrace(e);
        } catch (ExecutionException e) {
            XMPPServiceController.printStackTrace(e);
        } catch (TimeoutException e) {
            XMPPServiceController.printStackTrace(e);
        }
        return false;
    }

    private static Boolean sendGroupChatMessage(Message msg)  {
        Bundle bundle = msg.getData();
        Messenger replyTo = msg.replyTo;
        // The room comes from the CHATROOM bundle entry and is null when that entry is absent. It
        // fills the slot that sendChatMessage leaves null.
        String chatRoom = bundle.getString("CHATROOM");
        Object[] params = {replyTo, chatRoom, msg.obj};

        MultiUserChatTask multiUserChatTask = new MultiUserChatTask();
        AsyncTaskController.startTask(multiUserChatTask, params);

        // Uses the same 30 millisecond wait and false fallback as sendChatMessage.
        try {
            return multiUserChatTask.get(30, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            XMPPServiceController.printStackTrace(e);
        } catch (ExecutionException e) {
            XMPPServiceController.printStackTrace(e);
        } catch (TimeoutException e) {
            XMPPServiceController.printStackTrace(e);
        }
        return false;
    }

    /**
     * Sends a subscribe presence from the current user to the given user.
     */
    public static void sendSubscribedToUser(JID fullJID) throws Exception {
        if (!StringUtil.isNull(fullJID)) {
            Presence presencePacket = Presence.create();
            presencePacket.setType(StanzaType.subscribe);
            presencePacket.setTo(fullJID);
            presencePacket.setFrom(JID.jidInstance(CurrentSession.getCurrentUser().getBareJID()));
            // The boolean from sendPacket is dropped, so when offline no request goes out and no
            // error is raised.
            sendPacket(presencePacket);
        }
    }

    /**
     * Resends a chat message; media messages are only resent once they have a download URL.
     */
    public static void reSendChatMessage(ChatMessage chatMessage) {
        if (chatMessage != null) {
            // The status is reset before any branch runs, so a media message without a download
            // URL ends with status NONE even though nothing is sent.
            chatMessage.setDeliveryStatus(XMPPConstants.MESSAGE_STATUS_NONE);

            // Group messages are built by the group chat listener and sent through the multi-user
            // task with a room. Others are built by XMPPServiceController and sent through the
            // one-to-one task.
            if (chatMessage.isGroupMessage()) {
                if (chatMessage.isMediaMessage()) {
                    if (StringUtil.notNull(chatMessage.getDownloadURL())) {
                        Message outGoingMessage = GroupChatXMPPServiceListener.createOutgoingGroupChatMessage(chatMessage.getRemoteUserBareJID(), chatMessage);
                        sendGroupChatMessage(outGoingMessage);
                    }
                } else {
                    Message outGoingMessage = GroupChatXMPPServiceListener.createOutgoingGroupChatMessage(chatMessage.getRemoteUserBareJID(), chatMessage);
                    sendGroupChatMessage(outGoingMessage);
                }
            } else {
                if (chatMessage.isMediaMessage()) {
                    if (StringUtil.notNull(chatMessage.getDownloadURL())) {
                        Message outGoingMessage = XMPPServiceController.createOutgoingChatMessage(chatMessage.getRemoteUserBareJID(), chatMessage);
                        sendChatMessage(outGoingMessage);
                    }
                } else {
                    Message outGoingMessage = XMPPServiceController.createOutgoingChatMessage(chatMessage.getRemoteUserBareJID(), chatMessage);
                    sendChatMessage(outGoingMessage);
                }
            }
        }
    }

    public static void disconnect(Context context) throws JaxmppException {
        Jaxmpp connection = CurrentSession.getConnection();

        // The session reference is cleared before disconnecting. Calls such as sendPacket made in
        // the meantime see no connection and return false instead of writing to the closing one.
        CurrentSession.setConnection(null);
        CurrentSession.cleanUpTemporal();

        // A connection that is already down is only detached from the session, not disconnected
        // again.
        if (connection != null && connection.isConnected()) {
            connection.disconnect();
        }
    }
}
