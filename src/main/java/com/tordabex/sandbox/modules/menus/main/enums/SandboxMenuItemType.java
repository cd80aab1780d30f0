/*
 * Menu item kinds. Unmatched names become unknown in SandboxMenuItem.setTypeName.
 */
package com.tordabex.sandbox.modules.menus.main.enums;

public enum  SandboxMenuItemType {

    unknown,

    app,

    web;

}
