package com.tordabex.sandbox.modules.shop.models;

import java.io.Serializable;

/**
 * One chosen item of a product spec: how many, and its description as JSON text
 * ({"item": {"name": ...}}).
 */
public class ShopProductSpecItem implements Serializable {

    private int amount;

    private String info;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
