package com.tordabex.sandbox.models;

import java.io.Serializable;

/**
 * A country's phone code, e.g. name "China", code "86"; handed back by the phone code selector.
 */
public class PhoneCode implements Serializable {
    private int id;
    private String name;
    private String code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
