/*
 * A serializable menu entry with a key, a kind, a display name, an icon URL, a status, a badge
 * count and optional web info. The key and the kind can be set either as enums or as names. The
 * name-based setters turn null or unmatched strings into unknown rather than failing.
 */
package com.tordabex.sandbox.modules.menus.main.models;

import com.tordabex.sandbox.modules.menus.main.enums.SandboxMenuItemKey;
import com.tordabex.sandbox.modules.menus.main.enums.SandboxMenuItemType;

import java.io.Serializable;

/**
 * sandbox menu item
 */
public class SandboxMenuItem implements Serializable {

    private SandboxMenuItemKey key;
    private SandboxMenuItemType type;
    private String name;        // 菜单名称
    private String icon_url;
    private String status;
    /**
     * MainMenuIconsAdapter reads this count. A value above 0 shows the number, -1 shows an empty
     * badge, and any other value hides the badge.
     */
    private int notificationCount;
    private WebInfo webInfo;

    public SandboxMenuItem() {

    }

    public SandboxMenuItem(String key, String type, String name, String icon_url, String status, int notificationCount) {
        setKeyName(key);
        setTypeName(type);
        this.name = name;
        this.icon_url = icon_url;
        this.status = status;
        this.notificationCount = notificationCount;
    }

    /**
     * Unlike the string constructor, this one stores the given enums unchanged, so a null stays
     * null.
     */
    public SandboxMenuItem(SandboxMenuItemKey key, SandboxMenuItemType type, String name, String icon_url, String status, int notificationCount) {
        setKey(key);
        this.type = type;
        this.name = name;
        this.icon_url = icon_url;
        this.status = status;
        this.notificationCount = notificationCount;
    }

    public SandboxMenuItemKey getKey() {
        return key;
    }

    public void setKey(SandboxMenuItemKey key) {
        this.key = key;
    }

    public String getKeyName() {
        return key == null ? null : key.name();
    }

    public void setKeyName(String keyName) {
        try {
            // valueOf throws for null or unmatched names, and both cases fall back to unknown. For
            // example, "Order" becomes unknown because the match is case-sensitive.
            this.key = SandboxMenuItemKey.valueOf(keyName);
        } catch (Exception e) {
            this.key = SandboxMenuItemKey.unknown;
        }
    }

    public String getTypeName() {
        // A null type reports the name of the key enum's unknown constant. Its text is the same as
        // SandboxMenuItemType.unknown.
        return type == null ? SandboxMenuItemKey.unknown.name() : type.name();
    }

    public void setTypeName(String typeName) {
        try {
            this.type = SandboxMenuItemType.valueOf(typeName);
        } catch (Exception e) {
            this.type = SandboxMenuItemType.unknown;
        }

    }

    public SandboxMenuItemType getType() {
        return type;
    }

    public void setType(SandboxMenuItemType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public WebInfo getWebInfo() {
        return webInfo;
    }

    public void setWebInfo(WebInfo webInfo) {
        this.webInfo = webInfo;
    }
}
