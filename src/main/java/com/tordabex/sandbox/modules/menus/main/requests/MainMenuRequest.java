/*
 * Requests the main menu by delegating to the inherited getMenu. It passes the TAG_GET_MAIN_MENU
 * tag, a null argument, the caller's version, and the fixed strings client, android and main.
 */
package com.tordabex.sandbox.modules.menus.main.requests;

import android.content.Context;

import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.modules.menus.requests.MenusBaseRequests;

public class MainMenuRequest extends MenusBaseRequests {
    public static final String TAG_GET_MAIN_MENU = "TAG_GET_MAIN_MENU";

    public static void getMainMenu(Context context, NetworkResponseInterface networkResponseInterface,
                                   String version) {
        getMenu(context, networkResponseInterface, TAG_GET_MAIN_MENU, null,
                "client", "android", version, "main");
    }
}
