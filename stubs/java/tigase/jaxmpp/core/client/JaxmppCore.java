// Stand-in for tigase jaxmpp 2.x: the transport-independent part of a client connection: its
// modules, event listeners, answer callbacks and the routing of received stanzas.
package tigase.jaxmpp.core.client;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.observer.EventType;
import tigase.jaxmpp.core.client.observer.Listener;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterModule;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterStore;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public abstract class JaxmppCore {

    /** How long a callback waits for its answer before onTimeout. */
    private static final long RESPONSE_TIMEOUT = 30000L;
    /** One timer thread for the answer timeouts of all connections. */
    private static Timer timer;

    protected final SessionObject sessionObject = new SessionObject(new RosterStore(this));

    private final Map<EventType, List<Listener<BaseEvent>>> listeners = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> modules = new ConcurrentHashMap<>();
    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private final AtomicLong lastId = new AtomicLong();

    protected JaxmppCore() {
        modules.put(MessageModule.class, new MessageModule(this));
        modules.put(MucModule.class, new MucModule(this));
        modules.put(PresenceModule.class, new PresenceModule(this));
        modules.put(RosterModule.class, new RosterModule(this));
    }

    public abstract boolean isConnected();

    public abstract void disconnect() throws JaxmppException;

    /** Writes raw XML to the server. */
    protected abstract void write(String xml) throws JaxmppException;

    public SessionObject getSessionObject() {
        return sessionObject;
    }

    public RosterStore getRoster() {
        return sessionObject.getRoster();
    }

    public <T> T getModule(Class<T> moduleClass) {
        return moduleClass.cast(modules.get(moduleClass));
    }

    /** A listener is registered once per event type, however often it is added. */
    @SuppressWarnings("unchecked")
    public void addListener(EventType eventType, Listener<? extends BaseEvent> listener) {
        List<Listener<BaseEvent>> list =
                listeners.computeIfAbsent(eventType, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(listener)) {
            list.add((Listener<BaseEvent>) listener);
        }
    }

    public void removeListener(EventType eventType, Listener<? extends BaseEvent> listener) {
        List<Listener<BaseEvent>> list = listeners.get(eventType);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Hands the event to the listeners of its type; a failing listener does not stop the others. */
    public void fireEvent(BaseEvent event) {
        List<Listener<BaseEvent>> list = listeners.get(event.getType());
        if (list == null) {
            return;
        }
        for (Listener<BaseEvent> listener : list) {
            try {
                listener.handleEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String nextId() {
        return "jx" + Long.toString(System.currentTimeMillis(), 36) + "-" + lastId.incrementAndGet();
    }

    /** Sends the stanza; an iq without an id gets one, as every iq needs it. */
    public void send(Stanza stanza) throws JaxmppException {
        if (stanza instanceof IQ && stanza.getId() == null) {
            stanza.setId(nextId());
        }
        write(stanza.getAsString());
    }

    /**
     * Sends the stanza (given an id when it has none); the callback gets the result or error
     * answer with that id, or onTimeout when none comes in time.
     */
    public void send(Stanza stanza, AsyncCallback callback) throws JaxmppException {
        if (stanza.getId() == null) {
            stanza.setId(nextId());
        }
        if (callback != null) {
            Pending p = new Pending(stanza.getId(), callback);
            pending.put(p.id, p);
            synchronized (JaxmppCore.class) {
                if (timer == null) {
                    timer = new Timer("jaxmpp-timeouts", true);
                }
                timer.schedule(p, RESPONSE_TIMEOUT);
            }
        }
        try {
            send(stanza);
        } catch (JaxmppException e) {
            if (callback != null) {
                pending.remove(stanza.getId()).cancel();
            }
            throw e;
        }
    }

    /** Routes an element received from the server; called on the connection's reader thread. */
    protected void process(Element element) {
        try {
            Stanza stanza = Stanza.create(element);
            if (stanza == null) {
                return;
            }
            StanzaType type = stanza.getType();
            String id = stanza.getId();
            Pending p = id == null || (type != StanzaType.result && type != StanzaType.error)
                    ? null : pending.remove(id);
            if (p != null) {
                p.cancel();
                if (type == StanzaType.result) {
                    p.callback.onSuccess(stanza);
                } else {
                    p.callback.onError(stanza, stanza.getErrorCondition());
                }
            } else if (stanza instanceof IQ) {
                processIQ((IQ) stanza);
            } else if (stanza instanceof Message) {
                if (!getModule(MucModule.class).process((Message) stanza)) {
                    getModule(MessageModule.class).process((Message) stanza);
                }
            } else if (stanza instanceof Presence) {
                getModule(MucModule.class).process((Presence) stanza);
                getModule(PresenceModule.class).process((Presence) stanza);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Answers requests: roster pushes, ping, software version; anything else is not implemented. */
    private void processIQ(IQ iq) throws JaxmppException {
        StanzaType type = iq.getType();
        if (type != StanzaType.get && type != StanzaType.set) {
            return;
        }
        Element query = iq.getFirstChild();
        String xmlns = query == null ? null : query.getXMLNS();
        IQ answer = IQ.create();
        answer.setTo(iq.getFrom());
        answer.setId(iq.getId());
        answer.setType(StanzaType.result);
        if (type == StanzaType.set && RosterModule.XMLNS.equals(xmlns)) {
            getModule(RosterModule.class).process(iq);
        } else if ("urn:xmpp:ping".equals(xmlns)) {
            // an empty result is the answer
        } else if (type == StanzaType.get && "jabber:iq:version".equals(xmlns)) {
            Element version = answer.addChild(new DefaultElement("query", null, xmlns));
            addText(version, "name", "SOFTWARE_VERSION#NAME_KEY");
            addText(version, "version", "SOFTWARE_VERSION#VERSION_KEY");
            addText(version, "os", "SOFTWARE_VERSION#OS_KEY");
        } else {
            answer.setType(StanzaType.error);
            Element error = answer.addChild(new DefaultElement("error"));
            error.setAttribute("type", "cancel");
            error.addChild(new DefaultElement("feature-not-implemented", null,
                    "urn:ietf:params:xml:ns:xmpp-stanzas"));
        }
        send(answer);
    }

    private void addText(Element parent, String name, String property) throws XMLException {
        Object value = sessionObject.getProperty(property);
        if (value != null) {
            parent.addChild(new DefaultElement(name, value.toString(), null));
        }
    }

    /** A callback waiting for its answer; runs as the timeout when none came. */
    private class Pending extends TimerTask {

        final String id;
        final AsyncCallback callback;

        Pending(String id, AsyncCallback callback) {
            this.id = id;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (pending.remove(id, this)) {
                try {
                    callback.onTimeout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
