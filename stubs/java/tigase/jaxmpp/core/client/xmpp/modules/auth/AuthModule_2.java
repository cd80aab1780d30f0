// Stand-in for the app's own jaxmpp addition AuthModule_2: the event fired when the server
// rejects the login (SASL failure).
package tigase.jaxmpp.core.client.xmpp.modules.auth;

import tigase.jaxmpp.core.client.observer.EventType;

public class AuthModule_2 {

    public static final EventType AuthFailed = new EventType();
}
