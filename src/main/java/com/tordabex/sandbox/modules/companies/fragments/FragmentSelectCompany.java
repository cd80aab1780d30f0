package com.tordabex.sandbox.modules.companies.fragments;

import android.view.View;

import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.companies.adapters.CompanyAdapter;
import com.tordabex.sandbox.network.serverRequests.CompanyRequests;

import org.json.JSONArray;

/**
 * Picks the company shown on the user's profile, among the companies the user belongs to. The
 * rows send the choice and go back once the profile is changed.
 */
public class FragmentSelectCompany extends CompaniesBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_companies;
    }

    @Override
    protected void findViews(View parentView) {
        super.findViews(parentView);
        adapter.setCurrent_vew_type(CompanyAdapter.SELECT_COMPANY_FOR_PROFILE_VIEW);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_select_company);
        setEmptyBannerText(R.string.str_no_my_companies);
    }

    @Override
    protected void sendRequest(Integer offset) {
        CompanyRequests.getAllMyCompanies(context, this, offset);
    }

    @Override
    protected void preloadLastKnownData() {
    }

    @Override
    protected void saveData(JSONArray jsonArray) {
    }
}
