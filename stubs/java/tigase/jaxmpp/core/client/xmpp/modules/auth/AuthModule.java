// Stand-in for jaxmpp's AuthModule: only its AuthFailed event, fired when the server
// rejects the login (SASL failure).
package tigase.jaxmpp.core.client.xmpp.modules.auth;

import tigase.jaxmpp.core.client.observer.EventType;

public class AuthModule {

    public static final EventType AuthFailed = new EventType();
}
