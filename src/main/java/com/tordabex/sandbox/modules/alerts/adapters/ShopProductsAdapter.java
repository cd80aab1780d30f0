/*
 * Feeds a list of ShopProduct into a RecyclerView. Every position uses one row layout, and each
 * row is bound by setting the product as the holder's model and asking the holder to refresh.
 * setItems swaps the whole list and redraws.
 */
package com.tordabex.sandbox.modules.alerts.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.alerts.viewHolders.ShopProductInfoViewHolder;
import com.tordabex.sandbox.modules.shop.models.ShopProduct;
import com.tordabex.sandbox.ui.viewHolders.BaseViewHolder;
import com.tordabex.sandbox.utils.CollectionUtils;

import java.io.Serializable;
import java.util.List;

public class ShopProductsAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes made to the caller's list show up on the next
     * bind.
     */
    private List<ShopProduct> items;

    public ShopProductsAdapter(Activity activity, List<ShopProduct> items) {
        this.activity = activity;
        this.items = items;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row gets the same layout and ShopProductInfoViewHolder,
        // with the activity passed through to it.
        return new ShopProductInfoViewHolder(inflater.inflate(R.layout.item_shop_order_product, parent, false), activity);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The model is set before updateView, because the holder draws from whatever model it
        // holds at that moment.
        holder.setModel(getItem(position));
        holder.updateView();
    }

    /**
     * Returns null when CollectionUtils.validPosition rejects the position, so a holder may
     * receive a null model instead of an exception being thrown.
     */
    protected Serializable getItem(int position) {
        return CollectionUtils.validPosition(items, position) ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(items);
    }

    /**
     * Ids simply equal positions, so they do not follow a product when setItems reorders or
     * replaces the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * notifyDataSetChanged rebinds every visible row without diffing against the old list.
     */
    public void setItems(List<ShopProduct> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

}
