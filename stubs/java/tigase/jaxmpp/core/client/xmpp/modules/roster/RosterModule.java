// Stand-in for tigase jaxmpp 2.x: roster retrieval and pushes, plus the app's own
// RosterPacketReceived, fired after each roster packet (the full roster, then every push) has
// been applied to the store.
package tigase.jaxmpp.core.client.xmpp.modules.roster;

import java.util.HashSet;
import java.util.Set;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.observer.EventType;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class RosterModule {

    public static final String XMLNS = "jabber:iq:roster";

    public static final EventType ItemAdded = new EventType();
    public static final EventType ItemRemoved = new EventType();
    public static final EventType ItemUpdated = new EventType();
    public static final EventType RosterPacketReceived = new EventType();

    public static class RosterEvent extends BaseEvent {

        private final RosterItem item;

        public RosterEvent(EventType type, RosterItem item) {
            super(type);
            this.item = item;
        }

        /** The changed item; null for RosterPacketReceived. */
        public RosterItem getItem() {
            return item;
        }
    }

    private final JaxmppCore context;

    public RosterModule(JaxmppCore context) {
        this.context = context;
    }

    public RosterStore getRosterStore() {
        return context.getRoster();
    }

    /**
     * Asks for the whole roster; the store is replaced by the answer, then done (may be null)
     * gets the server's answer.
     */
    public void rosterRequest(final AsyncCallback done) throws JaxmppException {
        IQ iq = IQ.create();
        iq.setType(StanzaType.get);
        iq.addChild(new DefaultElement("query", null, XMLNS));
        context.send(iq, new AsyncCallback() {
            @Override
            public void onSuccess(Stanza result) throws JaxmppException {
                Element query = result.getChildrenNS("query", XMLNS);
                Set<BareJID> received = new HashSet<>();
                if (query != null) {
                    for (Element item : query.getChildren("item")) {
                        received.add(BareJID.bareJIDInstance(item.getAttribute("jid")));
                        apply(item);
                    }
                }
                for (RosterItem old : getRosterStore().getAll()) {
                    if (!received.contains(old.getJid())) {
                        getRosterStore().items.remove(old.getJid());
                        fire(ItemRemoved, old);
                    }
                }
                fire(RosterPacketReceived, null);
                if (done != null) {
                    done.onSuccess(result);
                }
            }

            @Override
            public void onError(Stanza response, XMPPException.ErrorCondition error)
                    throws JaxmppException {
                if (done != null) {
                    done.onError(response, error);
                }
            }

            @Override
            public void onTimeout() throws JaxmppException {
                if (done != null) {
                    done.onTimeout();
                }
            }
        });
    }

    /** Called by the connection for a roster push (the connection sends the result). */
    public void process(IQ push) throws JaxmppException {
        // Only the server itself (no from, or our own account) may push roster changes.
        if (push.getFrom() != null && push.getFrom().getLocalpart() != null
                && !push.getFrom().getBareJid().equals(context.getSessionObject()
                        .getProperty(SessionObject.USER_BARE_JID))) {
            return;
        }
        Element query = push.getChildrenNS("query", XMLNS);
        if (query != null) {
            for (Element item : query.getChildren("item")) {
                apply(item);
            }
            fire(RosterPacketReceived, null);
        }
    }

    private void apply(Element element) throws JaxmppException {
        BareJID jid = BareJID.bareJIDInstance(element.getAttribute("jid"));
        RosterStore store = getRosterStore();
        String subscription = element.getAttribute("subscription");
        if ("remove".equals(subscription)) {
            RosterItem removed = store.items.remove(jid);
            if (removed != null) {
                fire(ItemRemoved, removed);
            }
            return;
        }
        RosterItem item = store.items.get(jid);
        boolean added = item == null;
        if (added) {
            item = new RosterItem(jid);
        }
        // Only the name attribute is stored here; the item's subscription and its group children
        // are dropped, unlike the library's RosterItem, which also keeps the subscription and the
        // groups.
        item.update(element.getAttribute("name"));
        store.items.put(jid, item);
        fire(added ? ItemAdded : ItemUpdated, item);
    }

    private void fire(EventType type, RosterItem item) {
        context.fireEvent(new RosterEvent(type, item));
    }
}
