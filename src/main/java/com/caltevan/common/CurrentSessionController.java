package com.caltevan.common;

import android.content.Context;

import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.model.JIDObject;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.utils.BstXMPPPreferences;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;

/**
 * Questions about the signed-in user and the chats CurrentSession holds.
 */
public class CurrentSessionController {

    // Same person: both bare JIDs present and equal ignoring case, as XMPP compares them
    public static boolean isOnePeople(BareJID first, BareJID second) {
        return first != null && second != null && first.toString().equalsIgnoreCase(second.toString());
    }

    // False for null and while nobody is signed in
    public static boolean isMe(BareJID bareJID) {
        RosterModel currentUser = CurrentSession.getCurrentUser();
        return currentUser != null && isOnePeople(bareJID, currentUser.getBareJID());
    }

    public static boolean isMe(JID jid) {
        return jid != null && isMe(jid.getBareJid());
    }

    public static boolean isMe(JIDObject jidObject) {
        return jidObject != null && isMe(jidObject.getBareJID());
    }

    // The client id the server gave this installation; 0 before the first login
    public static Integer getUII(Context context) {
        return BstXMPPPreferences.getInstance(context).getClient_id();
    }

    public static GroupChatModel getGroupChatModel(BareJID roomBareJID) {
        return CurrentSession.getGroupChatModelByRoomJID(roomBareJID);
    }

    public static GroupChatModel getGroupChatModel(JID roomJID) {
        return roomJID == null ? null : getGroupChatModel(roomJID.getBareJid());
    }

    public static void putGroupChatModel(Context context, GroupChatModel groupChatModel) {
        CurrentSession.putGroupChat(context, groupChatModel);
    }

    public static void putGroupChatModel(Context context, GroupChatModel groupChatModel, boolean saveOnDB) {
        CurrentSession.putGroupChat(context, groupChatModel, saveOnDB);
    }

    // Display name of the contact in the roster (memory, then the store); null when unknown
    public static String getRosterDisplayNameByJid(JIDObject jidObject, Context context) {
        RosterModel rosterModel = CurrentSession.getRosterModelByJidObject(context, jidObject, null);
        return rosterModel == null ? null : rosterModel.getDisplayName();
    }
}
