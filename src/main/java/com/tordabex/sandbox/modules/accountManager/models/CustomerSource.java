/*
 * Holds one page of a customer's cards: data lists the BankCard entries and has_more tells whether
 * more cards exist beyond this page. The list is an ArrayList, which keeps the whole object
 * Serializable.
 */
package com.tordabex.sandbox.modules.accountManager.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The customer's card list ("source"), one page of it.
 */
public class CustomerSource implements Serializable {
    private String object;
    private String url;
    private boolean has_more;
    private ArrayList<BankCard> data;

    public void setObject(String object) {
        this.object = object;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }

    public void setData(ArrayList<BankCard> data) {
        this.data = data;
    }
}
