package com.tordabex.sandbox.modules.shop.models;

import java.io.Serializable;
import java.util.List;

/**
 * A shop order: the products bought, each with its chosen specs.
 */
public class ShopOrder implements Serializable {

    private List<ShopProduct> shopProducts;

    public List<ShopProduct> getShopProducts() {
        return shopProducts;
    }

    public void setShopProducts(List<ShopProduct> shopProducts) {
        this.shopProducts = shopProducts;
    }
}
