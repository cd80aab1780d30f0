/*
 * Handles incoming presence events for the XMPP service. Subscription-type presences raise a
 * notification, and each presence is then routed either to roster presence updates or to group
 * chat and subscription handling. Until the session reports that the roster packet has arrived,
 * presences are buffered in two insertion-ordered static maps, each guarded by synchronizing on
 * itself. processUnProcessedPresences replays and clears both maps once the roster is in. Presence
 * updates end up in a PresenceChangedTask started with the service messenger.
 */
package com.caltevan.akario.xmpp.listeners;

import android.os.Bundle;
import android.os.Message;

import com.caltevan.akario.XMPPService;
import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.asynctasks.roster.PresenceChangedTask;
import com.caltevan.akario.controller.AsyncTaskController;
import com.caltevan.akario.group_chats.GroupChatXMPPServiceListener;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.CurrentSessionController;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.StringUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.observer.EventType;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterStore;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class XMPPPresencePacketListener extends XMPPServiceListener {

    private static XMPPPresencePacketListener instance = null;
    /**
     * Presences that arrive before the roster packet are kept here, keyed by sender plus arrival
     * millis plus the map size, so several from one sender survive, even within one millisecond.
     */
    private static Map<String, Presence> unprocessedPresences = new LinkedHashMap<>();
    /**
     * Buffers ContactChangedPresence events, which are replayed through presenceChanged. It uses
     * the same key scheme and locking as unprocessedPresences.
     */
    private static Map<String, Presence> unProcessedPresenceChanges = new LinkedHashMap<>();

    public static XMPPPresencePacketListener getInstance() {
        if (instance == null) {
            instance = new XMPPPresencePacketListener();
        }
        return instance;
    }

    /**
     * Replays buffered presences in arrival order, then clears both maps; the
     * monitors are reentrant, so processPacket locking the same map does not block.
     */
    public void processUnProcessedPresences() throws XMLException {
        synchronized (unprocessedPresences) {
            // Callers must set the roster-received flag first. With it still unset, processPacket
            // would put entries back into the map this loop is iterating.
            for (Presence presence : unprocessedPresences.values()) {
                processPacket(presence);
            }
            unprocessedPresences.clear();
        }

        // This map is replayed only after the first, so buffered change events start their tasks
        // after those produced by the replayed plain presences.
        synchronized (unProcessedPresenceChanges) {
            for (Presence presence : unProcessedPresenceChanges.values()) {
                presenceChanged(presence);
            }

            unProcessedPresenceChanges.clear();
        }
    }

    @Override
    public void handleEvent(BaseEvent be) throws JaxmppException {
        if (be instanceof PresenceModule.PresenceEvent) {
            PresenceModule.PresenceEvent presenceEvent = (PresenceModule.PresenceEvent) be;
            EventType eventType = presenceEvent.getType();
            Presence presence = presenceEvent.getPresence();

            // The notification runs before routing and before any buffering, so subscription
            // requests are shown even while the roster is still missing.
            showPresenceNotification(presence);

            // Contact-changed events skip processPacket's group chat and subscription checks and
            // go straight to the update task. Every other presence event type goes through
            // processPacket.
            if (PresenceModule.ContactChangedPresence.equals(eventType)) {
                presenceChanged(presence);
            } else {
                processPacket(presence);
            }
        }
    }

    public void presenceChanged(Presence packet) throws XMLException {
        synchronized (unProcessedPresenceChanges) {
            // The flag check and the insert happen under the same lock the replay holds, so no
            // presence can be queued in the middle of a replay.
            if (!CurrentSession.isRosterPacketReceived()) {
                // Example: a presence from a@x/r at millis 5000, with two entries already queued,
                // gets the key a@x/r5000#2.
                String key = packet.getFrom().toString() + System.currentTimeMillis() + "#" + unProcessedPresenceChanges.size();
                unProcessedPresenceChanges.put(key, packet);
                return;
            }
        }

        // Reached only once the roster packet has been received. The task is given the service
        // messenger and the presence.
        AsyncTaskController.startTask(new PresenceChangedTask(getServiceMessenger(), packet));
    }

    private void showPresenceNotification(Presence packet) throws XMLException {
        XMPPService xmppService = getService();
        // A missing service, packet, type, sender or sender bare JID ends the method without a
        // notification.
        if (xmppService == null || packet == null) return;

        StanzaType presenceType = packet.getType();
        if(presenceType == null) return;

        JID senderJIDObject = packet.getFrom();
        if(StringUtil.isNull(senderJIDObject)) return;

        BareJID senderBareJIDObject = senderJIDObject.getBareJid();
        if(StringUtil.isNull(senderBareJIDObject)) return;

        // The sender's roster model, which can be null for an unknown contact, is passed to the
        // service along with the presence.
        RosterModel senderRoster = CurrentSession.getRosterModelByJidObject(getService(), new RosterModel(senderJIDObject), null);

        // Only the four subscription types raise a notification; every other type passes silently.
        if (StanzaType.unsubscribe.equals(presenceType) || StanzaType.unsubscribed.equals(presenceType)
                || StanzaType.subscribe.equals(presenceType) || StanzaType.subscribed.equals(presenceType)) {
            xmppService.showSubscribeNotification(packet, senderRoster);
        }
    }

    public void processPacket(Presence packet) throws XMLException {
        // A null packet fails this check and is ignored.
        if (packet instanceof Presence) {
            Presence presence = packet;
            JID senderJIDObject = presence.getFrom();

            if(StringUtil.isNull(senderJIDObject)) return;

            BareJID senderBareJIDObject = senderJIDObject.getBareJid();
            if(StringUtil.isNull(senderBareJIDObject)) return;

            RosterModel currentUser = CurrentSession.getCurrentUser();

            // Presences are dropped when no user is logged in, or when they come from the user's
            // own bare JID, as other resources of the same account do.
            if (currentUser == null || senderBareJIDObject.equals(currentUser.getBareJID())) {
                return;
            }

            StanzaType stanzaType = presence.getType();
            // A missing type, as on a plain available presence, is treated as normal for the log
            // and the branch tests below.
            if (stanzaType == null) {
                stanzaType = StanzaType.normal;
            }

            // Buffered just as in presenceChanged, but only after the sender and own-JID checks,
            // so presences dropped above never enter the buffer.
            synchronized (unprocessedPresences) {
                if (!CurrentSession.isRosterPacketReceived()) {
                    String key = presence.getFrom().toString() + System.currentTimeMillis() + "#" + unprocessedPresences.size();
                    unprocessedPresences.put(key, presence);
                    return;
                }
            }

            XMPPServiceController.showLog("Presence Received From Sender: " + senderJIDObject + ", Presence Type: " + stanzaType);

            // Both lookups run before branching. A sender that is a known group chat takes the
            // first branch whatever the presence type, so its presences never reach subscription
            // handling.
            RosterModel roster = CurrentSession.getRosterModelByJidObject(getService(), new RosterModel(senderJIDObject), null);
            GroupChatModel groupChatModel = CurrentSessionController.getGroupChatModel(senderBareJIDObject);

            if (groupChatModel != null) {
                // Only the first status and the first item child of the muc#user x element are
                // read. Status 321, with an item whose jid reduced to bare form equals the current
                // user, is treated as the user's removal from the room. The group chat is then
                // notified and the room is removed from the roster, and a failed removal is only
                // logged.
                Element xElement = presence.getChildrenNS("x", "http://jabber.org/protocol/muc#user");

                List<Element> statusList = xElement == null ? null : xElement.getChildren("status");
                if (statusList != null && statusList.size() != 0) {
                    String statusCode = statusList.get(0).getAttribute("code");
                    if (statusCode != null && "321".equalsIgnoreCase(statusCode)) {
                        List<Element> itemList = xElement.getChildren("item");
                        if (itemList != null && itemList.size() != 0) {
                            Element itemElement = itemList.get(0);

                            String jidString = itemElement.getAttribute("jid");
                            if (!StringUtil.isNull(jidString)) {
                                jidString = BareJID.bareJIDInstance(jidString).toString();
                                if (jidString.equalsIgnoreCase(CurrentSession.getCurrentUser().getBareJIDString())) {
                                    GroupChatXMPPServiceListener.notifyRemovedFromGroupChat(getService(), groupChatModel);
                                    RosterStore rosterStore = CurrentSession.getRoster();
                                    if (rosterStore != null) {
                                        try {
                                            rosterStore.remove(senderBareJIDObject);
                                        } catch (Exception e) {
                                            XMPPServiceController.printStackTrace(e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (stanzaType.equals(StanzaType.subscribe) || stanzaType.equals(StanzaType.subscribed)) {
                String senderJID = StringUtil.getJIDString(senderJIDObject);
                // Subscription presences are handled only from senders whose JID contains @
                // followed by the service domain. Others are neither stored nor forwarded.
                if (senderJID.contains("@" + XMPPServiceController.getDomainString())) {
                    // An unknown sender gets a new roster model seeded with this presence and
                    // stored in the session, so later lookups find it.
                    if (roster == null) {
                        roster = new RosterModel(senderJIDObject);
                        roster.addPresence(presence);
                        CurrentSession.putRosterModel(getService(), roster);
                    }

                    // The client receives CMD_SUBSCRIBE_ME carrying the sender's full JID and the
                    // presence type as text, which distinguishes subscribe from subscribed.
                    Message message = Message.obtain(null, XMPPConstants.CMD_SUBSCRIBE_ME);
                    Bundle bundle = new Bundle();

                    bundle.putString("USERJID", senderJIDObject.toString());
                    bundle.putString("PRESENCE_TYPE", stanzaType.toString());

                    message.setData(bundle);
                    sendToServiceCurrentClient(message);
                }
            } else if (roster != null) {
                presenceChanged(presence);
            }
        }
    }
}
