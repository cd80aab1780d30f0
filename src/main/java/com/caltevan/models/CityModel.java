/*
 * A city entry with an id and a display name; they stay 0 and null until set.
 */
package com.caltevan.models;

import java.io.Serializable;

/**
 * A city of the location list.
 */
public class CityModel implements Serializable {
    private int id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
