// Stand-in for tigase jaxmpp 2.x: a message stanza, plus the app's own getEvent() (the server
// push JSON carried in <event xmlns="urn:sandbox:event">).
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

public class Message extends Stanza {

    public Message(Element element) throws XMLException {
        super(element);
    }

    public static Message create() throws XMLException {
        return new Message(new DefaultElement("message"));
    }

    public String getBody() throws XMLException {
        return getChildValue("body");
    }

    public String getSubject() throws XMLException {
        return getChildValue("subject");
    }

    /** Text of the child <event xmlns="urn:sandbox:event">, null when absent. */
    public String getEvent() throws XMLException {
        Element event = getChildrenNS("event", "urn:sandbox:event");
        return event == null ? null : event.getValue();
    }
}
