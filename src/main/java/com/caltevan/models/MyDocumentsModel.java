/*
 * The constructor sets all four fields and there are no setters, so a document is fixed once
 * built; name, date and size can be read back. date and size are strings kept as given, with no
 * parsing.
 */
package com.caltevan.models;

import java.io.Serializable;

/**
 * A printable document of the user.
 */
public class MyDocumentsModel implements Serializable {
    private int id;
    private String name;
    private String date;
    private String size;

    public MyDocumentsModel(int id, String name, String date, String size) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getSize() {
        return size;
    }
}
