package com.caltevan.models;

import java.io.Serializable;

/**
 * A phone number and/or email read from the device contacts.
 */
public class PhoneBookModel implements Serializable {
    private String number;
    private String email;

    public PhoneBookModel(String number, String email) {
        this.number = number;
        this.email = email;
    }

    public String getNumber() {
        return number;
    }

    public String getEmail() {
        return email;
    }
}
