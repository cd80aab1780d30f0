// Stand-in for tigase jaxmpp 2.x: the plain in-memory XML element, and its serialisation.
package tigase.jaxmpp.core.client.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DefaultElement implements Element {

    private String name;
    private String value;
    private Map<String, String> attributes = new LinkedHashMap<>();
    private List<Element> children = new ArrayList<>();
    private Element parent;

    public DefaultElement(String name) {
        this.name = name;
    }

    public DefaultElement(String name, String value, String xmlns) {
        this.name = name;
        this.value = value;
        if (xmlns != null) {
            attributes.put("xmlns", xmlns);
        }
    }

    /** A view of another element: both share name, attributes, value and children. */
    protected DefaultElement(Element element) throws XMLException {
        if (element instanceof DefaultElement) {
            DefaultElement e = (DefaultElement) element;
            name = e.name;
            value = e.value;
            attributes = e.attributes;
            children = e.children;
            parent = e.parent;
        } else {
            name = element.getName();
            value = element.getValue();
            parent = element.getParent();
            String xmlns = element.getAttribute("xmlns");
            if (xmlns != null) {
                attributes.put("xmlns", xmlns);
            }
            for (Element child : element.getChildren()) {
                addChild(child);
            }
        }
    }

    @Override
    public String getName() throws XMLException {
        return name;
    }

    @Override
    public String getAttribute(String name) throws XMLException {
        return attributes.get(name);
    }

    @Override
    public void setAttribute(String name, String value) throws XMLException {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    @Override
    public String getValue() throws XMLException {
        return value;
    }

    @Override
    public void setValue(String value) throws XMLException {
        this.value = value;
    }

    @Override
    public String getXMLNS() throws XMLException {
        String xmlns = attributes.get("xmlns");
        return xmlns != null || parent == null ? xmlns : parent.getXMLNS();
    }

    @Override
    public Element getParent() throws XMLException {
        return parent;
    }

    @Override
    public void setParent(Element parent) throws XMLException {
        this.parent = parent;
    }

    @Override
    public List<Element> getChildren() throws XMLException {
        return new ArrayList<>(children);
    }

    @Override
    public List<Element> getChildren(String name) throws XMLException {
        List<Element> result = new ArrayList<>();
        for (Element child : children) {
            if (name.equals(child.getName())) {
                result.add(child);
            }
        }
        return result;
    }

    @Override
    public Element getChildrenNS(String name, String xmlns) throws XMLException {
        for (Element child : children) {
            if (name.equals(child.getName()) && Objects.equals(xmlns, child.getXMLNS())) {
                return child;
            }
        }
        return null;
    }

    @Override
    public Element getFirstChild() throws XMLException {
        return children.isEmpty() ? null : children.get(0);
    }

    @Override
    public Element getFirstChild(String name) throws XMLException {
        for (Element child : children) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    @Override
    public Element addChild(Element child) throws XMLException {
        children.add(child);
        child.setParent(this);
        return child;
    }

    @Override
    public void removeChild(Element child) throws XMLException {
        if (children.remove(child)) {
            child.setParent(null);
        }
    }

    @Override
    public String getAsString() throws XMLException {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            sb.append(' ').append(attribute.getKey()).append("=\"");
            escape(sb, attribute.getValue(), true);
            sb.append('"');
        }
        if (value == null && children.isEmpty()) {
            return sb.append("/>").toString();
        }
        sb.append('>');
        if (value != null) {
            escape(sb, value, false);
        }
        for (Element child : children) {
            sb.append(child.getAsString());
        }
        return sb.append("</").append(name).append('>').toString();
    }

    @Override
    public String toString() {
        try {
            return getAsString();
        } catch (XMLException e) {
            return name;
        }
    }

    private static void escape(StringBuilder sb, String text, boolean attribute) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append(attribute ? "&quot;" : "\""); break;
                case '\'': sb.append(attribute ? "&apos;" : "'"); break;
                default:
                    // Control characters other than tab, newline and return are not allowed in XML.
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
                        sb.append(c);
                    }
            }
        }
    }
}
