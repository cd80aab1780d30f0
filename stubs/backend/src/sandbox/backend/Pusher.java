// Stand-in for the app's REST backend: its XMPP side. Creates users' accounts on the local XMPP
// server and sends the server push messages the app's XMPPMessageListener parses, from the
// backend's own system account. When the XMPP server can't be reached it logs and carries on.
package sandbox.backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class Pusher {
    private final String host;
    private final int port;
    private final String domain;
    private final String systemNode;
    private final String systemPassword;
    private final ExecutorService queue = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "xmpp-push");
        t.setDaemon(true);
        return t;
    });
    private XmppClient system;
    private boolean systemRegistered;

    public Pusher(String host, int port, String domain, String runTag) {
        this.host = host;
        this.port = port;
        this.domain = domain;
        this.systemNode = "backend-" + runTag;
        this.systemPassword = Store.md5(UUID.randomUUID().toString());
    }

    public String domain() {
        return domain;
    }

    public String jid(String node) {
        return node + "@" + domain;
    }

    /** XEP-0077 registration of node; false (logged) when the XMPP server can't do it. */
    public boolean createAccount(String node, String password) {
        try (XmppClient c = new XmppClient(host, port, domain)) {
            c.register(node, password);
            return true;
        } catch (IOException e) {
            System.err.println("[backend] XMPP account " + node + " not created: " + e.getMessage());
            return false;
        }
    }

    /** A custom event: <event xmlns="urn:sandbox:event">{json}</event>, plus an XEP-0004 receivers field. */
    public void event(String toNode, Map<String, Object> json, List<String> receiverJids) {
        StringBuilder b = new StringBuilder("<event xmlns='urn:sandbox:event'>").append(esc(Json.write(json)))
                .append("</event>");
        if (receiverJids != null) {
            List<Object> receivers = new ArrayList<>();
            for (String jid : receiverJids) {
                receivers.add(Json.obj("jid", jid));
            }
            b.append("<x xmlns='jabber:x:data' type='result'><field var='receivers'><value>")
                    .append(esc(Json.write(receivers))).append("</value></field></x>");
        }
        send(toNode, b.toString());
    }

    /** A group-chat membership event: subscription "subscribed" (added) or "none" (removed). */
    public void chatGroupEvent(String toNode, int roomId, String roomName, String subscription,
                               String actorNode, String actorName) {
        send(toNode, "<event xmlns='http://jabber.org/protocol/muc#user'><item jid='" + roomId + "@conference."
                + esc(domain) + "' name='" + esc(roomName) + "' subscription='" + subscription + "' id='" + roomId
                + "'><actor jid='" + esc(jid(actorNode)) + "'><name>" + esc(actorName) + "</name></actor></item></event>");
    }

    /** A headline to the user's sessions online now; the server keeps none for later. */
    public void headline(String toNode, String subject) {
        queue.execute(() -> deliver("<message to='" + esc(jid(toNode)) + "' type='headline' id='" + UUID.randomUUID()
                + "'><subject>" + esc(subject) + "</subject></message>"));
    }

    /** Waits until every queued push has been handed to the XMPP server (or given up). */
    public void awaitPushes() {
        try {
            queue.submit(() -> { }).get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            System.err.println("[backend] push queue: " + e);
        }
    }

    private void send(String toNode, String payload) {
        String stanza = "<message to='" + esc(jid(toNode)) + "' type='chat' id='" + UUID.randomUUID() + "'>"
                + payload + "</message>";
        queue.execute(() -> deliver(stanza));
    }

    private void deliver(String stanza) {
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                if (system == null) {
                    if (!systemRegistered) {
                        systemRegistered = createAccount(systemNode, systemPassword);
                    }
                    XmppClient c = new XmppClient(host, port, domain);
                    try {
                        c.login(systemNode, systemPassword);
                    } catch (IOException e) {
                        c.close();
                        throw e;
                    }
                    c.drain();
                    system = c;
                }
                system.send(stanza);
                return;
            } catch (IOException e) {
                if (system != null) {
                    system.close();
                    system = null;
                }
                if (attempt == 1) {
                    System.err.println("[backend] push not sent: " + e.getMessage());
                }
            }
        }
    }

    public static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }
}
