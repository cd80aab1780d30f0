/*
 * Receives multi-user chat invitation events from the XMPP layer and adds the invited room to the
 * roster when the invitation carries both a room and a reason. getInstance hands out one shared
 * instance. handleEvent ignores every other event type and turns the invitation's fields into
 * strings. It substitutes the instance domain when the inviter is missing and passes the result to
 * invitationReceived. Exceptions at either step are logged and not propagated.
 */
package com.caltevan.akario.group_chats.xmpp.listeners;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.xmpp.listeners.XMPPServiceListener;
import com.caltevan.common.CurrentSession;
import com.caltevan.utils.StringUtil;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

//=======================================
// Use to receive the room invitations
//=======================================
public class XMPPGroupChatInvitationListener extends XMPPServiceListener {
    //===========================================================
    // Fields
    //===========================================================
    private static XMPPGroupChatInvitationListener instance = null;

    //===========================================================
    // Singleton
    //===========================================================
    public static XMPPGroupChatInvitationListener getInstance(){
        // Created on the first call and returned unchanged on every later call.
        if(instance == null){
            instance = new XMPPGroupChatInvitationListener();
        }

        return instance;
    }

    //===========================================================
    //	Methods
    //===========================================================
    @Override
    public void handleEvent(BaseEvent be) {
        if (be instanceof MucModule.InvitationEvent) {
            try {
                MucModule.InvitationEvent ie = (MucModule.InvitationEvent) be;
                // Default to the instance domain when the inviter is unknown
                String inviterJID = CurrentSession.getInstanceModel().getInstanceDomain();
                if (ie.getInviterJID() != null) {
                    inviterJID = ie.getInviterJID().toString();
                }
                // inviterJID is either the inviter's JID or the domain fallback. The inviter check
                // in invitationReceived can therefore fail only when that domain value does.
                invitationReceived(ie.getRoomJID().toString(), inviterJID, ie.getReaseon(), ie.getPassword(), ie.getMessage());
            }catch (Exception e){
                XMPPServiceController.printStackTrace(e);
            }
        }
    }

    private void invitationReceived(String room, String inviter, String reason, String password, Message message) throws XMLException {
        // Invitations without a reason are dropped, as are those without a room.
        if (StringUtil.isNull(reason)
                || StringUtil.isNull(room))
            return;

        // The room string is parsed back into a bare JID for the session lookup.
        BareJID roomJID = BareJID.bareJIDInstance(room);

        GroupChatModel chatModel = CurrentSession.getGroupChatModelByRoomJID(roomJID);
        if (chatModel == null) {
        }

        if (!StringUtil.isNull(inviter)) {
            XMPPServiceController.showLog("Received a group chat invitation from " + inviter + " in the room " + room + " with reason " + reason + " and message " + message);
            try {
                // The roster entry uses the room's bare JID, the reason as its name and null for
                // groups. A failure is logged and does not reach the caller.
                CurrentSession.getRoster().add(BareJID.bareJIDInstance(room), reason, null);
            }catch (Exception e){
                XMPPServiceController.printStackTrace(e);
            }
        }
    }
}
