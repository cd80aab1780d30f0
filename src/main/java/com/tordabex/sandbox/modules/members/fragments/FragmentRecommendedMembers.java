/*
 * Lists members page by page in a RecyclerView with pull-to-refresh and loading of the next page
 * at the end of the list. onRefresh and onResume ask for the first page; the scroll listener asks
 * for the next one, using the rows held as the offset. sendRequest is the single point where the
 * request is made, and subclasses override it. onSuccess clears the list on a first-page reply,
 * appends each page, marks the end on an empty page and shows the empty banner when no rows
 * remain. The spinner doubles as the in-flight flag that keeps a second page request from
 * starting.
 */
package com.tordabex.sandbox.modules.members.fragments;

import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.models.MemberRequestModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.buddies.adapters.ContactsAdapter;
import com.tordabex.sandbox.modules.buddies.fragments.FragmentContactSearch;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.network.serverRequests.MemberRequests;
import com.tordabex.sandbox.ui.fragments.BaseFragment;
import com.tordabex.sandbox.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The members the server recommends, page by page (offset = the rows loaded), with a button to
 * add each as a contact; a tap opens the member.
 */
public class FragmentRecommendedMembers extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * An Integer, so onSuccess can compare it with the reply key through equals.
     */
    protected static final Integer NO_OFFSET = 0;

    protected SwipeRefreshLayout srl_refresh_layout;
    protected RecyclerView rv_items;
    protected TextView tv_empty_banner;
    protected LinearLayoutManager layoutManager;
    protected ContactsAdapter adapter;
    /**
     * Handed to the adapter when it is made; it is final and only changed in place, each time
     * followed by notifyDataSetChanged.
     */
    protected final List<MemberRequestModel> members = new ArrayList<>();
    /**
     * Set by an empty page and cleared by a first-page reply; while set, scrolling asks for
     * nothing more.
     */
    protected boolean endOfListReached;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_members_directory;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        srl_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh_layout);
        rv_items = (RecyclerView) view.findViewById(R.id.rv_items);
        tv_empty_banner = (TextView) view.findViewById(R.id.tv_empty_banner);
        layoutManager = new LinearLayoutManager(activity);
        rv_items.setLayoutManager(layoutManager);
        adapter = new ContactsAdapter(baseActivity, members);
        rv_items.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        srl_refresh_layout.setOnRefreshListener(this);
        rv_items.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int count = layoutManager.getItemCount();
                // Example: with 20 rows and last visible position 19, 19 >= 19 holds and the next
                // page is asked for; a running request (spinner on) or an empty list blocks it.
                if (count != 0 && !endOfListReached && !srl_refresh_layout.isRefreshing()
                        && layoutManager.findLastVisibleItemPosition() >= count - 1) {
                    srl_refresh_layout.setRefreshing(true);
                    // The offset is the count of rows held, so 20 rows ask for rows from 20 on.
                    sendRequest(members.size());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.str_recommended_members);
        // Each resume reloads from the first page.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        srl_refresh_layout.setRefreshing(true);
        sendRequest(NO_OFFSET);
    }

    protected void sendRequest(Integer offset) {
        MemberRequests.getRecommendedMembers(context, this, offset);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * The first page replaces the list; an empty page ends it.
     */
    @Override
    public void onSuccess(String tag, Object key, JSONArray response) {
        // Replies with other tags are ignored and leave the spinner as it is.
        if (MemberRequests.TAG_GET_MEMBERS.equals(tag)) {
            srl_refresh_layout.setRefreshing(false);
            List<MemberRequestModel> page = FragmentContactSearch.toRequestModels(context, response);
            if (NO_OFFSET.equals(key)) {
                members.clear();
                endOfListReached = false;
            }
            // Example: a page asked at offset 20 comes back empty, so loading stops and a snack
            // says nothing more, while the 20 rows stay; an empty first page shows only the empty
            // banner, since members is empty then.
            if (page.isEmpty()) {
                endOfListReached = true;
                if (!members.isEmpty()) {
                    SnackUtils.showSnackToast(parentView, R.string.str_nothing_more_to_show, false);
                }
            }
            members.addAll(page);
            adapter.notifyDataSetChanged();
            ViewController.setVisible(members.isEmpty(), tv_empty_banner);
        }
    }

    @Override
    public void onError(String tag, Object key, int errorCode, VolleyError error) {
        super.onError(tag, key, errorCode, error);
        // endOfListReached is left as it was, so the next scroll to the end asks again.
        srl_refresh_layout.setRefreshing(false);
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }

    @Override
    public void onNetworkUnAvailable(String tag, Object key, boolean isConnectedToInternet) {
        super.onNetworkUnAvailable(tag, key, isConnectedToInternet);
        // The spinner must be turned off here as well, or the scroll listener would see a request
        // still running and never ask for more.
        srl_refresh_layout.setRefreshing(false);
    }
}
