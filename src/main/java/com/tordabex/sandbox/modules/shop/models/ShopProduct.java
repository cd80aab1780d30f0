/*
 * Serializable model for one product in a shop order, holding its info text and its list of specs;
 * ShopProductParser fills both, and they stay null until set.
 */
package com.tordabex.sandbox.modules.shop.models;

import java.io.Serializable;
import java.util.List;

public class ShopProduct implements Serializable {

    private String info;

    private List<ShopProductSpec> shopProductSpecs;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public List<ShopProductSpec> getShopProductSpecs() {
        return shopProductSpecs;
    }

    public void setShopProductSpecs(List<ShopProductSpec> shopProductSpecs) {
        this.shopProductSpecs = shopProductSpecs;
    }
}
