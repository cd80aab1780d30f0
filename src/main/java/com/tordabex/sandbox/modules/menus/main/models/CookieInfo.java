package com.tordabex.sandbox.modules.menus.main.models;

import java.io.Serializable;

/**
 * A cookie a menu's web page gets (set as key="value" on the page URL by FragmentWebView).
 */
public class CookieInfo implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
