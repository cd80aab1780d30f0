package com.caltevan.akario.model;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

/**
 * A contact of the current user, or the current user; stored as JSON through ItemService.
 */
public class RosterModel extends JIDObject {

    private static final long serialVersionUID = 2271650211934731352L;

    private boolean ldapUser;
    // Last presence seen from the contact; session state, never stored
    private transient Presence presence;

    public RosterModel() {
        super();
    }

    public RosterModel(JID jid) {
        super(jid, (String) null);
    }

    public RosterModel(JID jid, String name) {
        super(jid, name);
    }

    public boolean isLDAPUser() {
        return ldapUser;
    }

    public void setLDAPUser(boolean ldapUser) {
        this.ldapUser = ldapUser;
    }

    public Presence getPresence() {
        return presence;
    }

    public void addPresence(Presence presence) {
        this.presence = presence;
    }
}
