// Stand-in for tigase jaxmpp 2.x: a client connection over a TCP socket: stream, SASL PLAIN,
// resource binding and session, then the roster and own presence. Received stanzas are routed
// and their events fired on the connection's reader thread.
package tigase.jaxmpp.j2se;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.Base64;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.modules.auth.AuthModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class Jaxmpp extends JaxmppCore {

    public static final String LOGIN_TIMEOUT_KEY = "LOGIN_TIMEOUT_KEY";

    private static final String SASL_XMLNS = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String BIND_XMLNS = "urn:ietf:params:xml:ns:xmpp-bind";
    private static final String SESSION_XMLNS = "urn:ietf:params:xml:ns:xmpp-session";

    private final ConnectionConfiguration configuration = new ConnectionConfiguration(sessionObject);
    /** A new connector per login, so a closing old one cannot touch the next session. */
    private volatile SocketConnector connector = new SocketConnector();

    public ConnectionConfiguration getConnectionConfiguration() {
        return configuration;
    }

    @Override
    public boolean isConnected() {
        return connector.getState() == Connector.State.connected;
    }

    /**
     * Connects and logs in on a new reader thread. With sync, waits until the session is ready
     * (roster received, presence sent) and throws when the login failed or timed out.
     */
    public void login(boolean sync) throws JaxmppException {
        if (connector.getState() != Connector.State.disconnected) {
            throw new JaxmppException("Already connecting or connected");
        }
        final SocketConnector c = new SocketConnector();
        final CountDownLatch done = new CountDownLatch(1);
        final Exception[] error = new Exception[1];
        connector = c;
        setState(c, Connector.State.connecting);
        Thread reader = new Thread(() -> {
            try {
                logIn(c, done);
                Element element;
                while ((element = c.readElement()) != null
                        && !"stream:error".equals(element.getName())) {
                    process(element);
                }
            } catch (Exception e) {
                error[0] = e;
            }
            c.close();
            setState(c, Connector.State.disconnected);
            done.countDown();
        }, "jaxmpp-reader");
        reader.setDaemon(true);
        reader.start();
        if (!sync) {
            return;
        }
        Object timeout = sessionObject.getProperty(LOGIN_TIMEOUT_KEY);
        boolean finished;
        try {
            finished = done.await(timeout instanceof Number ? ((Number) timeout).longValue() : 30000L,
                    TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            finished = false;
        }
        if (c.getState() != Connector.State.connected) {
            disconnect();
            throw new JaxmppException(!finished ? "Login timed out" : "Login failed: "
                    + (error[0] == null ? "disconnected" : error[0].getMessage()), error[0]);
        }
    }

    /** Closes the stream and the socket. */
    @Override
    public void disconnect() throws JaxmppException {
        SocketConnector c = connector;
        if (c.getState() == Connector.State.disconnected) {
            return;
        }
        setState(c, Connector.State.disconnecting);
        try {
            c.send("<presence type='unavailable'/></stream:stream>");
        } catch (Exception e) {
            // the socket is gone already
        }
        c.close();
        setState(c, Connector.State.disconnected);
    }

    @Override
    protected void write(String xml) throws JaxmppException {
        try {
            connector.send(xml);
        } catch (Exception e) {
            throw new JaxmppException("Sending failed: " + e.getMessage(), e);
        }
    }

    private void setState(SocketConnector c, Connector.State state) {
        if (c.setState(state)) {
            fireEvent(new Connector.ConnectorEvent(Connector.StateChanged, state));
        }
    }

    private void logIn(final SocketConnector c, final CountDownLatch done) throws Exception {
        BareJID user = sessionObject.getProperty(SessionObject.USER_BARE_JID);
        String password = sessionObject.getProperty(SessionObject.PASSWORD);
        String host = sessionObject.getProperty(ConnectionConfiguration.SERVER_HOST);
        Object port = sessionObject.getProperty(ConnectionConfiguration.SERVER_PORT);
        c.connect(host == null ? user.getDomain() : host,
                port instanceof Number ? ((Number) port).intValue() : 5222);
        c.openStream(user.getDomain());

        Element mechanisms = c.readElement().getChildrenNS("mechanisms", SASL_XMLNS);
        boolean plain = false;
        if (mechanisms != null) {
            for (Element mechanism : mechanisms.getChildren("mechanism")) {
                plain |= "PLAIN".equals(mechanism.getValue());
            }
        }
        // Only PLAIN is looked for and used in this stub, unlike the library's SASL support, which
        // can also choose other mechanisms such as ANONYMOUS.
        if (!plain) {
            throw new JaxmppException("The server offers no SASL PLAIN");
        }
        byte[] credentials = ("\0" + user.getLocalpart() + "\0" + password).getBytes(StandardCharsets.UTF_8);
        Element auth = new DefaultElement("auth", Base64.encode(credentials), SASL_XMLNS);
        auth.setAttribute("mechanism", "PLAIN");
        c.send(auth.getAsString());
        Element answer = c.readElement();
        if (answer == null || !"success".equals(answer.getName())) {
            Element condition = answer == null ? null : answer.getFirstChild();
            String error = condition == null ? "not-authorized" : condition.getName();
            fireEvent(new BaseEvent(AuthModule.AuthFailed));
            throw new JaxmppException("Authentication failed: " + error);
        }

        c.openStream(user.getDomain());
        Element features = c.readElement();
        Element bind = new DefaultElement("bind", null, BIND_XMLNS);
        bind.addChild(new DefaultElement("resource",
                sessionObject.getProperty(SessionObject.RESOURCE), null));
        request(c, bind);
        if (features.getChildrenNS("session", SESSION_XMLNS) != null) {
            request(c, new DefaultElement("session", null, SESSION_XMLNS));
        }

        // The login is complete once the roster is in and own presence is out.
        getModule(RosterModule.class).rosterRequest(new AsyncCallback() {
            @Override
            public void onSuccess(Stanza responseStanza) throws JaxmppException {
                ready();
            }

            @Override
            public void onError(Stanza responseStanza, XMPPException.ErrorCondition error)
                    throws JaxmppException {
                ready();
            }

            @Override
            public void onTimeout() throws JaxmppException {
                ready();
            }

            private void ready() throws JaxmppException {
                getModule(PresenceModule.class).sendInitialPresence();
                setState(c, Connector.State.connected);
                done.countDown();
            }
        });
    }

    /** Sends an iq set with this payload during login and reads up to its result. */
    private void request(SocketConnector c, Element payload) throws Exception {
        IQ iq = IQ.create();
        iq.setType(StanzaType.set);
        iq.setId(nextId());
        iq.addChild(payload);
        c.send(iq.getAsString());
        Element answer;
        while ((answer = c.readElement()) != null) {
            if ("iq".equals(answer.getName()) && iq.getId().equals(answer.getAttribute("id"))) {
                if (!"result".equals(answer.getAttribute("type"))) {
                    throw new JaxmppException(payload.getName() + " failed: "
                            + new IQ(answer).getErrorCondition());
                }
                return;
            }
        }
        throw new JaxmppException("Stream closed during login");
    }
}
