/*
 * Holds one booking: its id, period, user id and the booked ProductModel, with the dates as
 * strings given. The room is reached in two steps, getProduct().getRoom(), and either step can
 * return null.
 */
package com.caltevan.models;

import java.io.Serializable;

/**
 * A room the user currently uses, through the product it booked.
 */
public class UsedRoomModel implements Serializable {
    private int id;
    private String start_date;
    private String end_date;
    /**
     * user_id can be set here but not read back.
     */
    private int user_id;
    private ProductModel product;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }
}
