package com.caltevan.utils.xml;

import java.util.List;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

public class ElementUtils {

    /**
     * The text of field var in the element's XEP-0004 form
     * (x xmlns="jabber:x:data" / field var=... / value); null when absent.
     */
    public static String getFieldValue(Element element, String var) throws XMLException {
        Element form = element == null ? null : element.getChildrenNS("x", "jabber:x:data");
        List<Element> fields = form == null ? null : form.getChildren("field");
        if (fields != null) {
            for (Element field : fields) {
                if (var.equals(field.getAttribute("var"))) {
                    Element value = field.getFirstChild("value");
                    return value == null ? null : value.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Sets the attribute; a null element or value leaves things as they are.
     */
    public static void addAttribute(Element element, String name, String value) throws XMLException {
        if (element != null && value != null) {
            element.setAttribute(name, value);
        }
    }
}
