/*
 * Carries one bank card's values, set one by one through its setters; the class declares no
 * getters. Implementing Serializable lets a card travel inside a serialized CustomerSource and
 * Customer, which hold it.
 */
package com.tordabex.sandbox.modules.accountManager.models;

import java.io.Serializable;

/**
 * A Ping++ bank card of the customer (the card manager itself works on the customer's JSON).
 */
public class BankCard implements Serializable {
    private String id;
    private String object;
    private long created;
    /**
     * Kept as a String, so the leading zeros of the last four digits are kept.
     */
    private String last4;
    private String funding;
    private String brand;
    private String bank;
    private String customer;

    public void setId(String id) {
        this.id = id;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public void setFunding(String funding) {
        this.funding = funding;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }
}
