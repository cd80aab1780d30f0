/*
 * Loads the industry catalogue and then the company's industries, one after the other, marks the
 * catalogue entries the company already has as selected, and lets taps toggle them. On done, the
 * selection is compared with the loaded company list to build an added set and a removed set, and
 * each non-empty set is sent as one request. A counter of outstanding requests closes the screen
 * when the last success arrives. The company id comes from the stored my company; without a
 * positive id nothing is loaded, and done simply goes back.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.caltevan.models.BasicInfoModel;
import com.caltevan.models.CompaniesModel;
import com.caltevan.network.parsers.IndustryParser;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.network.serverRequests.IndustryRequests;
import com.tordabex.sandbox.ui.adapters.IndustriesGridAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Sets the industries of the user's own company: the catalogue with the company's industries
 * selected. Done adds the newly selected and removes the deselected ones, then goes back.
 */
public class FragmentSelectIndustries extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Shared with the grid adapter, which shows it in place; each entry carries its own selected
     * flag.
     */
    private final List<BasicInfoModel> industries = new ArrayList<>();
    // null until the company's industries are loaded
    private List<BasicInfoModel> companyIndustries;
    private IndustriesGridAdapter adapter;
    /**
     * Stays -1 when there is no stored company id; onResume then skips loading.
     */
    private int companyId = -1;
    // add and remove requests still running
    private int pending;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_industry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        CompaniesModel mine = sandboxPreferences.getMyCompany(activity);
        if (mine != null && mine.getId() != null) {
            companyId = mine.getId();
        }
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        GridView gv_industries = (GridView) view.findViewById(R.id.gv_industries);
        adapter = new IndustriesGridAdapter(industries);
        gv_industries.setAdapter(adapter);
        gv_industries.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_company_industries);
        // Loads only once: after the company list arrives, companyIndustries is non-null and later
        // resumes skip this step.
        if (companyIndustries == null && companyId > 0) {
            showWaitDialog();
            // The wait dialog stays up through the follow-up company request started in onSuccess.
            IndustryRequests.getIndustries(context, this);
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_selector_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.item_done) {
            return super.onOptionsItemSelected(item);
        }
        // Done pressed before loading finishes has nothing to compare with, so it leaves without
        // changes.
        if (companyIndustries == null) {
            activity.onBackPressed();
            return true;
        }
        List<BasicInfoModel> selected = new ArrayList<>();
        List<BasicInfoModel> added = new ArrayList<>();
        for (BasicInfoModel industry : industries) {
            if (industry.isSelected()) {
                selected.add(industry);
                if (!contains(companyIndustries, industry.getId())) {
                    added.add(industry);
                }
            }
        }
        // For example, if the company has {1,2} and the user selects {2,3}, then added is {3},
        // removed is {1}, and pending is 2.
        List<BasicInfoModel> removed = new ArrayList<>();
        for (BasicInfoModel industry : companyIndustries) {
            if (!contains(selected, industry.getId())) {
                removed.add(industry);
            }
        }
        // Counts requests, not industries: at most 2, one batch each way.
        pending = (added.isEmpty() ? 0 : 1) + (removed.isEmpty() ? 0 : 1);
        if (pending == 0) {
            activity.onBackPressed();
            return true;
        }
        showWaitDialog();
        if (!added.isEmpty()) {
            IndustryRequests.addIndustriesToCompany(context, this, companyId, added);
        }
        if (!removed.isEmpty()) {
            IndustryRequests.removeIndustries(context, this, companyId, removed);
        }
        return true;
    }

    /**
     * Linear search that matches on id only, so different model objects for the same industry
     * count as equal.
     */
    private static boolean contains(List<BasicInfoModel> industries, int id) {
        for (BasicInfoModel industry : industries) {
            if (industry.getId() == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BasicInfoModel industry = industries.get(position);
        // Toggles the flag on the shared model and redraws; nothing is sent until done.
        industry.setSelected(!industry.isSelected());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(String tag, Object object, JSONArray response) {
        if (IndustryRequests.TAG_GET_ALL_INDUSTRIES.equals(tag)) {
            // The catalogue is replaced, then the company's own list is requested, so the two
            // answers arrive in this order.
            industries.clear();
            industries.addAll(IndustryParser.parseAllIndustriesList(response));
            IndustryRequests.getCompanyIndustires(context, this, companyId);
        } else if (IndustryRequests.TAG_GET_INDUSTRY.equals(tag)) {
            hideWaitDialog();
            companyIndustries = IndustryParser.parseCompanyIndustries(response);
            // Every catalogue entry is set true or false from the company list, so no earlier tap
            // survives a reload.
            for (BasicInfoModel industry : industries) {
                industry.setSelected(contains(companyIndustries, industry.getId()));
            }
            adapter.notifyDataSetChanged();
        } else if (IndustryRequests.TAG_ADD_INDUSTRY.equals(tag) || IndustryRequests.TAG_REMOVE_INDUSTRY.equals(tag)) {
            // Add and remove answers share the counter, so the screen closes only after both have
            // succeeded, in either order.
            if (--pending == 0) {
                hideWaitDialog();
                activity.onBackPressed();
            }
        }
    }
}
