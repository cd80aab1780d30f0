/*
 * A plain building bean. Name, address, avatar and description are text stored as given, the map
 * position is two doubles, and each field keeps its default until its setter is called.
 */
package com.caltevan.models;

import java.io.Serializable;

/**
 * A building of the community, with its map position.
 */
public class BuildingModel implements Serializable {
    private int id;
    private String name;
    private String address;
    /**
     * lat and lng stay 0 until set, so an unset building reads as the position 0,0.
     */
    private double lat;
    private double lng;
    private String avatar;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDesctiption(String description) {
        this.description = description;
    }
}
