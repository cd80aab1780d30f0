package com.caltevan.models;

import com.caltevan.akario.model.contentdata.BuddyRequestType;

/**
 * A buddy request, or a matched contact (no request yet, so none).
 * ask_user_id is the REST user id of the user who asked.
 */
public class MemberRequestModel extends MemberModel {
    private BuddyRequestType requestType = BuddyRequestType.none;
    private int ask_user_id;
    private String message;
    private String creation_date;

    public BuddyRequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(BuddyRequestType requestType) {
        this.requestType = requestType;
    }

    public int getAsk_user_id() {
        return ask_user_id;
    }

    public void setAsk_user_id(int ask_user_id) {
        this.ask_user_id = ask_user_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }
}
