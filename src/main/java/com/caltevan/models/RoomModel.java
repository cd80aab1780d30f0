/*
 * Holds a room's identity, location (city, building, floor, number), size, capacity, attachments,
 * availability window and type. Most fields only have setters. The two derived getters read names
 * through the nested city and building and return null rather than throwing when either is
 * missing.
 */
package com.caltevan.models;

import java.io.Serializable;
import java.util.List;

/**
 * A room of a building; start_time and end_time bound its availability.
 */
public class RoomModel implements Serializable {
    private int id;
    private String name;
    private String description;
    /**
     * city has no getter of its own; it is read only through getCityName.
     */
    private CityModel city;
    private BuildingModel building;
    private FloorModel floor;
    private String number;
    /**
     * area and allowed_people default to 0 until set, so 0 also stands for a value that was never
     * filled.
     */
    private int area;
    private int allowed_people;
    private List<AttachmentModel> attachments;
    /**
     * start_time and end_time are strings stored as given; nothing checks their format or that
     * start comes before end.
     */
    private String start_time;
    private String end_time;
    private String type;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCity(CityModel city) {
        this.city = city;
    }

    public BuildingModel getBuilding() {
        return building;
    }

    public void setBuilding(BuildingModel building) {
        this.building = building;
    }

    public void setFloor(FloorModel floor) {
        this.floor = floor;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public int getAllowed_people() {
        return allowed_people;
    }

    public void setAllowed_people(int allowed_people) {
        this.allowed_people = allowed_people;
    }

    public void setAttachments(List<AttachmentModel> attachments) {
        this.attachments = attachments;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * With no city set it returns null; otherwise it returns city.getName() as is, which may
     * itself be null.
     */
    public String getCityName() {
        return city == null ? null : city.getName();
    }

    /**
     * Uses the same null guard as getCityName, but through building, which getBuilding also
     * exposes directly.
     */
    public String getBuildingName() {
        return building == null ? null : building.getName();
    }
}
