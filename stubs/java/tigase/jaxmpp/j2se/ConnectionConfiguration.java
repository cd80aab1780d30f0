// Stand-in for tigase jaxmpp 2.x: connection settings, kept as properties of the session.
// Only the socket connector exists here; a BOSH address is accepted but the socket is used.
package tigase.jaxmpp.j2se;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.SessionObject;

public class ConnectionConfiguration {

    public enum ConnectionType {
        bosh, socket
    }

    static final String CONNECTION_TYPE = "connection#type";
    static final String BOSH_SERVICE = "bosh#seviceUrl";
    static final String SERVER_HOST = "socket#serverHost";
    static final String SERVER_PORT = "socket#serverPort";

    private final SessionObject sessionObject;

    ConnectionConfiguration(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    public void setConnectionType(ConnectionType type) {
        sessionObject.setProperty(CONNECTION_TYPE, type);
    }

    public void setBoshService(String url) {
        sessionObject.setProperty(BOSH_SERVICE, url);
    }

    /** Host to connect to; the user JID's domain when not set. */
    public void setServer(String server) {
        sessionObject.setProperty(SERVER_HOST, server);
    }

    public void setPort(int port) {
        sessionObject.setProperty(SERVER_PORT, port);
    }

    public void setUserJID(String jid) {
        sessionObject.setProperty(SessionObject.USER_BARE_JID, BareJID.bareJIDInstance(jid));
    }

    public void setUserPassword(String password) {
        sessionObject.setProperty(SessionObject.PASSWORD, password);
    }
}
