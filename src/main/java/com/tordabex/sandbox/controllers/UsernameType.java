/*
 * Classifies a username as phone, email or other using the Android Patterns regexes. Phone is
 * tested first, so a string matching both counts as Phone.
 */
package com.tordabex.sandbox.controllers;

import android.util.Patterns;

/**
 * Username type
 *
 */
public enum UsernameType {
    Email, Phone, Others;

    public static UsernameType getType(String username) {

        if (Patterns.PHONE.matcher(username).matches()) {
            return Phone;
        }

        if (Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
            return Email;
        }

        return Others;

    }
}
