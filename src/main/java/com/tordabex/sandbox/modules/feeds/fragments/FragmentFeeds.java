/*
 * Lists feeds for the selected tab's type, or one member's feeds when a positive user id is passed
 * in the arguments. Each tab switch or resume first shows that type's cached first page from
 * FeedsPreferences, then asks the server for a fresh first page. Scrolling to the end asks for the
 * page after the last feed's id. pendingType and pendingRequests track the requests in flight, so
 * answers for a type no longer selected are dropped and the current type is fetched once they have
 * all returned. The refresh spinner also serves as the guard against loading two pages at once.
 */
package com.tordabex.sandbox.modules.feeds.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.FeedModel;
import com.caltevan.network.parsers.FeedParser;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.modules.feeds.adapters.UniversalFeedAdapter;
import com.tordabex.sandbox.modules.feeds.storage.FeedsPreferences;
import com.tordabex.sandbox.network.serverRequests.FeedsRequests;
import com.tordabex.sandbox.ui.fragments.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The feeds: tabs per feed type (all, building, company, nearby, buddies), the feed notifications
 * entry and a button to post. Opened with makeArguments(userId) it lists one member's feeds only.
 * The cached first page shows first; pull to refresh, more pages on scroll.
 */
public class FragmentFeeds extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        TabLayout.OnTabSelectedListener, View.OnClickListener {

    /**
     * Argument key for the member id, filled by makeArguments.
     */
    public static final String PARAM_USER_ID = "user_id";
    /**
     * Index-aligned with TYPE_TITLES. Tabs are added in this order, so a tab's position is its
     * index here; the values are passed to getFeeds and pick the cache.
     */
    private static final String[] TYPES = {"all", "building", "company", "nearby", "buddy"};
    private static final int[] TYPE_TITLES = {R.string.str_feeds_all, R.string.str_feeds_building,
            R.string.str_feeds_company, R.string.str_feeds_nearby, R.string.str_feeds_buddy};

    /**
     * -1 without arguments; any value above 0 switches to one member's feeds.
     */
    private int userId = -1;
    private String feedType = TYPES[0];
    /**
     * Feed type of the requests in flight, compared with feedType when they answer.
     */
    private String pendingType;
    /**
     * Requests sent for pendingType that have not answered yet.
     */
    private int pendingRequests;
    private final List<Serializable> feeds = new ArrayList<>();
    /**
     * Set when a page comes back empty and reset by each first page; while set, scrolling loads no
     * more.
     */
    private boolean endOfListReached;
    private FeedsPreferences feedsPreferences;
    private UniversalFeedAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TabLayout tl_types;
    private TextView tv_notifications;
    private SwipeRefreshLayout srl_refresh_layout;
    private RecyclerView rv_items;
    private View tv_empty_banner;
    private View fab_add;

    /**
     * Arguments for one member's feeds.
     */
    public static Bundle makeArguments(int userId) {
        Bundle args = new Bundle();
        args.putInt(PARAM_USER_ID, userId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getInt(PARAM_USER_ID, -1);
        }
        // The cache is kept per CurrentSession username.
        feedsPreferences = FeedsPreferences.getInstance(context, CurrentSession.getCurrentUserUsername());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feeds;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        tl_types = (TabLayout) view.findViewById(R.id.tl_types);
        tv_notifications = (TextView) view.findViewById(R.id.tv_notifications);
        srl_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh_layout);
        rv_items = (RecyclerView) view.findViewById(R.id.rv_items);
        tv_empty_banner = view.findViewById(R.id.tv_empty_banner);
        fab_add = view.findViewById(R.id.fab_add);

        layoutManager = new LinearLayoutManager(context);
        rv_items.setLayoutManager(layoutManager);
        adapter = new UniversalFeedAdapter(baseActivity, feeds, UniversalFeedAdapter.TYPE_LIST);
        rv_items.setAdapter(adapter);
        srl_refresh_layout.setColorSchemeColors(resources.getColor(R.color.colorAccent),
                resources.getColor(R.color.colorPrimary));

        // A member's feeds have no tabs, notifications entry or post button.
        if (isUserFeeds()) {
            ViewController.hideView(tl_types);
            ViewController.hideView(tv_notifications);
            ViewController.hideView(fab_add);
        } else {
            for (int title : TYPE_TITLES) {
                tl_types.addTab(tl_types.newTab().setText(title));
            }
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        tl_types.addOnTabSelectedListener(this);
        srl_refresh_layout.setOnRefreshListener(this);
        ViewController.setListener(tv_notifications, this);
        ViewController.setListener(fab_add, this);
        rv_items.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int count = layoutManager.getItemCount();
                // Loads more only when rows exist, paging has not ended, the spinner is not
                // showing and the last row is visible.
                if (count != 0 && !endOfListReached && !srl_refresh_layout.isRefreshing()
                        && layoutManager.findLastVisibleItemPosition() >= count - 1) {
                    // The spinner is set first, and it guards the next scroll against a second
                    // load.
                    srl_refresh_layout.setRefreshing(true);
                    // The last feed's id asks for the page after it; every item in this list is a
                    // FeedModel.
                    sendRequest(((FeedModel) feeds.get(count - 1)).getId());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(isUserFeeds() ? R.string.title_member_feeds : R.string.title_feeds);
        showNotificationsCount();
        // The cached page shows at once, and onRefresh then replaces it with the server's first
        // page.
        showFeeds(getCachedFeeds(), true);
        onRefresh();
    }

    private boolean isUserFeeds() {
        // An id of 0 or below means the tabbed feeds.
        return userId > 0;
    }

    @Override
    public void onRefresh() {
        srl_refresh_layout.setRefreshing(true);
        // Key 0 asks for the first page.
        sendRequest(0);
    }

    private void sendRequest(int lastId) {
        // While requests for another type are out, this request is dropped, and finishRequest
        // fetches the current type once they all return. Example: with one "all" request out,
        // choosing the company tab sends nothing until the "all" answer arrives.
        if (pendingRequests > 0 && !feedType.equals(pendingType)) {
            return;
        }
        pendingType = feedType;
        // Requests for the same type add up, and each answer counts one off.
        pendingRequests++;
        if (isUserFeeds()) {
            FeedsRequests.getFeedsByUserid(context, this, lastId, userId);
        } else {
            FeedsRequests.getFeeds(context, this, feedType, lastId);
        }
    }

    private boolean finishRequest() {
        // Returns whether the answer belongs to the selected type. Example: with 1 pending for
        // "all" while "company" is selected, the count drops to 0, a first company page is
        // requested, and false drops the "all" answer.
        pendingRequests--;
        boolean current = feedType.equals(pendingType);
        if (!current && pendingRequests <= 0) {
            // Reset before sendRequest so that its check sees nothing pending.
            pendingRequests = 0;
            sendRequest(0);
        }
        return current;
    }

    private JSONArray getCachedFeeds() {
        if (isUserFeeds()) {
            return feedsPreferences.getUserFeedsResponse(userId);
        }
        // Any type not listed below, including "all", reads the all-feeds cache.
        switch (feedType) {
            case "building":
                return feedsPreferences.getBuildingFeedsResponse();
            case "company":
                return feedsPreferences.getCompanyFeedsResponse();
            case "nearby":
                return feedsPreferences.getNearbyFeedsResponse();
            case "buddy":
                return feedsPreferences.getBuddyFeedsResponse();
            default:
                return feedsPreferences.getAllFeedsResponse();
        }
    }

    private void saveFirstPage(JSONArray response) {
        if (isUserFeeds()) {
            feedsPreferences.saveUserFeedsRespone(response, userId);
            return;
        }
        // Uses the same type mapping as getCachedFeeds, so the tab that saved a page reads it
        // back.
        switch (feedType) {
            case "building":
                feedsPreferences.saveBuildingFeedsResponse(response);
                break;
            case "company":
                feedsPreferences.saveCompanyFeedsResponse(response);
                break;
            case "nearby":
                feedsPreferences.saveNearbyFeedsResponse(response);
                break;
            case "buddy":
                feedsPreferences.saveBuddyFeedsResponse(response);
                break;
            default:
                feedsPreferences.saveAllFeedsResponse(response);
        }
    }

    private void showFeeds(JSONArray response, boolean firstPage) {
        List<FeedModel> newFeeds = FeedParser.parseFeedList(context, response);
        // A first page replaces the list and resumes paging; later pages are appended.
        if (firstPage) {
            feeds.clear();
            endOfListReached = false;
        }
        // An empty page ends paging until the next first page.
        endOfListReached |= newFeeds.isEmpty();
        feeds.addAll(newFeeds);
        adapter.notifyDataSetChanged();
        // The banner shows only when no feed is listed.
        ViewController.setVisible(feeds.isEmpty(), tv_empty_banner);
    }

    private void showNotificationsCount() {
        // Only the tabbed feeds show the entry, and nothing is read without an activity.
        if (!isUserFeeds() && baseActivity != null) {
            int count = baseActivity.getFeedsNotificationDB().getCount();
            // Example: 3 unread notifications give the count format filled with 3; 0 gives the
            // plain title.
            tv_notifications.setText(count > 0
                    ? getString(R.string.str_feed_notifications_count, count)
                    : getString(R.string.title_feed_notifications));
        }
    }

    /**
     * A feed notification arrived (or was cleared after a delete).
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == XMPPConstants.CMD_FEED) {
            showNotificationsCount();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_notifications:
                NavigationController.goToFragmentInDetailActivityWithNoCollapsing(context,
                        FragmentType.FEEDS_NOTIFICATION, null);
                break;
            case R.id.fab_add:
                // Guests get the login prompt instead of the post screen.
                if (isGuestUser()) {
                    showLoginAlert(null, null);
                } else {
                    NavigationController.goToFragmentInDetailActivityWithNoCollapsing(context,
                            FragmentType.CREATE_POST, null);
                }
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab's position indexes TYPES, matching the order the tabs were added in.
        feedType = TYPES[tab.getPosition()];
        showFeeds(getCachedFeeds(), true);
        onRefresh();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onSuccess(String tag, Object lastId, JSONArray response) {
        if (FeedsRequests.TAG_GET_FEEDS.equals(tag)) {
            // Answers for a type no longer selected are dropped, and the spinner stays on for the
            // request that replaces them.
            if (!finishRequest()) {
                return;
            }
            srl_refresh_layout.setRefreshing(false);
            // Only a key equal to Integer 0 marks a first page, which is cached and replaces the
            // list.
            boolean firstPage = Integer.valueOf(0).equals(lastId);
            if (firstPage) {
                saveFirstPage(response);
            }
            showFeeds(response, firstPage);
        }
    }

    @Override
    public void onError(String tag, Object lastId, int errorCode, VolleyError error) {
        super.onError(tag, lastId, errorCode, error);
        // Other tags simply stop the spinner. A feeds answer stops it only when it is for the
        // selected type, and a stale one may start the refetch.
        if (!FeedsRequests.TAG_GET_FEEDS.equals(tag) || finishRequest()) {
            srl_refresh_layout.setRefreshing(false);
        }
    }

    @Override
    public void onNetworkUnAvailable(String tag, Object lastId, boolean isConnectedToInternet) {
        super.onNetworkUnAvailable(tag, lastId, isConnectedToInternet);
        if (!FeedsRequests.TAG_GET_FEEDS.equals(tag) || finishRequest()) {
            srl_refresh_layout.setRefreshing(false);
        }
    }
}
