// Stand-in for tigase jaxmpp 2.x: one contact of the roster as the server last sent it.
package tigase.jaxmpp.core.client.xmpp.modules.roster;

import tigase.jaxmpp.core.client.BareJID;

public class RosterItem {

    private final BareJID jid;
    private String name;

    public RosterItem(BareJID jid) {
        this.jid = jid;
    }

    public BareJID getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }

    void update(String name) {
        this.name = name;
    }
}
