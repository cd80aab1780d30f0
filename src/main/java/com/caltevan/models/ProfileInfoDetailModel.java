/*
 * Holds one dated entry (id, start and end dates and detail text) with a getter and setter each.
 * The dates are strings as given, and nothing orders or checks them.
 */
package com.caltevan.models;

import java.io.Serializable;

/**
 * One experience or education entry of a profile.
 */
public class ProfileInfoDetailModel implements Serializable {
    private int id;
    /**
     * The same type fills both experiencesList and educationsList in UserProfileModel, so nothing
     * in an entry says which list it belongs to.
     */
    private String start_date;
    private String end_date;
    private String detail;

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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
