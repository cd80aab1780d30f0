/*
 * Holds a product's id, description, prices, period and room. Most fields can only be set;
 * unit_price and room can also be read back.
 */
package com.caltevan.models;

import java.io.Serializable;

/**
 * A bookable product: a room with prices and a period.
 */
public class ProductModel implements Serializable {
    private int id;
    private String description;
    /**
     * base_price is a double but unit_price is a String; no method converts between the two or
     * keeps them consistent.
     */
    private double base_price;
    private String unit_price;
    private String start_date;
    private String end_date;
    /**
     * getRoom returns the stored RoomModel itself, or null until setRoom is called; UsedRoomModel
     * reaches its room through this field.
     */
    private RoomModel room;

    public void setId(int id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBase_price(double base_price) {
        this.base_price = base_price;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public RoomModel getRoom() {
        return room;
    }

    public void setRoom(RoomModel room) {
        this.room = room;
    }
}
