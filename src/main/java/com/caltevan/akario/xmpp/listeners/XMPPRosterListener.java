/*
 * Turns jaxmpp roster events into changes to the session's contacts and group chats, then tells
 * the current client which bare JID changed. It ignores events that are not roster events and
 * items without a usable JID. Rooms go through roomInRoster instead of the contact store, and
 * removing a room does nothing here. Any exception is logged and not rethrown.
 */
package com.caltevan.akario.xmpp.listeners;

import android.os.Message;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.asynctasks.MultiUserChatTask;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.StringUtil;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterItem;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterModule;

/**
 * Keeps the session's contacts in step with the roster (501 added, 502 removed, 503 updated).
 * A room in the roster (added on an invitation) becomes a group chat and is joined (216).
 */
public class XMPPRosterListener extends XMPPServiceListener {

    /**
     * One shared listener, created lazily by getInstance under the class lock.
     */
    private static XMPPRosterListener instance = null;

    public static synchronized XMPPRosterListener getInstance() {
        if (instance == null) {
            instance = new XMPPRosterListener();
        }
        return instance;
    }

    @Override
    public void handleEvent(BaseEvent be) {
        if (!(be instanceof RosterModule.RosterEvent)) {
            return;
        }
        try {
            RosterItem item = ((RosterModule.RosterEvent) be).getItem();
            BareJID jid = item == null ? null : item.getJid();
            // Stops on a null item, a null JID, or a JID that StringUtil.isNull rejects.
            if (StringUtil.isNull(jid)) {
                return;
            }
            // Any event type other than ItemRemoved counts as present, so an update is stored the
            // same way as an add.
            boolean removed = RosterModule.ItemRemoved.equals(be.getType());
            if (StringUtil.isConferenceJid(jid)) {
                if (!removed) {
                    roomInRoster(jid, item.getName());
                }
                return;
            }
            RosterModel rosterModel = new RosterModel(JID.jidInstance(jid), item.getName());
            int what;
            if (removed) {
                CurrentSession.removeRosterModel(getService(), rosterModel);
                what = 502;
            } else {
                // Every type other than ItemAdded gives 503; the model is stored before the client
                // is told.
                what = RosterModule.ItemAdded.equals(be.getType()) ? 501 : 503;
                CurrentSession.putRosterModel(getService(), rosterModel);
            }
            // The message's obj is only the bare JID as text, not the stored model.
            sendToServiceCurrentClient(Message.obtain(null, what, jid.toString()));
        } catch (Exception e) {
            XMPPServiceController.printStackTrace(e);
        }
    }

    /**
     * Registers the room and sends the add notice only the first time. A room already in the
     * session keeps its display name and sends no notice.
     */
    private void roomInRoster(BareJID roomJID, String name) throws Exception {
        GroupChatModel groupChatModel = CurrentSession.getGroupChatModelByRoomJID(roomJID);
        if (groupChatModel == null) {
            groupChatModel = new GroupChatModel(roomJID);
            groupChatModel.setDisplayName(name);
            CurrentSession.putGroupChat(getService(), groupChatModel);
            sendToServiceCurrentClient(Message.obtain(null, XMPPConstants.CMD_GROUPCHAT_ADD, roomJID.toString()));
        }
        // Runs on every add or update event for the room, even when the room was already known.
        MultiUserChatTask.joinRoom(groupChatModel);
    }
}
