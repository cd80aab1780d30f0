/*
 * Lists recommended companies for an industry selection held in CurrentSession. onCreate resets
 * that selection to empty and reads whether the industry widgets should show. Each resume copies
 * the session selection into localList, which backs the grid adapter, then toggles the empty
 * message, refreshes the grid and requests the first page. Clicking the grid area or icon opens
 * the industry screen with the current selection. The base class drives paging and the display of
 * results.
 */
package com.tordabex.sandbox.modules.companies.fragments;

import android.os.Bundle;
import android.view.View;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.BasicInfoModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.network.serverRequests.CompanyRequests;
import com.tordabex.sandbox.ui.activities.DetailActivity;
import com.tordabex.sandbox.ui.adapters.IndustriesGridAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FragmentIndustryCompaniesList extends CompaniesListBaseFragment implements View.OnClickListener {
    private IndustriesGridAdapter adapter;
    /**
     * Final because the adapter created in findViews holds this same list. onCustomerResume
     * refills it in place with clear and addAll so the adapter sees the new items.
     */
    private final List<BasicInfoModel> localList = new ArrayList<>();
    private List<BasicInfoModel> dispatchList = new ArrayList<>();
    private Bundle bundle;
    /**
     * Arguments key. When the arguments exist but lack the key, getBoolean gives false, which
     * overrides the default of true and hides the widgets.
     */
    public static String SHOW_INFUDRY_LIST = "SHOW_INFUDRY_LIST";
    private boolean showIndustryList = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts each new fragment with an empty selection, so the first resume shows the empty
        // message.
        CurrentSession.setIndustriesList(new ArrayList<BasicInfoModel>());
        bundle = getArguments();
        if (bundle != null) {
            showIndustryList = bundle.getBoolean(SHOW_INFUDRY_LIST);
        }
    }

    @Override
    protected void sendRequest(Integer offset) {
        // The request carries the selected industries along with the page offset.
        CompanyRequests.getRecommendedCompanies(context, this, localList, offset);
    }

    @Override
    protected void saveData(JSONArray response) {
        companiesPreferences.saveIndustryCompaniesResponse(response);
    }

    @Override
    public void onResume() {
        // Reloads the selection and requests the first page on every resume; first, so the base
        // class's refresh asks with the new selection too and no stale answer can land last.
        onCustomerResume();
        super.onResume();
        if (activity instanceof DetailActivity) {
            setTitle(R.string.str_recommended_companies);
        }

        // With the flag off, the widgets that onCustomerResume just showed are hidden again.
        if (showIndustryList) {
            ViewsController.showView(widgets);
            ViewController.showView(rl_grid);
            senseViews();
        } else {
            ViewsController.hideView(widgets);
        }
    }

    @Override
    protected void onCustomerResume() {
        setEmptyBannerText(R.string.str_empty_industry_companies);
        ViewController.showView(widgets);
        ViewController.showView(iv_icon);
        ViewController.showView(rl_grid);
        ViewController.hideView(sv_search);
        dispatchList = CurrentSession.getIndustriesList();
        // If the session returns no list, the selection, grid and request are all left untouched.
        if (dispatchList != null) {
            localList.clear();
            localList.addAll(dispatchList);
            senseViews();
            refreshAdapter();
            sendRequest(NO_OFFSET);
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void senseViews() {
        // An empty selection shows the message in place of the grid.
        if (localList.size() == 0) {
            ViewController.showView(tv_message);
            ViewController.hideView(gv_industries);
        } else {
            ViewController.hideView(tv_message);
            ViewController.showView(gv_industries);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hidden on pause; onResume and onCustomerResume show them again when the selection
        // applies.
        ViewController.hideView(rl_grid);
        ViewController.hideView(sv_search);
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        adapter = new IndustriesGridAdapter(localList);
        // The adapter is created even when the grid view is missing, so refreshAdapter still finds
        // it.
        if (gv_industries != null) {
            gv_industries.setAdapter(adapter);
            senseViews();
        }
        rl_grid.setOnClickListener(this);
        iv_icon.setOnClickListener(this);
    }

    @Override
    protected void preloadLastKnownData() {
        // Shows the cached industry response before fresh data arrives.
        processCompaniListResponse(companiesPreferences.getIndustryCompaniesResponse(), true);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Bundle bundle = new Bundle();
        // The cast holds because localList is an ArrayList, which is Serializable.
        bundle.putSerializable("industry_list", (Serializable) localList);
        NavigationController.goToFragmentInDetailActivityWithNoCollapsing(context, FragmentType.INDUSTRY, bundle);
        NBSEventTraceEngine.onClickEventExit();
    }

}
