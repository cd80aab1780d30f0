// Stand-in for tigase jaxmpp 2.x: per-connection properties (credentials, resource, software
// version, timeouts) and the roster store.
package tigase.jaxmpp.core.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterStore;

public class SessionObject {

    public static final String PASSWORD = "password";
    public static final String RESOURCE = "resource";
    public static final String USER_BARE_JID = "userBareJid";

    private final Map<String, Object> properties = new ConcurrentHashMap<>();
    private final RosterStore roster;

    public SessionObject(RosterStore roster) {
        this.roster = roster;
    }

    /** A null value removes the property. */
    public void setProperty(String key, Object value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getProperty(String key) {
        return (T) properties.get(key);
    }

    public RosterStore getRoster() {
        return roster;
    }
}
