/*
 * Fixed at construction: the constructor sets all five fields and there are no setters, so a
 * record cannot change afterwards. id has no getter.
 */
package com.caltevan.models;

import java.io.Serializable;

/**
 * A past print job: status, description (paper, colour, pages), date and price.
 */
public class PrintHistoryModel implements Serializable {
    private int id;
    /**
     * status is a bare int code and price a string as given; nothing here maps the code to a
     * meaning or parses the price.
     */
    private int status;
    private String description;
    private String date;
    private String price;

    public PrintHistoryModel(int id, int status, String description, String date, String price) {
        this.id = id;
        this.status = status;
        this.description = description;
        this.date = date;
        this.price = price;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getPrice() {
        return price;
    }
}
