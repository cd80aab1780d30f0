// Stand-in for tigase jaxmpp 2.x: a full or bare JID (local@domain/resource), plus the app's own
// jidInstanceFromUserId and jidInstanceFromGroupChatRoomId.
package tigase.jaxmpp.core.client;

import com.caltevan.akario.model.InstanceModel;

import java.io.Serializable;

public class JID implements Comparable<JID>, Serializable {

    private final BareJID bareJid;
    private final String resource;

    protected JID(BareJID bareJid, String resource) {
        this.bareJid = bareJid;
        this.resource = resource == null || resource.isEmpty() ? null : resource;
    }

    public static JID jidInstance(String jid) {
        int slash = jid.indexOf('/');
        return new JID(BareJID.bareJIDInstance(jid), slash < 0 ? null : jid.substring(slash + 1));
    }

    public static JID jidInstance(BareJID bareJid) {
        return new JID(bareJid, null);
    }

    public static JID jidInstance(BareJID bareJid, String resource) {
        return new JID(bareJid, resource);
    }

    /** The XMPP address of a user: its XMPP user name (user id) on the instance's domain. */
    public static JID jidInstanceFromUserId(String userId) {
        return new JID(BareJID.bareJIDInstanceFromUserId(userId), null);
    }

    /** A group chat's room: its numeric id as the room name on the MUC service "conference.<domain>". */
    public static JID jidInstanceFromGroupChatRoomId(int roomId) {
        String mucService = "conference." + InstanceModel.getInstance().getInstanceDomain();
        return new JID(BareJID.bareJIDInstance(String.valueOf(roomId), mucService), null);
    }

    public BareJID getBareJid() {
        return bareJid;
    }

    public String getResource() {
        return resource;
    }

    public String getLocalpart() {
        return bareJid.getLocalpart();
    }

    public String getDomain() {
        return bareJid.getDomain();
    }

    @Override
    public String toString() {
        return resource == null ? bareJid.toString() : bareJid + "/" + resource;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JID && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(JID o) {
        return toString().compareTo(o.toString());
    }
}
