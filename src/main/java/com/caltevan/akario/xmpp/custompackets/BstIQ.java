/*
 * Builds a custom IQ stanza whose payload is a bst element in the jabber:iq:bst namespace wrapping
 * an inner query element, which callers fill in.
 */
package com.caltevan.akario.xmpp.custompackets;

import java.util.List;

import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;

public class BstIQ extends IQ {


    public static final String nameSpace = "jabber:iq:bst";
    protected static final String tag = "bst";

    protected String getNameSpace() {
        return nameSpace;
    }

    /**
     * Defaults to the bst namespace. Because it is protected, a subclass can give the inner query
     * its own namespace.
     */
    protected String getQueryListNameSpace() {
        return getNameSpace();
    }

    public BstIQ() throws XMLException {
        super(new DefaultElement("iq", null, "jabber:client"));
    }

    /**
     * Every existing child is removed first, so a repeated call replaces the payload rather than
     * adding a second one. The returned element is the inner query.
     */
    public Element initQueryElement() throws XMLException {
        List<Element> curChildren = getChildren();
        for (Element element : curChildren) {
            removeChild(element);
        }
        Element bst = new DefaultElement(tag, null, getNameSpace());
        this.addChild(bst);
        Element query = new DefaultElement("query", null, getQueryListNameSpace());
        bst.addChild(query);
        return query;

    }
}
