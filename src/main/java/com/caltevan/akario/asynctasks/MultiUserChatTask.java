/*
 * Reuses ChatTask's stanza building, markSent and success or error reporting, and changes only the
 * result codes and the send path. A send first makes sure the room has a GroupChatModel in
 * CurrentSession. It then stores the message under that model, joins the room if needed, sends a
 * groupchat stanza to the room's bare JID and marks the message sent. joinRoom is also called from
 * XMPPService after each login to re-enter every known room.
 */
package com.caltevan.akario.asynctasks;

import android.os.Messenger;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.akario.xmpp.ConnectionController;
import com.caltevan.akario.xmpp.listeners.XMPPMessageListener;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.StringUtil;

import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Sends a group chat message to its room, joining the room first if needed. Params: reply
 * messenger, the room's bare JID, the ChatMessage. Answers 303 or 304, obj the message. The
 * room echoes the message back; the listener knows it by its id.
 */
public class MultiUserChatTask extends ChatTask {

    @Override
    protected int getSuccessResult() {
        return XMPPConstants.CMD_GROUPMESSAGE_SEND_SUCCESS;
    }

    @Override
    protected int getFailResult() {
        return XMPPConstants.CMD_GROUPMESSAGE_SEND_FAIL;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        callbackMessenger = (Messenger) params[0];
        String chatRoom = (String) params[1];
        chatMessage = (ChatMessage) params[2];
        // A null message or an empty room name fails before anything is stored.
        // ChatTask.onPostExecute then reports the fail code.
        if (chatMessage == null || StringUtil.isNull(chatRoom)) {
            return false;
        }
        BareJID roomJID = BareJID.bareJIDInstance(chatRoom);
        GroupChatModel groupChatModel = CurrentSession.getGroupChatModelByRoomJID(roomJID);
        // A room the session does not know yet gets a new model, registered before the message is
        // stored under it.
        if (groupChatModel == null) {
            groupChatModel = new GroupChatModel(roomJID);
            CurrentSession.putGroupChat(getService(), groupChatModel, false);
        }
        // The message is stored before the join, so a failed join or send still leaves a local
        // copy.
        XMPPMessageListener.addMessageToSystem(chatMessage, groupChatModel, false);
        try {
            // A failed join returns false before any stanza is sent.
            if (!joinRoom(groupChatModel)) {
                return false;
            }
            Message message = createMessage(JID.jidInstance(roomJID), StanzaType.groupchat, "message",
                    chatMessage.getMessageID(), String.valueOf(chatMessage.getTimeStampValue()), null,
                    chatMessage.getContentDataString());
            return markSent(ConnectionController.sendPacket(message), groupChatModel);
        } catch (Exception e) {
            XMPPServiceController.printStackTrace(e);
        }
        return false;
    }

    /**
     * Joins the group chat's room on the current connection, under the user's XMPP name as
     * nickname, unless it is joined already. False while not connected.
     */
    public static boolean joinRoom(GroupChatModel groupChatModel) throws JaxmppException {
        Jaxmpp connection = CurrentSession.getConnection();
        RosterModel currentUser = CurrentSession.getCurrentUser();
        BareJID roomJID = groupChatModel == null ? null : groupChatModel.getBareJID();
        // Any missing piece, or a closed connection, returns false without throwing.
        if (roomJID == null || currentUser == null || connection == null || !connection.isConnected()) {
            return false;
        }
        MucModule mucModule = connection.getModule(MucModule.class);
        // An existing Room is reused. Otherwise the room JID is split into its localpart and
        // domain for the join, with the user's localpart as nickname.
        Room room = mucModule.getRoom(roomJID);
        if (room == null) {
            room = mucModule.join(roomJID.getLocalpart(), roomJID.getDomain(), currentUser.getLocalPart());
        }
        // The Room is recorded even when it was joined earlier, so the session maps the model to
        // the Room this connection holds.
        CurrentSession.addRoom(groupChatModel, room);
        return true;
    }
}
