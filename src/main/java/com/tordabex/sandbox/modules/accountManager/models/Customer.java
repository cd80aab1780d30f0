/*
 * Holds a customer's values, filled only through setters, with the card list nested as a
 * CustomerSource and the default card held as a plain string rather than as a BankCard. Because
 * Customer is Serializable, its nested CustomerSource, the ArrayList inside it and each BankCard
 * in that list must also be Serializable for a whole customer to serialize, and each of them is.
 */
package com.tordabex.sandbox.modules.accountManager.models;

import java.io.Serializable;

/**
 * A Ping++ customer: the account its bank cards are bound to, and the default card.
 */
public class Customer implements Serializable {
    private String id;
    private String object;
    private long created;
    private boolean livemode;
    private String app;
    private String name;
    private String email;
    private String currency;
    private String description;
    /**
     * A plain String rather than a map, so any structure the metadata has stays unparsed here.
     */
    private String metadata;
    private CustomerSource sources;
    private String default_source;

    public void setId(String id) {
        this.id = id;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setLivemode(boolean livemode) {
        this.livemode = livemode;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setSources(CustomerSource sources) {
        this.sources = sources;
    }

    public void setDefault_source(String default_source) {
        this.default_source = default_source;
    }
}
