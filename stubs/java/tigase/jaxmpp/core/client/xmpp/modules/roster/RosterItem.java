// Stand-in for tigase jaxmpp 2.x: one contact of the roster as the server last sent it.
package tigase.jaxmpp.core.client.xmpp.modules.roster;

import java.util.ArrayList;
import java.util.List;

import tigase.jaxmpp.core.client.BareJID;

public class RosterItem {

    public enum Subscription {
        both, from, none, remove, to
    }

    private final BareJID jid;
    private String name;
    private Subscription subscription = Subscription.none;
    private boolean ask;
    private final List<String> groups = new ArrayList<>();

    public RosterItem(BareJID jid) {
        this.jid = jid;
    }

    public BareJID getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    /** True while a subscription request to the contact is pending. */
    public boolean isAsk() {
        return ask;
    }

    public List<String> getGroups() {
        return groups;
    }

    void update(String name, Subscription subscription, boolean ask, List<String> groups) {
        this.name = name;
        this.subscription = subscription;
        this.ask = ask;
        this.groups.clear();
        this.groups.addAll(groups);
    }
}
