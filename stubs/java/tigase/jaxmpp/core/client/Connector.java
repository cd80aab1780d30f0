// Stand-in for tigase jaxmpp 2.x: the transport under a connection, its states and the event
// fired when the state changes.
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.observer.EventType;

public interface Connector {

    EventType StateChanged = new EventType();

    enum State {
        connecting, connected, disconnecting, disconnected
    }

    class ConnectorEvent extends BaseEvent {

        private final State state;

        public ConnectorEvent(EventType type, State state) {
            super(type);
            this.state = state;
        }

        /** The state entered. */
        public State getState() {
            return state;
        }
    }

    State getState();
}
