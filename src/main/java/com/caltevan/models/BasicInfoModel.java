package com.caltevan.models;

import java.io.Serializable;

/**
 * A named catalogue entry held by a user or company: a hobby or an industry.
 * id is the entry's own id, item_id the id of the catalogue item it stands for.
 */
public class BasicInfoModel implements Serializable {
    private int id;
    private int item_id;
    private String name;
    private boolean selected;

    public BasicInfoModel() {
    }

    public BasicInfoModel(int id, int item_id, String name, boolean selected) {
        this.id = id;
        this.item_id = item_id;
        this.name = name;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public int getItem_id() {
        return item_id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
