// Stand-in for tigase jaxmpp 2.x: the roster kept in memory. Changes go to the server as roster
// sets; the store itself follows the server's answers and pushes (see RosterModule).
package tigase.jaxmpp.core.client.xmpp.modules.roster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class RosterStore {

    private final JaxmppCore context;
    final Map<BareJID, RosterItem> items = new ConcurrentHashMap<>();

    public RosterStore(JaxmppCore context) {
        this.context = context;
    }

    /** Adds or renames a contact on the server; groups may be null. */
    public void add(BareJID jid, String name, Collection<String> groups) throws JaxmppException {
        add(jid, name, groups, null);
    }

    public void add(BareJID jid, String name, Collection<String> groups, AsyncCallback callback)
            throws JaxmppException {
        Element item = new DefaultElement("item");
        item.setAttribute("jid", jid.toString());
        item.setAttribute("name", name);
        if (groups != null) {
            for (String group : groups) {
                item.addChild(new DefaultElement("group", group, null));
            }
        }
        sendSet(item, callback);
    }

    /** Removes a contact on the server (which also cancels the subscriptions). */
    public void remove(BareJID jid) throws JaxmppException {
        Element item = new DefaultElement("item");
        item.setAttribute("jid", jid.toString());
        item.setAttribute("subscription", "remove");
        sendSet(item, null);
    }

    public List<RosterItem> getAll() {
        return new ArrayList<>(items.values());
    }

    private void sendSet(Element item, AsyncCallback callback) throws JaxmppException {
        IQ iq = IQ.create();
        iq.setType(StanzaType.set);
        iq.addChild(new DefaultElement("query", null, RosterModule.XMLNS)).addChild(item);
        context.send(iq, callback);
    }
}
