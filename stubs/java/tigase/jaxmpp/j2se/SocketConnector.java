// Stand-in for tigase jaxmpp 2.x: the TCP socket under a connection. XML is read element by
// element with the platform's XmlPullParser, so a stanza is handled as soon as it is complete.
package tigase.jaxmpp.j2se;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

class SocketConnector implements Connector {

    private static final int CONNECT_TIMEOUT = 30000;

    private volatile State state = State.disconnected;
    private Socket socket;
    private Writer writer;
    private Reader reader;
    private XmlPullParser parser;

    @Override
    public State getState() {
        return state;
    }

    /** Sets the state; true when it changed. */
    synchronized boolean setState(State newState) {
        boolean changed = state != newState;
        state = newState;
        return changed;
    }

    void connect(String host, int port) throws IOException {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        s.setKeepAlive(true);
        synchronized (this) {
            socket = s;
            writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
        }
        reader = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
    }

    /** Opens (or, after authentication, restarts) the stream and reads the server's stream header. */
    void openStream(String domain) throws IOException, XmlPullParserException {
        send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' "
                + "xmlns:stream='http://etherx.jabber.org/streams' version='1.0' to='" + domain + "'>");
        parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(reader);
        int event;
        while ((event = parser.next()) != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new EOFException("Stream closed before it opened");
            }
        }
        if (!"stream:stream".equals(parser.getName())) {
            throw new IOException("Not an XMPP stream: " + parser.getName());
        }
    }

    /** The next top-level element of the stream; null when the server closed the stream. */
    Element readElement() throws IOException, XmlPullParserException, XMLException {
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                return readTree();
            } else if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                return null;
            }
        }
    }

    /** Reads the element whose start tag the parser is on, up to its end tag. */
    private Element readTree() throws IOException, XmlPullParserException, XMLException {
        DefaultElement element = new DefaultElement(parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                element.addChild(readTree());
                hasChildren = true;
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new EOFException("Stream closed inside <" + element.getName() + ">");
            }
        }
        // Whitespace between child elements is formatting, not a value.
        if (text.length() > 0 && (!hasChildren || text.toString().trim().length() > 0)) {
            element.setValue(text.toString());
        }
        return element;
    }

    synchronized void send(String xml) throws IOException {
        if (writer == null) {
            throw new IOException("Not connected");
        }
        writer.write(xml);
        writer.flush();
    }

    synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        socket = null;
        writer = null;
    }
}
