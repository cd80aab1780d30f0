/*
 * Extends the alert viewer contract with a setter for the list of shop products to show.
 */
package com.tordabex.sandbox.modules.alerts;

import com.tordabex.sandbox.modules.shop.models.ShopProduct;

import java.util.List;

public interface SandboxShopAlertViewer extends SandboxAlertViewer {

    void setProductList(List<ShopProduct> products);

}
