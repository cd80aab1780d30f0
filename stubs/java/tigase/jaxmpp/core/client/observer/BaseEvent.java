// Stand-in for tigase jaxmpp 2.x: base of every event fired by a Jaxmpp connection.
package tigase.jaxmpp.core.client.observer;

import tigase.jaxmpp.core.client.SessionObject;

public class BaseEvent {

    private final EventType type;
    private final SessionObject sessionObject;

    public BaseEvent(EventType type, SessionObject sessionObject) {
        this.type = type;
        this.sessionObject = sessionObject;
    }

    public EventType getType() {
        return type;
    }

    public SessionObject getSessionObject() {
        return sessionObject;
    }
}
