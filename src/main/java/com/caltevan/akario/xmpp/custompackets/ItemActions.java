package com.caltevan.akario.xmpp.custompackets;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The actions the server allows the current user on an item, by name.
 */
public class ItemActions implements Serializable {

    private static final long serialVersionUID = -3650962811532094614L;

    private final Set<String> actions;

    public ItemActions(String... actions) {
        this.actions = new HashSet<>(Arrays.asList(actions));
    }

    public boolean allows(String action) {
        return actions.contains(action);
    }
}
