// Stand-in for tigase jaxmpp 2.x: a conversation with one JID.
package tigase.jaxmpp.core.client.xmpp.modules.chat;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public class Chat {

    private final JID jid;
    private final MessageModule module;

    Chat(JID jid, MessageModule module) {
        this.jid = jid;
        this.module = module;
    }

    public JID getJid() {
        return jid;
    }

    public void sendMessage(String body) throws JaxmppException {
        module.sendMessage(jid, null, body);
    }
}
