// Stand-in for tigase jaxmpp 2.x: a multi-user chat room joined (or being joined) under a nickname.
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class Room {

    public enum State {
        not_joined, requested, joined
    }

    private final JaxmppCore context;
    private final BareJID roomJid;
    private final String nickname;
    volatile State state = State.not_joined;
    /** Occupants present, by nickname. */
    final Map<String, Presence> presences = new ConcurrentHashMap<>();

    Room(JaxmppCore context, BareJID roomJid, String nickname) {
        this.context = context;
        this.roomJid = roomJid;
        this.nickname = nickname;
    }

    public BareJID getRoomJid() {
        return roomJid;
    }

    public String getNickname() {
        return nickname;
    }

    public State getState() {
        return state;
    }

    /** Sends a groupchat message with this body to the room. */
    public void sendMessage(String body) throws JaxmppException {
        Message message = Message.create();
        message.setTo(JID.jidInstance(roomJid));
        message.setType(StanzaType.groupchat);
        message.setId(context.nextId());
        message.setBody(body);
        context.send(message);
    }
}
