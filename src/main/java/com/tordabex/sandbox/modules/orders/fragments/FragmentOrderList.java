/*
 * Lists the user's orders for one status, read from the fragment arguments, with paging,
 * pull-to-refresh and local search by order number. When the view is made, the cached first page
 * for that status is drawn and a fresh first page is requested at offset 0. A reply whose
 * pass-through object is 0 replaces the list and is cached, while other replies append. items
 * holds every loaded order, and visibleItems, which the adapter shows, holds the ones matching the
 * search.
 */
package com.tordabex.sandbox.modules.orders.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.OrderModel;
import com.caltevan.network.parsers.OrdersParser;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.modules.orders.adapters.OrdersAdapter;
import com.tordabex.sandbox.modules.orders.storage.OrdersPreferences;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.network.serverRequests.OrdersRequests;
import com.tordabex.sandbox.ui.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentOrderList extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, View.OnTouchListener {
    /**
     * Set whenever a page comes back empty, first pages included; a non-empty first page clears
     * it.
     */
    private boolean endOfListReached;
    /**
     * Stays null when no arguments are given; it is passed to every orders request and selects the
     * cached list.
     */
    private String status = null;
    private final List<OrderModel> items = new ArrayList<>();
    /**
     * The adapter is bound to this list, so search and paging edit it in place and then notify.
     */
    private final List<OrderModel> visibleItems = new ArrayList<>();
    private LinearLayoutManager layoutManager;

    private OrdersAdapter ordersAdapter;
    private SearchView sv_search;

    private SwipeRefreshLayout srl_refresh_layout;
    private RecyclerView rv_items;
    private AppCompatTextView tv_empty_banner;
    private OrdersPreferences ordersPreferences;

    private boolean endOfListSnackShowed = false;
    public static final String PARAM_STATUS = "status";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dashboard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Bundle b = getArguments();
        if (b != null) {
            status = b.getString(PARAM_STATUS);
        }
        super.onCreate(savedInstanceState);
        ordersPreferences = OrdersPreferences.getInstance(activity, CurrentSession.getCurrentUserUsername());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The cached list is drawn before the request, so rows appear before the network reply.
        loadSavedOrderList();
        onRefresh();
        return view;
    }

    private void loadSavedOrderList() {
        processOrderListResponse(ordersPreferences.getOrderListByStatus(status), true);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    protected void findViews(View baseView) {
        super.findViews(baseView);
        tv_empty_banner = (AppCompatTextView) baseView.findViewById(R.id.tv_empty_banner);

        sv_search = (SearchView) baseView.findViewById(R.id.sv_search);
        ViewController.showView(sv_search);

        srl_refresh_layout = (SwipeRefreshLayout) baseView.findViewById(R.id.srl_refresh_layout);
        rv_items = (RecyclerView) baseView.findViewById(R.id.rv_items);
        layoutManager = new LinearLayoutManager(getContext());
        rv_items.setLayoutManager(layoutManager);

        // The adapter and both lists live on the fragment, so a recreated view reuses the loaded
        // orders.
        if (ordersAdapter == null) {
            ordersAdapter = new OrdersAdapter(getActivity(), visibleItems);
            // Stable ids come from OrdersAdapter.getItemId, which uses each order's id.
            ordersAdapter.setHasStableIds(true);
        }
        rv_items.setAdapter(ordersAdapter);

        ViewsController.setRecyclerDivider(context, rv_items);
        srl_refresh_layout.setColorSchemeColors(resources.getColor(R.color.sandbox_theme_red),
                resources.getColor(R.color.sandbox_theme_red_70pc));
    }

    private void showEmptyListBanner() {
        ViewController.hideView(rv_items);
        ViewController.showView(tv_empty_banner);
    }

    private void showList() {
        ViewController.showView(rv_items);
        ViewController.hideView(tv_empty_banner);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        sv_search.setOnTouchListener(this);
        sv_search.setOnQueryTextListener(this);
        srl_refresh_layout.setOnRefreshListener(this);
        rv_items.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Reaching the last row on a scroll stop either loads the next page or, after the
                // end, shows the end snack once.
                if (totalItemCount != 0 && lastVisibleItem >= totalItemCount - 1) {
                    if (endOfListReached) {
                        if (!endOfListSnackShowed) {
                            SnackUtils.showSnackToast(srl_refresh_layout, getString(R.string.str_nothing_more_to_show), true);
                            endOfListSnackShowed = true;
                        }
                    } else {
                        // Resetting the flag lets the end snack show again after this page.
                        onLoadMore();
                        endOfListSnackShowed = false;
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Offset 0 marks a first page in onSuccess.
        OrdersRequests.getMyOrders(activity, this, status, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onLoadMore() {
        synchronized (srl_refresh_layout){
            // A running refresh or page load blocks another, so repeated scroll stops send one
            // request.
            if (srl_refresh_layout.isRefreshing()) {
                return;
            }
            srl_refresh_layout.setRefreshing(true);
        }
        // The offset counts all loaded orders, not just the filtered ones: with 40 loaded, the
        // next page starts at 40.
        OrdersRequests.getMyOrders(activity, this, status, items.size());
        SnackUtils.showSnackToast(parentView, R.string.str_load_more, false);
    }

    protected void processOrderListResponse(JSONArray response, boolean firstPage) {
        final List<OrderModel> newItems = OrdersParser.parseOrders(response);
        // A first page clears both lists, so a search in progress is dropped and all fresh orders
        // show.
        if (firstPage) {
            endOfListReached = false;
            endOfListSnackShowed = false;
            items.clear();
            visibleItems.clear();
        }

        if (newItems.size() == 0) {
            endOfListReached = true;
        }

        items.addAll(newItems);
        visibleItems.addAll(newItems);
        ordersAdapter.notifyDataSetChanged();

        if (visibleItems.isEmpty()) {
            showEmptyListBanner();
        } else {
            showList();
        }
    }

    @Override
    public void onSuccess(String tag, Object passThroughObject, JSONArray response) {
        if ("get_my_orders".equals(tag)) {
            srl_refresh_layout.setRefreshing(false);
            // passThroughObject is matched against Integer 0, the offset used by onRefresh; only
            // that reply is cached for the status.
            boolean firstPage = Integer.valueOf(0).equals(passThroughObject);
            if (firstPage) {
                ordersPreferences.saveOrderListByStatus(response, status);
            }
            processOrderListResponse(response, firstPage);
        }
    }

    @Override
    public void onSuccess(String tag, Object passThroughObject, JSONObject response) {
    }

    @Override
    public void onSuccess(String tag, Object passThroughObject, String response) {
    }

    @Override
    public void onNetworkUnAvailable(String tag, Object passThroughObject, boolean isConnectedToInternet) {
        // Hands the no-network state to the base fragment and stops the spinner; the list is left
        // as it is.
        super.initNoNetworkSequence(isConnectedToInternet);
        srl_refresh_layout.setRefreshing(false);
    }

    @Override
    public void onError(String tag, Object passThroughObject, int responseCode, VolleyError error) {
        super.onError(tag, passThroughObject, responseCode, error);
        srl_refresh_layout.setRefreshing(false);
        // A request error shows the empty banner only when no orders are shown.
        if (visibleItems.isEmpty()) {
            showEmptyListBanner();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        search(newText);
        return false;
    }

    private void search(String query) {
        // An empty query first copies all orders across, and the filter below then keeps them all
        // too, since every string contains the empty string.
        if (TextUtils.isEmpty(query)) {
            visibleItems.clear();
            visibleItems.addAll(items);
            ordersAdapter.notifyDataSetChanged();
        }

        visibleItems.clear();
        for (OrderModel order : items) {
            String orderNumber = order.getOrder_number();
            // Keeps any order whose number contains the query text, case-sensitively; for example,
            // query 12 keeps 1203 and 512.
            if (orderNumber.contains(query) || orderNumber.equals(query)) {
                visibleItems.add(order);
                ordersAdapter.notifyDataSetChanged();
            }
        }

        // The banner follows the filtered list, so a search with no match hides the rows.
        if (visibleItems.isEmpty()) {
            showEmptyListBanner();
        } else {
            showList();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touching the search view opens its text field; returning false lets the view handle the
        // touch as usual.
        sv_search.setIconified(false);
        return false;
    }
}
