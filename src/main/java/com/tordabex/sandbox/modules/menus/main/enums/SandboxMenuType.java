/*
 * Menu layouts, whose names must match SandboxMenu's TYPE_LIST and TYPE_ICONS strings.
 */
package com.tordabex.sandbox.modules.menus.main.enums;

public enum SandboxMenuType {

    list, icons;

}
