/*
 * A serializable menu that holds a layout type and its items. The type is stored as an enum but
 * can also be read and written by name.
 */
package com.tordabex.sandbox.modules.menus.main.models;

import com.tordabex.sandbox.modules.menus.main.enums.SandboxMenuType;

import java.io.Serializable;
import java.util.List;

public class SandboxMenu implements Serializable {

    /**
     * These must equal the enum constant names, since MainMenuAdapter compares getTypeName against
     * them.
     */
    public static final String TYPE_LIST = "list";
    public static final String TYPE_ICONS = "icons";

    private SandboxMenuType type;
    private List<SandboxMenuItem> sandboxMenuItems;

    public SandboxMenuType getType() {
        return type;
    }

    public void setType(SandboxMenuType type) {
        this.type = type;
    }

    public String getTypeName() {
        return type == null ? null : type.name();
    }

    public void setTypeName(String name) {
        SandboxMenuType type = null;
        // A null or unmatched name makes valueOf throw, which leaves the type null.
        // SandboxMenuItem falls back to unknown instead.
        try {
            type = SandboxMenuType.valueOf(name);
        } catch (Exception e) {
            type = null;
        }
        this.type = type;
    }

    public List<SandboxMenuItem> getSandboxMenuItems() {
        return sandboxMenuItems;
    }

    public void setSandboxMenuItems(List<SandboxMenuItem> sandboxMenuItems) {
        this.sandboxMenuItems = sandboxMenuItems;
    }

}
