// Stand-in for tigase jaxmpp 2.x: an XML element of a stanza. A namespace is the "xmlns"
// attribute, inherited from the parent when the element has none.
package tigase.jaxmpp.core.client.xml;

import java.util.List;

public interface Element {

    String getName() throws XMLException;

    String getAttribute(String name) throws XMLException;

    /** A null value removes the attribute. */
    void setAttribute(String name, String value) throws XMLException;

    String getValue() throws XMLException;

    void setValue(String value) throws XMLException;

    String getXMLNS() throws XMLException;

    Element getParent() throws XMLException;

    void setParent(Element parent) throws XMLException;

    /** A copy of the child list. */
    List<Element> getChildren() throws XMLException;

    List<Element> getChildren(String name) throws XMLException;

    /** The first child with that name and namespace, or null. */
    Element getChildrenNS(String name, String xmlns) throws XMLException;

    Element getFirstChild() throws XMLException;

    Element getFirstChild(String name) throws XMLException;

    Element addChild(Element child) throws XMLException;

    void removeChild(Element child) throws XMLException;

    /** The element as XML text, escaped. */
    String getAsString() throws XMLException;
}
