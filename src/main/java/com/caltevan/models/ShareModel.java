package com.caltevan.models;

import java.io.Serializable;

/**
 * A share target of the web view's share grid: id, icon and title resources.
 */
public class ShareModel implements Serializable {
    private int id;
    private int iconRes;
    private int titleRes;

    public ShareModel(int id, int iconRes, int titleRes) {
        this.id = id;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
