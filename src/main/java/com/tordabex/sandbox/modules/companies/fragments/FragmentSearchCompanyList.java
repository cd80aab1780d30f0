/*
 * Searches companies by the text in the search view. Refresh and load-more read the current query
 * and do nothing when it is empty, and refresh does nothing for guests. Submitting a non-empty
 * query requests the first page, while an empty one clears the results. Nothing is cached or
 * preloaded.
 */
package com.tordabex.sandbox.modules.companies.fragments;

import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.caltevan.akario.controller.ViewController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.network.serverRequests.CompanyRequests;

import org.json.JSONArray;

public class FragmentSearchCompanyList extends CompaniesListBaseFragment implements SearchView.OnQueryTextListener,View.OnTouchListener {
    /**
     * Null until a refresh, load-more or submit stores the current text. sendRequest always
     * searches with the last stored value.
     */
    private String query = null;

    @Override
    public void onResume() {
        super.onResume();
        setEmptyBannerText(R.string.str_empty_search_companoes);
        ViewController.showView(widgets);
        ViewController.hideView(rl_grid);
        ViewController.showView(sv_search);
        sv_search.setOnQueryTextListener(this);
    }

    @Override
    protected void setListeners()
    {
        super.setListeners();
        sv_search.setOnTouchListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewController.hideView(rl_grid);
        ViewController.hideView(sv_search);
    }

    @Override
    protected void sendRequest(Integer offset) {
        CompanyRequests.searchCompany(context, this, query, offset);
    }

    @Override
    protected void saveData(JSONArray response) {

    }

    @Override
    public void onRefresh() {
        if (!baseActivity.isGuestUser()) {
            query = sv_search.getQuery().toString();
            if (TextUtils.isEmpty(query)) {
                // No search runs, so the spinner started by the pull gesture is stopped here.
                srl_refresh_layout.setRefreshing(false);
            } else {
                super.onRefresh();
            }
        } else {
            srl_refresh_layout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore() {
        query = sv_search.getQuery().toString();
        if (!TextUtils.isEmpty(query)) {
            super.onLoadMore();
        }
    }

    @Override
    protected void preloadLastKnownData() {

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        boolean result = false;
        this.query = query;
        // An empty submit clears the list in place and returns false; no request is sent.
        if (TextUtils.isEmpty(query)) {
            companiesList.clear();
            adapter.notifyDataSetChanged();
        } else {
            sendRequest(NO_OFFSET);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning true means typing alone sends nothing; only a submit searches.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the search view expands it. Returning false lets the view still handle the
        // touch itself.
        sv_search.setIconified(false);
        return false;
    }
}
