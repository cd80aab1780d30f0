// Stand-in for the app's own jaxmpp addition AuthModule_2: the event fired when the server
// rejects the login (SASL failure).
package tigase.jaxmpp.core.client.xmpp.modules.auth;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.observer.EventType;

public class AuthModule_2 {

    public static final EventType AuthFailed = new EventType();

    public static class AuthEvent extends BaseEvent {

        private final String error;

        public AuthEvent(EventType type, SessionObject sessionObject, String error) {
            super(type, sessionObject);
            this.error = error;
        }

        /** The SASL failure condition, e.g. "not-authorized". */
        public String getError() {
            return error;
        }
    }
}
