/*
 * Keys for menu entries. SandboxMenuItem.setKeyName maps unmatched names to unknown.
 */
package com.tordabex.sandbox.modules.menus.main.enums;

public enum SandboxMenuItemKey {

    unknown,

    community,

    order,

    feed,

    message,

    contact,

    member,

    company,

    my_company,

    event,

    scan,

    location,

    food,

    print,

    profile,

    qr;

}
