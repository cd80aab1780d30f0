/*
 * Navigation callbacks that the menu adapters and view holders receive and call, for example to
 * open a chosen menu item.
 */
package com.tordabex.sandbox.modules.menus.main;

import com.tordabex.sandbox.modules.menus.main.models.SandboxMenuItem;

public interface MainMenu {

    public void openLogin();

    public void openSandboxMenuItem(SandboxMenuItem sandboxMenuItem);

    public void openUserProfile();

    public void openUserQRCode();

}
