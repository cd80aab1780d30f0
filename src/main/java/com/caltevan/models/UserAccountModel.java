/*
 * Holds the account's name, email and phone as plain strings with a getter and setter each;
 * nothing validates their format, and unset fields are null. UserProfileModel keeps its own
 * separate copies of these three values.
 */
package com.caltevan.models;

import java.io.Serializable;

/**
 * The basic account of the current user.
 */
public class UserAccountModel implements Serializable {
    private String name;
    private String email;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
