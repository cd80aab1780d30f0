/*
 * Lists announcements in a RecyclerView whose adapter reads the shared announcements list, loaded
 * from the server in pages by offset. onRefresh asks for offset 0 and clears the unread counter;
 * it runs on resume, on a swipe, or when an announcement command arrives. The scroll listener asks
 * for the next page once the last row is visible, using the current item count as the offset.
 * onSuccess clears the list for an offset-0 answer and appends otherwise. The refreshing state of
 * the swipe layout also serves as the flag that keeps a second page request from starting while
 * one is running.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.AnnouncementModel;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.network.serverRequests.AnnouncementsRequests;
import com.tordabex.sandbox.ui.viewHolders.AnnouncementViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The announcements, newest first, paged by offset. Opening the list resets the unread count.
 */
public class FragmentAnnouncements extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing list of the adapter. It is changed only in onSuccess, and each change is followed by
     * notifyDataSetChanged.
     */
    private final List<AnnouncementModel> announcements = new ArrayList<>();
    /**
     * Set when a page comes back with no items. Only an offset-0 answer clears it.
     */
    private boolean endOfListReached;
    private RecyclerView.Adapter<AnnouncementViewHolder> adapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout srl_refresh_layout;
    private View tv_empty_banner;

    /**
     * {id, title, description, creation_date}
     */
    public static AnnouncementModel parseAnnouncement(JSONObject object) {
        // Each field is read through JsonUtils, so a missing key gets whatever JsonUtils returns
        // for it.
        AnnouncementModel model = new AnnouncementModel();
        model.setId(JsonUtils.getInt(object, "id"));
        model.setTitle(JsonUtils.getString(object, "title"));
        model.setDescription(JsonUtils.getString(object, "description"));
        model.setCreation_date(JsonUtils.getString(object, "creation_date"));
        return model;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_announcements;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        srl_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh_layout);
        tv_empty_banner = view.findViewById(R.id.tv_empty_banner);
        RecyclerView rv_items = (RecyclerView) view.findViewById(R.id.rv_items);
        layoutManager = new LinearLayoutManager(context);
        rv_items.setLayoutManager(layoutManager);
        adapter = new RecyclerView.Adapter<AnnouncementViewHolder>() {
            @Override
            public AnnouncementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new AnnouncementViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.item_announcement, parent, false), activity);
            }

            @Override
            public void onBindViewHolder(AnnouncementViewHolder holder, int position) {
                holder.setModel(announcements.get(position));
                holder.updateView();
            }

            @Override
            public int getItemCount() {
                return announcements.size();
            }
        };
        rv_items.setAdapter(adapter);
        rv_items.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The item count is also the next offset: with 20 rows loaded, the next request
                // asks for offset 20.
                int count = layoutManager.getItemCount();
                // A page is requested only when all of these hold: the list has rows, the end was
                // not reached, no request is running, and the last row is visible. An empty list
                // is filled by onRefresh instead.
                if (count != 0 && !endOfListReached && !srl_refresh_layout.isRefreshing()
                        && layoutManager.findLastVisibleItemPosition() >= count - 1) {
                    // The spinner is turned on before the request, so further scroll events fail
                    // the isRefreshing check until the answer arrives.
                    srl_refresh_layout.setRefreshing(true);
                    AnnouncementsRequests.getAnnouncements(context, FragmentAnnouncements.this, count);
                }
            }
        });
        srl_refresh_layout.setColorSchemeColors(resources.getColor(R.color.colorAccent),
                resources.getColor(R.color.colorPrimary));
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        srl_refresh_layout.setOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_announcements);
        // Each resume reloads from offset 0. Pages loaded earlier are dropped once that answer
        // arrives.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // When sandboxPreferences is null the unread counter is left as is, but the list still
        // reloads.
        if (sandboxPreferences != null) {
            sandboxPreferences.resetAnnouncementsCount();
        }
        srl_refresh_layout.setRefreshing(true);
        AnnouncementsRequests.getAnnouncements(context, this, 0);
    }

    /**
     * A new announcement arrived while the list is open.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == XMPPConstants.CMD_ANNOUNCEMENT) {
            onRefresh();
        }
    }

    @Override
    public void onSuccess(String tag, Object offset, JSONArray response) {
        if (AnnouncementsRequests.TAG_GET_ANNOUNCEMENTS.equals(tag)) {
            srl_refresh_layout.setRefreshing(false);
            // offset is the key handed back with the request. A null or non-Integer key does not
            // equal Integer 0, so the answer is appended.
            if (Integer.valueOf(0).equals(offset)) {
                announcements.clear();
                endOfListReached = false;
            }
            int count = response != null ? response.length() : 0;
            // The OR keeps a true flag from an earlier empty page. An offset-0 answer has already
            // cleared the flag above.
            endOfListReached |= count == 0;
            for (int i = 0; i < count; i++) {
                JSONObject object = JsonUtils.getJSONObjectFromArray(i, response);
                // Entries for which getJSONObjectFromArray gives null are skipped, so fewer rows
                // than response.length() may be added.
                if (object != null) {
                    announcements.add(parseAnnouncement(object));
                }
            }
            adapter.notifyDataSetChanged();
            // The empty banner shows only when nothing at all is loaded, not when a later page
            // comes back empty.
            ViewController.setVisible(announcements.isEmpty(), tv_empty_banner);
        }
    }

    @Override
    public void onError(String tag, Object offset, int errorCode, VolleyError error) {
        super.onError(tag, offset, errorCode, error);
        srl_refresh_layout.setRefreshing(false);
        // After a failure the rows already loaded stay on screen, and the banner depends on
        // whether there are any.
        ViewController.setVisible(announcements.isEmpty(), tv_empty_banner);
    }

    @Override
    public void onNetworkUnAvailable(String tag, Object offset, boolean isConnectedToInternet) {
        super.onNetworkUnAvailable(tag, offset, isConnectedToInternet);
        // Only the spinner is reset here; the banner keeps its current state.
        srl_refresh_layout.setRefreshing(false);
    }
}
