// Stand-in for tigase jaxmpp 2.x: one-to-one and other non-room messages. Everything that is
// neither a room message nor an invitation is fired as MessageReceived (chat, normal, headline,
// error, pubsub events, MAM results and their end marker).
package tigase.jaxmpp.core.client.xmpp.modules.chat;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.observer.EventType;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class MessageModule {

    public static final EventType MessageReceived = new EventType();

    public abstract static class AbstractMessageEvent extends BaseEvent {

        private final Message message;

        protected AbstractMessageEvent(EventType type, SessionObject sessionObject, Message message) {
            super(type, sessionObject);
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    public static class MessageEvent extends AbstractMessageEvent {

        public MessageEvent(EventType type, SessionObject sessionObject, Message message) {
            super(type, sessionObject, message);
        }
    }

    private final JaxmppCore context;

    public MessageModule(JaxmppCore context) {
        this.context = context;
    }

    public Chat createChat(JID jid) {
        return new Chat(jid, this);
    }

    /** Sends a chat message; a null subject is left out. */
    public void sendMessage(JID toJID, String subject, String body) throws JaxmppException {
        Message message = Message.create();
        message.setTo(toJID);
        message.setType(StanzaType.chat);
        message.setId(context.nextId());
        message.setSubject(subject);
        message.setBody(body);
        context.send(message);
    }

    /** Called by the connection for each received message that is not for a room. */
    public void process(Message message) {
        context.fireEvent(new MessageEvent(MessageReceived, context.getSessionObject(), message));
    }
}
