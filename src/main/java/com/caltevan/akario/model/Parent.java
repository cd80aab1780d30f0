package com.caltevan.akario.model;

import java.io.Serializable;

/**
 * A directory node (a company or group) under which contacts and groups are searched and listed.
 */
public class Parent implements Serializable {

    private static final long serialVersionUID = 4404410316395183340L;

    private final String id;
    private final String name;

    public Parent(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
