package com.tordabex.sandbox.modules.menus.main.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The page a web menu item opens, with the cookies it needs.
 */
public class WebInfo implements Serializable {
    private String url;
    private ArrayList<CookieInfo> cookies;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<CookieInfo> getCookies() {
        return cookies;
    }

    public void setCookies(ArrayList<CookieInfo> cookies) {
        this.cookies = cookies;
    }
}
