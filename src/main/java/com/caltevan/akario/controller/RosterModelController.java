package com.caltevan.akario.controller;

import com.caltevan.R;

/**
 * Display helpers for contacts.
 */
public class RosterModelController {

    // Avatar shown for a contact without a picture, and the notification icon
    public static int getDefaultUserIconResId() {
        return R.drawable.ic_default_avatar;
    }
}
