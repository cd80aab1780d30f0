package com.caltevan.akario.group_chats;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.xmpp.listeners.XMPPMessageListener;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.StringUtil;

import tigase.jaxmpp.core.client.BareJID;

/**
 * Group chat requests to the service, the counterpart of XMPPServiceController's builders.
 */
public class GroupChatXMPPServiceListener {

    /**
     * 301: obj is the message; the room's bare JID travels as a String under "CHATROOM".
     */
    public static Message createOutgoingGroupChatMessage(BareJID chatRoom, ChatMessage chatMessage) {
        Message message = Message.obtain(null, XMPPConstants.CMD_OUTGOING_GROUPCHAT, chatMessage);
        Bundle data = new Bundle();
        data.putString("CHATROOM", StringUtil.getBareJIDString(chatRoom));
        XMPPServiceController.addXmppRequestType(data);
        message.setData(data);
        return message;
    }

    /**
     * 2600: obj is the group chat; answered with 2601 (obj the updated model) or 2602.
     */
    public static Message createRequestGroupChatInfo(GroupChatModel groupChatModel) {
        Message message = Message.obtain(null, XMPPConstants.CMD_REQUEST_GROUP_CHAT_INFO, groupChatModel);
        XMPPServiceController.addHttpRequestType(message);
        return message;
    }

    /**
     * The current user was taken out of the room: drop the chat and its messages and tell the
     * client (215).
     */
    public static void notifyRemovedFromGroupChat(Context context, GroupChatModel groupChatModel) {
        if (groupChatModel != null) {
            XMPPMessageListener.removeGroupChat(context, groupChatModel.getBareJIDString());
        }
    }
}
