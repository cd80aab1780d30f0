// Stand-in for tigase jaxmpp 2.x: a multi-user chat room joined (or being joined) under a nickname.
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

public class Room {

    public enum State {
        not_joined, requested, joined
    }

    private final BareJID roomJid;
    private final String nickname;
    volatile State state = State.not_joined;
    /** Occupants present, by nickname. */
    final Map<String, Presence> presences = new ConcurrentHashMap<>();

    Room(BareJID roomJid, String nickname) {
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
}
