/*
 * Binds one order to a list row and opens the order's web page on a tap. updateView reads the
 * OrderModel held by the holder and fills six text views, choosing an hourly or a daily time
 * format from the room type and showing the discount price when there is one. getStatusText maps
 * the status enum to a localised label. The row's root view is the click target.
 */
package com.tordabex.sandbox.modules.orders.viewHolders;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.models.OrderModel;
import com.caltevan.models.ProductModel;
import com.caltevan.utils.StringUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.network.serverRequests.OrdersRequests;
import com.tordabex.sandbox.ui.viewHolders.BaseViewHolder;
import com.tordabex.sandbox.utils.DateUtils;

/**
 * An order row: number, status, room, place, time and price. A tap opens the order's page, where
 * an unpaid order is paid.
 */
public class OrderViewHolder extends BaseViewHolder implements View.OnClickListener {
    private TextView tv_order_number;
    private TextView tv_status;
    private TextView tv_room;
    private TextView tv_location;
    private TextView tv_time;
    private TextView tv_price;

    public OrderViewHolder(View itemView, Activity activity) {
        super(itemView, activity);
    }

    @Override
    protected void findViews(View view) {
        tv_order_number = (TextView) view.findViewById(R.id.tv_order_number);
        tv_status = (TextView) view.findViewById(R.id.tv_status);
        tv_room = (TextView) view.findViewById(R.id.tv_room);
        tv_location = (TextView) view.findViewById(R.id.tv_location);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
    }

    @Override
    protected void setListeners() {
        rootView.setOnClickListener(this);
    }

    @Override
    public OrderModel getModel() {
        return (OrderModel) super.getModel();
    }

    @Override
    public void updateView() {
        OrderModel order = getModel();
        // Without a model the views are left holding whatever text they had.
        if (order == null) {
            return;
        }
        ViewController.setText(tv_order_number, order.getOrder_number());
        ViewController.setText(tv_status, getStatusText(order.getStatus()));
        ViewController.setText(tv_room, order.getRoomName());
        ViewController.setText(tv_location, order.getLocation());
        // meeting rooms are booked by the hour, the others by the day
        ProductModel product = order.getProduct();
        // A missing product, missing room or any type other than "meeting" falls to the daily
        // office format.
        boolean meeting = product != null && product.getRoom() != null
                && "meeting".equals(product.getRoom().getType());
        ViewController.setText(tv_time, meeting
                ? DateUtils.getMeetingOrderFormattedTime(order.getStart_date(), order.getEnd_date())
                : DateUtils.getOfficeOrderFormattedTime(order.getStart_date(), order.getEnd_date()));
        // Example: price 100 with discount price 80 shows 80; a discount price of 0 or below shows
        // 100.
        double price = order.getDiscount_price() > 0 ? order.getDiscount_price() : order.getPrice();
        ViewController.setText(tv_price, StringUtil.getTwoDeciamlPositionFormattedString((float) price));
    }

    /**
     * Null gives null text; unpaid, paid and cancelled get their own labels, and every other
     * status shows the completed label.
     */
    private String getStatusText(OrderModel.OrderStatus status) {
        if (status == null) {
            return null;
        }
        switch (status) {
            case unpaid:
                return resources.getString(R.string.str_order_unpaid);
            case paid:
                return resources.getString(R.string.str_order_paid);
            case cancelled:
                return resources.getString(R.string.str_order_cancelled);
            default:
                return resources.getString(R.string.str_order_completed);
        }
    }

    @Override
    public void onClick(View v) {
        // The web view is titled with the order number and loads the detail URL built from the
        // order id.
        OrderModel order = getModel();
        if (order != null) {
            NavigationController.goToWebView(activity, order.getOrder_number(),
                    OrdersRequests.getOrderDetailUrl(order.getId()));
        }
    }
}
