/*
 * Lists companies near the user. Guests send no request, and each reply is cached so the base
 * class can preload it next time.
 */
package com.tordabex.sandbox.modules.companies.fragments;

import com.tordabex.sandbox.R;
import com.tordabex.sandbox.network.serverRequests.CompanyRequests;

import org.json.JSONArray;

public class FragmentNearbyCompaniesList extends CompaniesListBaseFragment {
    @Override
    public void onResume() {
        super.onResume();
        setEmptyBannerText(R.string.str_empty_nearby_companies);
    }

    @Override
    protected void sendRequest(Integer offset) {
        // For guests no request is made, so the refresh spinner is stopped here instead.
        if (!baseActivity.isGuestUser()) {
            CompanyRequests.getNearbyCompanies(context, this, offset);
        } else {
            srl_refresh_layout.setRefreshing(false);
        }
    }

    @Override
    protected void saveData(JSONArray response) {
        companiesPreferences.saveNearbyCompaniesResponse(response);
    }

    @Override
    protected void preloadLastKnownData() {
        processCompaniListResponse(companiesPreferences.getNearbyCompaniesResponse(), true);
    }
}
