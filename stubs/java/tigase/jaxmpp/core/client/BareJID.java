// Stand-in for tigase jaxmpp 2.x: a bare JID (local@domain), plus the app's own
// bareJIDInstanceFromUserId. Serializable, so it can travel in a Bundle or an Intent extra.
package tigase.jaxmpp.core.client;

import com.caltevan.akario.model.InstanceModel;

import java.io.Serializable;

public class BareJID implements Comparable<BareJID>, Serializable {

    private final String localpart;
    private final String domain;

    protected BareJID(String localpart, String domain) {
        // Local part and domain compare case-insensitively in XMPP; keep them lower case.
        this.localpart = localpart == null || localpart.isEmpty() ? null : localpart.toLowerCase();
        this.domain = domain == null ? null : domain.toLowerCase();
    }

    /** Parses "local@domain[/resource]"; a resource is dropped. */
    public static BareJID bareJIDInstance(String jid) {
        String bare = jid;
        int slash = bare.indexOf('/');
        if (slash >= 0) {
            bare = bare.substring(0, slash);
        }
        int at = bare.indexOf('@');
        return at < 0 ? new BareJID(null, bare)
                : new BareJID(bare.substring(0, at), bare.substring(at + 1));
    }

    public static BareJID bareJIDInstance(String localpart, String domain) {
        return new BareJID(localpart, domain);
    }

    /** The XMPP address of a user: its XMPP user name (user id) on the instance's domain. */
    public static BareJID bareJIDInstanceFromUserId(String userId) {
        return new BareJID(userId, InstanceModel.getInstance().getInstanceDomain());
    }

    public String getLocalpart() {
        return localpart;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return localpart == null ? domain : localpart + "@" + domain;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BareJID && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(BareJID o) {
        return toString().compareTo(o.toString());
    }
}
