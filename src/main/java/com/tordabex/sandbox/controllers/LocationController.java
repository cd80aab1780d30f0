/*
 * Builds one location string from four parts by appending each non-empty part to a shared
 * StringBuffer, separated by ", ".
 */
package com.tordabex.sandbox.controllers;

import android.text.TextUtils;

/**
 * Location controller
 */

public class LocationController {

    /**
     * generate a string to represent a location
     */
    public static final String generateLocation(String location1, String location2, String location3, String location4) {
        StringBuffer buffer = new StringBuffer();



        // Empty or null parts are skipped without leaving a gap. ("Paris", "", null, "France")
        // yields "Paris, France", and four empty parts yield "".
        appendStringWithHeadingComma(buffer, location1);
        appendStringWithHeadingComma(buffer, location2);
        appendStringWithHeadingComma(buffer, location3);
        appendStringWithHeadingComma(buffer, location4);

        return buffer.toString();
    }

    /**
     * Append a property to build a location string
     */
    public static final void appendStringWithHeadingComma(StringBuffer buffer, String originalStr) {
        // A null buffer is ignored. The separator goes before a part only when the buffer already
        // holds text.
        if (buffer != null && !TextUtils.isEmpty(originalStr)) {
            if (buffer.length()>0) {
                buffer.append(", ");
            }
            buffer.append(originalStr);
        }
    }
}
