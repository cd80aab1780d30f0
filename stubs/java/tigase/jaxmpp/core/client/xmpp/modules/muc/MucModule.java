// Stand-in for tigase jaxmpp 2.x: multi-user chat (XEP-0045): joining rooms, their messages and
// occupants, and invitations, both mediated (through the room) and direct (XEP-0249).
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.observer.EventType;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class MucModule {

    private static final String MUC_XMLNS = "http://jabber.org/protocol/muc";
    private static final String MUC_USER_XMLNS = "http://jabber.org/protocol/muc#user";
    private static final String CONFERENCE_XMLNS = "jabber:x:conference";

    public static final EventType MucMessageReceived = new EventType();
    public static final EventType OccupantComes = new EventType();
    public static final EventType OccupantLeaved = new EventType();
    public static final EventType OccupantChangedPresence = new EventType();
    public static final EventType InvitationReceived = new EventType();

    /** A room message (getMessage) or an occupant's presence (getPresence). */
    public static class MucEvent extends MessageModule.AbstractMessageEvent {

        private final Presence presence;
        private final String nickname;

        public MucEvent(EventType type, Message message, Presence presence, String nickname) {
            super(type, message);
            this.presence = presence;
            this.nickname = nickname;
        }

        public Presence getPresence() {
            return presence;
        }

        public String getNickname() {
            return nickname;
        }
    }

    public static class InvitationEvent extends BaseEvent {

        private final BareJID roomJID;
        private final JID inviterJID;
        private final String reason;
        private final String password;
        private final Message message;

        public InvitationEvent(EventType type, BareJID roomJID, JID inviterJID, String reason,
                String password, Message message) {
            super(type);
            this.roomJID = roomJID;
            this.inviterJID = inviterJID;
            this.reason = reason;
            this.password = password;
            this.message = message;
        }

        public BareJID getRoomJID() {
            return roomJID;
        }

        /** Null when the invitation does not name its sender. */
        public JID getInviterJID() {
            return inviterJID;
        }

        /** The invitation's reason (the library's spelling). */
        public String getReaseon() {
            return reason;
        }

        public String getPassword() {
            return password;
        }

        public Message getMessage() {
            return message;
        }
    }

    private final JaxmppCore context;
    private final Map<BareJID, Room> rooms = new ConcurrentHashMap<>();

    public MucModule(JaxmppCore context) {
        this.context = context;
    }

    /** Enters roomName@mucServer under the nickname; a room already joined or requested is returned as it is. */
    public Room join(String roomName, String mucServer, String nickname) throws JaxmppException {
        BareJID roomJid = BareJID.bareJIDInstance(roomName, mucServer);
        Room room = rooms.get(roomJid);
        if (room != null) {
            return room;
        }
        room = new Room(roomJid, nickname);
        rooms.put(roomJid, room);
        Presence presence = Presence.create();
        presence.setTo(JID.jidInstance(roomJid, nickname));
        presence.addChild(new DefaultElement("x", null, MUC_XMLNS));
        room.state = Room.State.requested;
        context.send(presence);
        return room;
    }

    /** Mediated invitation: the room passes it on to the invitee. */
    public void invite(Room room, JID inviteeJID, String reason) throws JaxmppException {
        Message message = Message.create();
        message.setTo(JID.jidInstance(room.getRoomJid()));
        Element invite = message.addChild(new DefaultElement("x", null, MUC_USER_XMLNS))
                .addChild(new DefaultElement("invite"));
        invite.setAttribute("to", inviteeJID.toString());
        if (reason != null) {
            invite.addChild(new DefaultElement("reason", reason, null));
        }
        context.send(message);
    }

    /** The room while joined or being joined; null once left or refused. */
    public Room getRoom(BareJID roomJid) {
        return rooms.get(roomJid);
    }

    /**
     * Called by the connection for each received message; true when it was an invitation or a
     * room message (fired here), false for the message module.
     */
    public boolean process(Message message) throws JaxmppException {
        JID from = message.getFrom();
        Element x = message.getChildrenNS("x", MUC_USER_XMLNS);
        Element invite = x == null ? null : x.getFirstChild("invite");
        if (invite != null && from != null) {
            String inviter = invite.getAttribute("from");
            fireInvitation(from.getBareJid(), inviter == null ? null : JID.jidInstance(inviter),
                    text(invite.getFirstChild("reason")), text(x.getFirstChild("password")), message);
            return true;
        }
        Element direct = message.getChildrenNS("x", CONFERENCE_XMLNS);
        if (direct != null && direct.getAttribute("jid") != null) {
            // The reason is an attribute (XEP-0249) or, in the older form, the element's text.
            String reason = direct.getAttribute("reason");
            fireInvitation(BareJID.bareJIDInstance(direct.getAttribute("jid")), from,
                    reason == null ? direct.getValue() : reason, direct.getAttribute("password"),
                    message);
            return true;
        }
        if (message.getType() == StanzaType.groupchat && from != null) {
            context.fireEvent(new MucEvent(MucMessageReceived, message, null, from.getResource()));
            return true;
        }
        return false;
    }

    /** Called by the connection for each received presence; acts on those of joined rooms. */
    public void process(Presence presence) throws JaxmppException {
        JID from = presence.getFrom();
        Room room = from == null ? null : rooms.get(from.getBareJid());
        if (room == null || from.getResource() == null) {
            return;
        }
        String nickname = from.getResource();
        Element x = presence.getChildrenNS("x", MUC_USER_XMLNS);
        boolean self = nickname.equals(room.getNickname()) || hasStatus(x, "110");
        StanzaType type = presence.getType();
        if (type == StanzaType.error) {
            if (self) {
                forget(room);
            }
            return;
        }
        EventType event;
        if (type == StanzaType.unavailable) {
            room.presences.remove(nickname);
            if (self) {
                forget(room);
            }
            event = OccupantLeaved;
        } else {
            event = room.presences.put(nickname, presence) == null ? OccupantComes
                    : OccupantChangedPresence;
            if (self) {
                room.state = Room.State.joined;
                if (hasStatus(x, "201")) {
                    unlockNewRoom(room);
                }
            }
        }
        context.fireEvent(new MucEvent(event, null, presence, nickname));
    }

    /** A room we just created stays locked until its owner accepts the default configuration. */
    private void unlockNewRoom(Room room) throws JaxmppException {
        IQ iq = IQ.create();
        iq.setType(StanzaType.set);
        iq.setTo(JID.jidInstance(room.getRoomJid()));
        Element form = new DefaultElement("x", null, "jabber:x:data");
        form.setAttribute("type", "submit");
        iq.addChild(new DefaultElement("query", null, MUC_XMLNS + "#owner")).addChild(form);
        context.send(iq);
    }

    private void forget(Room room) {
        rooms.remove(room.getRoomJid(), room);
        room.state = Room.State.not_joined;
    }

    private void fireInvitation(BareJID room, JID inviter, String reason, String password,
            Message message) {
        context.fireEvent(new InvitationEvent(InvitationReceived, room, inviter, reason, password,
                message));
    }

    private static boolean hasStatus(Element x, String code) throws XMLException {
        if (x != null) {
            for (Element status : x.getChildren("status")) {
                if (code.equals(status.getAttribute("code"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(Element element) throws XMLException {
        return element == null ? null : element.getValue();
    }
}
