/*
 * Plain serializable holder for one room type, filled field by field through setters by
 * RoomTypeParser; nothing is checked or defaulted here, so an unset name or description stays null
 * and an unset id stays 0.
 */
package com.tordabex.sandbox.modules.rooms.models;

import java.io.Serializable;

/**
 * A kind of room (meeting, office, desk, ...): rooms name it by its type key.
 */
public class RoomTypeModel implements Serializable {
    private int id;
    private String type;
    private String name;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
