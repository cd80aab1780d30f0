// Stand-in for tigase jaxmpp 2.x: the common part of message, presence and iq stanzas.
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

public class Stanza extends DefaultElement {

    /** Wraps an element: the stanza and the element share their content. */
    public Stanza(Element element) throws XMLException {
        super(element);
    }

    /** The stanza type for a received element (Message, Presence or IQ), null for other elements. */
    public static Stanza create(Element element) throws XMLException {
        String name = element.getName();
        if ("message".equals(name)) {
            return new Message(element);
        } else if ("presence".equals(name)) {
            return new Presence(element);
        } else if ("iq".equals(name)) {
            return new IQ(element);
        }
        return null;
    }

    public JID getFrom() throws XMLException {
        return getJID("from");
    }

    public void setFrom(JID jid) throws XMLException {
        setAttribute("from", jid == null ? null : jid.toString());
    }

    public JID getTo() throws XMLException {
        return getJID("to");
    }

    public void setTo(JID jid) throws XMLException {
        setAttribute("to", jid == null ? null : jid.toString());
    }

    public String getId() throws XMLException {
        return getAttribute("id");
    }

    public void setId(String id) throws XMLException {
        setAttribute("id", id);
    }

    /** Null when the attribute is absent or not a known type. */
    public StanzaType getType() throws XMLException {
        String type = getAttribute("type");
        try {
            return type == null ? null : StanzaType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setType(StanzaType type) throws XMLException {
        setAttribute("type", type == null ? null : type.name());
    }

    /** The defined condition of an error stanza, null when there is none. */
    public XMPPException.ErrorCondition getErrorCondition() throws XMLException {
        Element error = getFirstChild("error");
        if (error != null) {
            for (Element condition : error.getChildren()) {
                XMPPException.ErrorCondition c =
                        XMPPException.ErrorCondition.getByElementName(condition.getName());
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Text of the first child with that name, null when absent. */
    protected String getChildValue(String name) throws XMLException {
        Element child = getFirstChild(name);
        return child == null ? null : child.getValue();
    }

    private JID getJID(String attribute) throws XMLException {
        String jid = getAttribute(attribute);
        return jid == null ? null : JID.jidInstance(jid);
    }
}
