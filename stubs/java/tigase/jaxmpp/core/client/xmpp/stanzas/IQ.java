// Stand-in for tigase jaxmpp 2.x: an iq stanza.
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

public class IQ extends Stanza {

    public IQ(Element element) throws XMLException {
        super(element);
    }

    public static IQ create() throws XMLException {
        return new IQ(new DefaultElement("iq"));
    }
}
