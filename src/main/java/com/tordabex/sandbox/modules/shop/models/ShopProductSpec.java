/*
 * Serializable model for one product spec, holding its info text and its list of spec items;
 * ShopProductSpecParser sets them, and parsing gives an empty list rather than null when no items
 * are present.
 */
package com.tordabex.sandbox.modules.shop.models;

import java.io.Serializable;
import java.util.List;

public class ShopProductSpec implements Serializable {

    private String info;

    private List<ShopProductSpecItem> shopProductSpecItems;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public List<ShopProductSpecItem> getShopProductSpecItems() {
        return shopProductSpecItems;
    }

    public void setShopProductSpecItems(List<ShopProductSpecItem> shopProductSpecItems) {
        this.shopProductSpecItems = shopProductSpecItems;
    }
}
