// Stand-in for tigase jaxmpp 2.x: base of every event fired by a Jaxmpp connection.
package tigase.jaxmpp.core.client.observer;

public class BaseEvent {

    private final EventType type;

    public BaseEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }
}
