// Stand-in for tigase jaxmpp 2.x: one-to-one and other non-room messages. Everything that is
// neither a room message nor an invitation is fired as MessageReceived (chat, normal, headline,
// error, pubsub events, MAM results and their end marker).
package tigase.jaxmpp.core.client.xmpp.modules.chat;

import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.observer.BaseEvent;
import tigase.jaxmpp.core.client.observer.EventType;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class MessageModule {

    public static final EventType MessageReceived = new EventType();

    public abstract static class AbstractMessageEvent extends BaseEvent {

        private final Message message;

        protected AbstractMessageEvent(EventType type, Message message) {
            super(type);
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    public static class MessageEvent extends AbstractMessageEvent {

        public MessageEvent(EventType type, Message message) {
            super(type, message);
        }
    }

    private final JaxmppCore context;

    public MessageModule(JaxmppCore context) {
        this.context = context;
    }

    /** Called by the connection for each received message that is not for a room. */
    public void process(Message message) {
        context.fireEvent(new MessageEvent(MessageReceived, message));
    }
}
