/*
 * Holds a floor's id and floor number, filled through setters; RoomModel keeps one of these as its
 * floor.
 */
package com.caltevan.models;

import java.io.Serializable;

/**
 * A floor of a building.
 */
public class FloorModel implements Serializable {
    private int id;
    private int floor_number;

    public void setId(int id) {
        this.id = id;
    }

    public void setFloor_number(int floor_number) {
        this.floor_number = floor_number;
    }
}
