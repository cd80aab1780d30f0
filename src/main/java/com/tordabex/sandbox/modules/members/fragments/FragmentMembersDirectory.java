/*
 * Shows one of four member lists chosen by a tab, reusing the paging, refresh and list handling of
 * FragmentRecommendedMembers and swapping only the request sent. A tab change stores the tab,
 * clears the rows and reloads the first page. sendRequest picks the server call for the stored
 * tab. Each request gets a callback that remembers the tab it was sent for, so only replies for
 * the tab still shown reach the shared onSuccess, onError and onNetworkUnAvailable. The search tab
 * sends nothing until a query is submitted in the search box, which only that tab shows.
 */
package com.tordabex.sandbox.modules.members.fragments;

import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.SearchView;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.network.serverRequests.MemberRequests;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The members directory in four tabs: recommended, the user's visitors, members of the same
 * building, and a search.
 */
public class FragmentMembersDirectory extends FragmentRecommendedMembers implements TabLayout.OnTabSelectedListener,
        SearchView.OnQueryTextListener {

    /**
     * These values are the TabLayout positions, because onTabSelected stores getPosition()
     * directly in tab; TAB_TITLES adds the tabs in this same order, so the two must stay aligned.
     */
    private static final int TAB_RECOMMENDED = 0;
    private static final int TAB_VISITORS = 1;
    private static final int TAB_NEARBY = 2;
    private static final int TAB_SEARCH = 3;
    private static final int[] TAB_TITLES = {R.string.str_recommended_members, R.string.str_visitors,
            R.string.str_nearby_members, R.string.str_search_members};

    private TabLayout tl_tabs;
    private SearchView sv_search;
    private int tab = TAB_RECOMMENDED;
    /**
     * Trimmed text of the last submitted search; null until the first submit, and kept when the
     * user switches tabs and back.
     */
    private String query;

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        tl_tabs = (TabLayout) view.findViewById(R.id.tl_tabs);
        sv_search = (SearchView) view.findViewById(R.id.sv_search);
        for (int title : TAB_TITLES) {
            tl_tabs.addTab(tl_tabs.newTab().setText(title));
        }
        ViewController.showView(tl_tabs);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        tl_tabs.addOnTabSelectedListener(this);
        sv_search.setOnQueryTextListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume sets the recommended title and reloads, so this title has to be set after
        // it to win.
        setTitle(R.string.title_members_directory);
    }

    /**
     * The search tab asks nothing until a query is given.
     */
    @Override
    protected void sendRequest(Integer offset) {
        // The callback is made before the switch, so it records the tab the request is sent for.
        NetworkResponseInterface callback = forCurrentTab();
        switch (tab) {
            case TAB_VISITORS:
                MemberRequests.getVisitorMembers(context, callback, offset);
                break;
            case TAB_NEARBY:
                MemberRequests.getNearbyMembers(context, callback, offset);
                break;
            case TAB_SEARCH:
                // Both onRefresh and the scroll listener turn the spinner on before calling here,
                // so it must be turned off when a blank or missing query sends nothing.
                if (TextUtils.isEmpty(query)) {
                    srl_refresh_layout.setRefreshing(false);
                } else {
                    MemberRequests.searchMembers(context, callback, offset, query);
                }
                break;
            default:
                MemberRequests.getRecommendedMembers(context, callback, offset);
        }
    }

    /**
     * All four lists answer under one tag, so each request passes on its replies only while its
     * tab is still shown; a late reply from another tab is dropped.
     */
    private NetworkResponseInterface forCurrentTab() {
        // Example: a request goes out on recommended (0), the user moves to visitors (1), and the
        // late reply sees tab 1 against sentTab 0 and is dropped, so recommended rows never land
        // in the visitors list.
        final int sentTab = tab;
        return new NetworkResponseInterface() {
            // Only JSONArray replies, errors and network loss are passed on; String and JSONObject
            // replies do nothing here.
            @Override
            public void onSuccess(String tag, Object key, String response) {
            }

            @Override
            public void onSuccess(String tag, Object key, JSONArray response) {
                if (sentTab == tab) {
                    FragmentMembersDirectory.this.onSuccess(tag, key, response);
                }
            }

            @Override
            public void onSuccess(String tag, Object key, JSONObject response) {
            }

            @Override
            public void onError(String tag, Object key, int errorCode, VolleyError e) {
                if (sentTab == tab) {
                    FragmentMembersDirectory.this.onError(tag, key, errorCode, e);
                }
            }

            @Override
            public void onNetworkUnAvailable(String tag, Object key, boolean isConnectedToInternet) {
                if (sentTab == tab) {
                    FragmentMembersDirectory.this.onNetworkUnAvailable(tag, key, isConnectedToInternet);
                }
            }
        };
    }

    @Override
    public void onTabSelected(TabLayout.Tab selected) {
        // The position becomes one of the TAB_ constants, which sendRequest switches on.
        tab = selected.getPosition();
        ViewController.setVisible(tab == TAB_SEARCH, sv_search);
        // Rows of the old tab are removed at once; endOfListReached is reset only when the new
        // tab's first page arrives.
        members.clear();
        adapter.notifyDataSetChanged();
        onRefresh();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        ViewsController.hideKeyboard(sv_search);
        // The trimmed text is stored, so a query of spaces only becomes empty and sendRequest
        // sends nothing for it.
        query = text.trim();
        onRefresh();
        // True tells the SearchView the submit is handled here.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // False leaves typing to the SearchView's default handling; searching happens only on
        // submit.
        return false;
    }
}
