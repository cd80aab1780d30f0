package com.tordabex.sandbox.modules.members.fragments;

import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.SearchView;

import com.caltevan.akario.controller.ViewController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.network.serverRequests.MemberRequests;

/**
 * The members directory in four tabs: recommended, the user's visitors, members of the same
 * building, and a search.
 */
public class FragmentMembersDirectory extends FragmentRecommendedMembers implements TabLayout.OnTabSelectedListener,
        SearchView.OnQueryTextListener {

    private static final int TAB_RECOMMENDED = 0;
    private static final int TAB_VISITORS = 1;
    private static final int TAB_NEARBY = 2;
    private static final int TAB_SEARCH = 3;
    private static final int[] TAB_TITLES = {R.string.str_recommended_members, R.string.str_visitors,
            R.string.str_nearby_members, R.string.str_search_members};

    private TabLayout tl_tabs;
    private SearchView sv_search;
    private int tab = TAB_RECOMMENDED;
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
        setTitle(R.string.title_members_directory);
    }

    /**
     * The search tab asks nothing until a query is given.
     */
    @Override
    protected void sendRequest(Integer offset) {
        switch (tab) {
            case TAB_VISITORS:
                MemberRequests.getVisitorMembers(context, this, offset);
                break;
            case TAB_NEARBY:
                MemberRequests.getNearbyMembers(context, this, offset);
                break;
            case TAB_SEARCH:
                if (TextUtils.isEmpty(query)) {
                    srl_refresh_layout.setRefreshing(false);
                } else {
                    MemberRequests.searchMembers(context, this, offset, query);
                }
                break;
            default:
                MemberRequests.getRecommendedMembers(context, this, offset);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab selected) {
        tab = selected.getPosition();
        ViewController.setVisible(tab == TAB_SEARCH, sv_search);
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
        query = text.trim();
        onRefresh();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        return false;
    }
}
