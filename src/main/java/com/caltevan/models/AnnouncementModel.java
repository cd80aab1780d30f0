/*
 * A plain announcement bean. Every field keeps its default of 0 or null until its setter is
 * called, and the getters return exactly what was set.
 */
package com.caltevan.models;

import java.io.Serializable;

/**
 * An announcement row; travels to the detail screen under "fragment_object".
 */
public class AnnouncementModel implements Serializable {
    private int id;
    private String title;
    private String description;
    /**
     * Kept as the text it was given; it is not parsed into a date type, so callers must handle its
     * format themselves.
     */
    private String creation_date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }
}
