package com.tordabex.sandbox.ui.views;

/**
 * One action of the chat input grid: its name, which also identifies it, and its icon.
 */
public class ChatActionModel {

    private final int actionName;
    private final int actionIcon;

    public ChatActionModel(int actionName, int actionIcon) {
        this.actionName = actionName;
        this.actionIcon = actionIcon;
    }

    // the name's string resource
    public int getActionName() {
        return actionName;
    }

    // the icon's drawable resource
    public int getActionIcon() {
        return actionIcon;
    }
}
