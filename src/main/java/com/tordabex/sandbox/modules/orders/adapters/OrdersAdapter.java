/*
 * Shows orders in a RecyclerView. It inflates one order row per holder and, on bind, gives the
 * holder the order at that position and asks it to redraw. The list is kept by reference, so its
 * owner edits it and then notifies the adapter.
 */
package com.tordabex.sandbox.modules.orders.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.caltevan.models.OrderModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.orders.viewHolders.OrderViewHolder;
import com.tordabex.sandbox.utils.CollectionUtils;

import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<OrderViewHolder> {
    private static final int ORDER_VIEW = 1;

    private LayoutInflater inflater;
    private final List<OrderModel> items;
    private Activity activity;

    public OrdersAdapter(Activity activity, List<OrderModel> items) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.items = items;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(inflater.inflate(R.layout.item_order, parent, false), activity);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one constant view type is enough.
        return ORDER_VIEW;
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        OrderModel model = getItem(position);
        holder.setModel(model);
        holder.updateView();
    }

    protected OrderModel getItem(int position) {
        // A position that the list check rejects gives null instead of an index error.
        return !CollectionUtils.validPosition(items, position) ? null : items.get(position);
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(items);
    }

    @Override
    public long getItemId(int position) {
        OrderModel item = getItem(position);
        // -1 stands for a missing row; with stable ids on, the order's own id keeps rows matched
        // across data changes.
        return item == null ? -1 : item.getId();
    }
}
