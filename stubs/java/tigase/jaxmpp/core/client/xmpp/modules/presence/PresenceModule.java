// Stand-in for tigase jaxmpp 2.x: presence of contacts, own presence and subscriptions. Every
// received presence (rooms' too) comes here. Availability is tracked per bare JID: the first
// available resource fires ContactAvailable, the last one leaving ContactUnavailable, other
// changes ContactChangedPresence. Subscription presences: unsubscribe/unsubscribed fire
// ContactUnsubscribed, subscribe/subscribed fire ContactAvailable (the app registers no
// separate subscription-request event).
package tigase.jaxmpp.core.client.xmpp.modules.presence;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.observer.EventType;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class PresenceModule {

    public static final EventType ContactAvailable = new EventType();
    public static final EventType ContactChangedPresence = new EventType();
    public static final EventType ContactUnavailable = new EventType();
    public static final EventType ContactUnsubscribed = new EventType();

    public static class PresenceEvent extends BaseEvent {

        private final Presence presence;

        public PresenceEvent(EventType type, Presence presence) {
            super(type);
            this.presence = presence;
        }

        public Presence getPresence() {
            return presence;
        }
    }

    private final JaxmppCore context;
    /** Available resources of each contact. */
    private final Map<BareJID, Set<String>> available = new ConcurrentHashMap<>();

    public PresenceModule(JaxmppCore context) {
        this.context = context;
    }

    /** Own available presence, sent once the session and roster are ready. */
    public void sendInitialPresence() throws JaxmppException {
        context.send(Presence.create());
    }

    public void subscribe(JID jid) throws JaxmppException {
        send(jid, StanzaType.subscribe);
    }

    /** Called by the connection for each received presence. */
    public void process(Presence presence) throws JaxmppException {
        JID from = presence.getFrom();
        StanzaType type = presence.getType();
        if (from == null || type == StanzaType.error || type == StanzaType.probe) {
            return;
        }
        EventType event;
        if (type == StanzaType.unsubscribe || type == StanzaType.unsubscribed) {
            event = ContactUnsubscribed;
        } else if (type == StanzaType.subscribe || type == StanzaType.subscribed) {
            event = ContactAvailable;
        } else {
            Set<String> resources = available.computeIfAbsent(from.getBareJid(), k -> new HashSet<>());
            String resource = String.valueOf(from.getResource());
            boolean wasAvailable;
            boolean isAvailable;
            synchronized (resources) {
                wasAvailable = !resources.isEmpty();
                if (type == StanzaType.unavailable) {
                    resources.remove(resource);
                } else {
                    resources.add(resource);
                }
                isAvailable = !resources.isEmpty();
            }
            event = !wasAvailable && isAvailable ? ContactAvailable
                    : wasAvailable && !isAvailable ? ContactUnavailable : ContactChangedPresence;
        }
        context.fireEvent(new PresenceEvent(event, presence));
    }

    private void send(JID jid, StanzaType type) throws JaxmppException {
        Presence presence = Presence.create();
        presence.setType(type);
        presence.setTo(jid);
        context.send(presence);
    }
}
