// Stand-in for the app's REST backend: the backend's own minimal XMPP client (plain c2s socket):
// in-band registration (XEP-0077), SASL PLAIN login with resource binding, and sending stanzas.
package sandbox.backend;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * readUntil buffers socket text in buf and finds markers by substring search, not XML parsing, so
 * the constructor, register and login each wait for their own answer in call order; drain's thread
 * reads the same reader without buf, so no readUntil call may follow drain.
 */
public final class XmppClient implements Closeable {
    private final Socket sock;
    private final Reader in;
    private final Writer out;
    private final String domain;
    private final StringBuilder buf = new StringBuilder();
    private volatile boolean closed;

    public XmppClient(String host, int port, String domain) throws IOException {
        this.domain = domain;
        sock = new Socket();
        sock.connect(new InetSocketAddress(host, port), 2000);
        sock.setSoTimeout(5000);
        in = new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8);
        out = new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8);
        openStream();
    }

    private void openStream() throws IOException {
        buf.setLength(0);
        send("<?xml version='1.0'?><stream:stream to='" + domain + "' xmlns='jabber:client'"
                + " xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
        readUntil("</stream:features>");
    }

    /** Creates the account; an existing account (conflict) counts as done. */
    public void register(String node, String password) throws IOException {
        send("<iq type='set' id='reg'><query xmlns='jabber:iq:register'><username>" + Pusher.esc(node)
                + "</username><password>" + Pusher.esc(password) + "</password></query></iq>");
        String answer = stanza("reg");
        if (!isResult(answer) && !answer.contains("<conflict")) {
            throw new IOException("registration of " + node + " refused: " + answer);
        }
    }

    /** SASL PLAIN, then a new stream and a bound resource. */
    public void login(String node, String password) throws IOException {
        String plain = "\0" + node + "\0" + password;
        send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
                + Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8)) + "</auth>");
        if (!readUntil("<success", "<failure").endsWith("<success")) {
            throw new IOException("login of " + node + " refused");
        }
        openStream();
        send("<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>backend</resource>"
                + "</bind></iq>");
        if (!isResult(stanza("bind"))) {
            throw new IOException("bind refused for " + node);
        }
    }

    /** Reads and drops whatever the server sends from now on, in a daemon thread. */
    public void drain() {
        Thread t = new Thread(() -> {
            char[] chunk = new char[4096];
            while (!closed) {
                try {
                    if (in.read(chunk) < 0) {
                        break;
                    }
                } catch (SocketTimeoutException e) {
                    // idle: keep reading
                } catch (IOException e) {
                    break;
                }
            }
            closed = true;
        }, "xmpp-drain");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void send(String xml) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        out.write(xml);
        out.flush();
    }

    @Override
    public void close() {
        closed = true;
        try {
            out.write("</stream:stream>");
            out.flush();
        } catch (IOException ignored) {
            // closing anyway
        }
        try {
            sock.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private static boolean isResult(String stanza) {
        return stanza.contains("type='result'") || stanza.contains("type=\"result\"");
    }

    /** The whole <iq> stanza that answers the given id. */
    private String stanza(String id) throws IOException {
        String pre = readUntil("id='" + id + "'", "id=\"" + id + "\"");
        // Keeps the text from the last <iq before the id (all of it if none) and reads to the next
        // >, so a self-closing answer such as <iq type='result' id='bind'/> returns there.
        String head = pre.substring(Math.max(0, pre.lastIndexOf("<iq"))) + readUntil(">");
        if (head.endsWith("/>")) {
            return head;
        }
        return head + readUntil("</iq>");
    }

    /** Reads until one of the markers arrives; returns the text up to and including it. */
    private String readUntil(String... markers) throws IOException {
        char[] chunk = new char[4096];
        while (true) {
            for (String m : markers) {
                int at = buf.indexOf(m);
                if (at >= 0) {
                    String s = buf.substring(0, at + m.length());
                    buf.delete(0, at + m.length());
                    return s;
                }
            }
            if (buf.indexOf("<stream:error") >= 0 || buf.indexOf("</stream:stream>") >= 0) {
                throw new IOException("stream ended: " + buf);
            }
            int n = in.read(chunk);
            if (n < 0) {
                throw new IOException("connection closed");
            }
            buf.append(chunk, 0, n);
        }
    }
}
