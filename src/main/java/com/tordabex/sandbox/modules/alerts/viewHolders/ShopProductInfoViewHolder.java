/*
 * Shows a shop product as one line of text: the name from the product's JSON info, then the names
 * of its spec items, then a quantity suffix when any item amount is above one. updateView reads
 * the bound model and passes it to updateProductInfo. That method hides the text view when there
 * is no product or when the product info does not parse as JSON.
 */
package com.tordabex.sandbox.modules.alerts.viewHolders;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.shop.models.ShopProduct;
import com.tordabex.sandbox.modules.shop.models.ShopProductSpec;
import com.tordabex.sandbox.modules.shop.models.ShopProductSpecItem;
import com.tordabex.sandbox.ui.viewHolders.BaseViewHolder;
import com.tordabex.sandbox.utils.CollectionUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopProductInfoViewHolder extends BaseViewHolder {

    protected TextView  tv_product_info;

    public ShopProductInfoViewHolder(View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        tv_product_info         = (TextView) view.findViewById(R.id.tv_product_info);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
    }

    @Override
    public ShopProduct getModel() {
        return (ShopProduct) super.getModel();
    }

    @Override
    public void updateView() {
        super.updateView();
        ShopProduct shopProduct = getModel();
        updateProductInfo(shopProduct);
    }

    public void updateProductInfo(ShopProduct shopProduct) {
        // A missing model hides the line instead of leaving earlier text in place.
        if (shopProduct == null) {
            ViewController.setVisible(false, tv_product_info);
        } else {
            String      itemInfo    = shopProduct.getInfo();
            JSONObject  itemJson    = null;

            try {
                itemJson = NBSJSONObjectInstrumentation.init(itemInfo);
                ViewController.setVisible(true, tv_product_info);
            } catch (JSONException ignore) {
                ViewController.setVisible(false, tv_product_info);
                return;
            }

            String itemName = JsonUtils.getString(itemJson, "name");
            StringBuilder stringBuilder = new StringBuilder(itemName);

            List<ShopProductSpec> shopProductSpecList = shopProduct.getShopProductSpecs();

            // With no specs, only the product name is shown and no quantity suffix can appear.
            if (CollectionUtils.isEmpty(shopProductSpecList)) {
                tv_product_info.setText(stringBuilder);
            } else {
                // quantity is the largest amount over every spec item, starting from 1. For
                // example, amounts 2 and 3 give 3, so the text ends in " x3". If all amounts are 1
                // or less, no suffix is added.
                Integer quantity = 1;
                for (int i = 0; i < shopProductSpecList.size(); i++) {
                    ShopProductSpec shopProductSpec = shopProductSpecList.get(i);
                    List<ShopProductSpecItem> shopProductSpecItemList = shopProductSpec.getShopProductSpecItems();

                    if (!CollectionUtils.isEmpty(shopProductSpecItemList)) {
                        for (int j = 0; j < shopProductSpecItemList.size(); j++) {
                            ShopProductSpecItem shopProductSpecItem = shopProductSpecItemList.get(j);
                            // The amount is read before the item's own JSON is parsed. An item
                            // whose info fails to parse therefore still counts toward the quantity
                            // but adds no name.
                            int amount = shopProductSpecItem.getAmount();
                            if (amount > quantity) {
                                quantity = amount;
                            }

                            try {
                                JSONObject specItemJson = NBSJSONObjectInstrumentation.init(shopProductSpecItem.getInfo());
                                // Each item name comes from the nested "item" object of the spec
                                // item's info and is appended after a space. An empty name is
                                // skipped.
                                String specItemJsonInfo = JsonUtils.getString(JsonUtils.getJsonObject(specItemJson, "item"), "name");

                                if (!TextUtils.isEmpty(specItemJsonInfo)) {
                                    stringBuilder.append(" ").append(specItemJsonInfo);
                                }
                            } catch (JSONException ignore) {}
                        }
                    }
                }

                if (quantity > 1) {
                    stringBuilder.append(" x").append(quantity);
                }

                tv_product_info.setText(stringBuilder);
            }
        }
    }
}
