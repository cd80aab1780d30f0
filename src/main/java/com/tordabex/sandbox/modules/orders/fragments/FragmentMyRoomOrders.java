/*
 * Lists the user's used-room orders with paging, pull-to-refresh and server search. When the view
 * is made, a cached first page from OrdersPreferences is drawn, and each resume requests a fresh
 * first page at offset -1. Replies come back through onSuccess, where a first page is cached again
 * and replaces the list, while later pages append. Scrolling to the last row asks for the next
 * page at the current row count until an empty page marks the end. items is what the adapter
 * shows, and allOrders keeps every paged row so clearing a search can restore it.
 */
package com.tordabex.sandbox.modules.orders.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.UsedRoomModel;
import com.caltevan.network.parsers.UsedRoomsParser;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.modules.orders.storage.OrdersPreferences;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.network.serverRequests.MyRoomOrdersRequest;
import com.tordabex.sandbox.ui.adapters.MyRoomsAdapter;
import com.tordabex.sandbox.ui.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMyRoomOrders extends BaseFragment implements
        SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Offset sent for a refresh; a reply whose pass-through object equals this Integer is treated
     * as a first page.
     */
    private static int NO_OFFSET = -1;

    /**
     * The adapter is built on this same list, so it is only cleared and refilled, never
     * reassigned.
     */
    private List<UsedRoomModel> items = new ArrayList<>();
    /**
     * Holds every row loaded since the last first page. Clearing the search restores the list from it.
     */
    private List<UsedRoomModel> allOrders;

    private SwipeRefreshLayout srl_main;
    private LinearLayoutManager layoutManager;
    private SearchView sv_search;
    private RecyclerView rv_items;

    private MyRoomsAdapter adapter;
    protected AppCompatTextView tv_empty_banner;

    /**
     * Set when a later page comes back empty; it stops further load-more requests until a first
     * page resets it.
     */
    private boolean endOfListReached;
    private String empty_banner_text = "";
    private OrdersPreferences ordersPreferences;
    /**
     * Makes the "nothing more" snack show once per end of list rather than on every scroll stop.
     */
    private boolean endOfListSnackShowed = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_rooms_orders;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ordersPreferences = OrdersPreferences.getInstance(activity, CurrentSession.getCurrentUserUsername());
        empty_banner_text = getString(R.string.str_no_rooms);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Draws the cached reply as a first page, which also creates allOrders before any appended
        // page or search clear needs it.
        loadSavedOrderList();
        return view;
    }

    private void loadSavedOrderList() {
        processGetMyRoomOrders(ordersPreferences.getUserRoomOrdersResponse(), true);
    }

    private void showEmptyListBanner() {
        ViewController.hideView(rv_items);
        ViewController.showView(tv_empty_banner);
        ViewController.setText(tv_empty_banner, empty_banner_text);
    }

    private void showList() {
        ViewController.showView(rv_items);
        ViewController.hideView(tv_empty_banner);
    }

    @Override
    protected void findViews(View baseView) {
        super.findViews(baseView);
        srl_main = (SwipeRefreshLayout) baseView.findViewById(R.id.srl_refresh_layout);
        tv_empty_banner = (AppCompatTextView) baseView.findViewById(R.id.tv_empty_banner);
        rv_items = (RecyclerView) baseView.findViewById(R.id.rv_items);
        adapter = new MyRoomsAdapter(baseActivity, items);
        rv_items.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(baseActivity);
        rv_items.setLayoutManager(layoutManager);
        sv_search = (SearchView) baseView.findViewById(R.id.sv_search);
        ViewsController.setRecyclerDivider(context, rv_items);
        srl_main.setColorSchemeColors(resources.getColor(R.color.sandbox_theme_red),
                resources.getColor(R.color.sandbox_theme_red_70pc));
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.str_used_rooms);
        // Every resume asks for a fresh first page, so the list is reloaded after returning to the
        // screen.
        onRefresh();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        sv_search.setOnQueryTextListener(this);
        srl_main.setOnRefreshListener(this);
        rv_items.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Fires when scrolling stops with the last row in view: with 20 rows, a last
                // visible position of 19 passes, since 19 >= 20 - 1.
                if (totalItemCount != 0 && lastVisibleItem >= totalItemCount - 1) {
                    if (endOfListReached) {
                        if (!endOfListSnackShowed) {
                            SnackUtils.showSnackToast(parentView, R.string.str_nothing_more_to_show, true);
                            endOfListSnackShowed = true;
                        }
                    } else {
                        // Resetting the flag lets the end snack show again if this page turns out
                        // to be empty.
                        onLoadMore();
                        endOfListSnackShowed = false;
                    }
                }
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onRefresh() {
        onRequestRefresh(NO_OFFSET);
    }

    protected void refreshAdapter() {
        // Notifies only while the fragment is visible and the adapter exists; otherwise the lists
        // change without a redraw until the next notify.
        if (adapter != null && isVisible()) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void onRequestRefresh(int offset) {
        MyRoomOrdersRequest.getMyRoomOrders(context, this, offset);
    }

    public void onLoadMore() {
        // The spinner state doubles as an in-flight guard, so a second scroll stop while a page is
        // loading sends nothing.
        synchronized (srl_main){
            if (srl_main.isRefreshing()) {
                return;
            }
            srl_main.setRefreshing(true);
        }
        // The offset is the number of rows now in items, so with 20 rows the next request starts
        // at 20.
        onRequestRefresh(items.size());
        SnackUtils.showSnackToast(parentView, R.string.str_load_more, false);
    }

    protected void processGetMyRoomOrders(JSONArray response, boolean firstPage) {
        List<UsedRoomModel> page = UsedRoomsParser.parseUsedRooms(response);
        // A first page resets the end flags and replaces both lists; an empty first page shows the
        // banner but does not mark the end.
        if (firstPage) {
            endOfListReached = false;
            endOfListSnackShowed = false;
            items.clear();
            allOrders = new ArrayList<>();
        } else if (page.isEmpty()) {
            endOfListReached = true;
        }
        allOrders.addAll(page);
        items.addAll(page);

        if(items.size() <= 0) {
            showEmptyListBanner();
        } else {
            showList();
        }

        refreshAdapter();
    }

    @Override
    public void onSuccess(String tag, Object passThroughObject, JSONArray response) {
        if (MyRoomOrdersRequest.TAG_MY_ROOM_ORDERS.equals(tag)) {
            srl_main.setRefreshing(false);
            // The pass-through object is compared as an Integer, so only the value -1 counts as a
            // first page; any other offset appends.
            boolean firstPage = Integer.valueOf(NO_OFFSET).equals(passThroughObject);
            if (firstPage) {
                // Only first pages are cached, so a later page never overwrites the cached reply
                // drawn at startup.
                ordersPreferences.saveUserUserRoomOrdersResponse(response);
            }
            processGetMyRoomOrders(response, firstPage);
        } else if (MyRoomOrdersRequest.TAG_SEARCH_MY_ROOM_ORDERS.equals(tag)) {
            // Search results replace items but leave allOrders alone, so clearing the query can
            // bring the paged rows back; a null parse leaves the list empty.
            List<UsedRoomModel> newItems = UsedRoomsParser.parseUsedRooms(response);
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
            if(items.size() <= 0) {
                showEmptyListBanner();
            } else {
                showList();
            }
            refreshAdapter();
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
        super.onNetworkUnAvailable(tag, passThroughObject, isConnectedToInternet);
        onErrorUI();
    }

    @Override
    public void onError(String tag, Object passThroughObject, int responseCode, VolleyError error) {
        super.onError(tag, passThroughObject, responseCode, error);
        onErrorUI();
    }

    private void onErrorUI() {
        // Errors keep whatever rows are loaded; the banner shows only if there are none, and the
        // spinner is always stopped.
        if(items.size() <= 0) {
            showEmptyListBanner();
        } else {
            showList();
        }
        srl_main.setRefreshing(false);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // An empty submit sends nothing; restoring the full list happens in onQueryTextChange.
        if(!TextUtils.isEmpty(query)) {
            MyRoomOrdersRequest.serachMyRoomOrders(context, this, query);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            // Clearing the query restores all loaded rows without a request. If none are held,
            // the current list is left as it is.
            if (!allOrders.isEmpty()) {
                items.clear();
                items.addAll(allOrders);
                if(items.size() <= 0) {
                    showEmptyListBanner();
                } else {
                    showList();
                }
                refreshAdapter();
            }
        }
        return false;
    }
}
