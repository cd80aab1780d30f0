/*
 * Lets the user pick industries from a catalogue shown in a grid, where each tap flips a selected
 * flag on that industry's model. The previous choice arrives in the arguments and is reduced to
 * ids in onCreate. Those ids are applied once the catalogue has loaded, because the models that
 * were passed in are not the ones the grid shows. Done gathers the flagged models into
 * CurrentSession and goes back. The catalogue is fetched only while the list is empty, so coming
 * back to the screen keeps the toggles already made.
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

import com.caltevan.common.CurrentSession;
import com.caltevan.models.BasicInfoModel;
import com.caltevan.network.parsers.IndustryParser;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.network.serverRequests.IndustryRequests;
import com.tordabex.sandbox.ui.adapters.IndustriesGridAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Picks industries from the catalogue to filter the recommended companies. The current choice
 * comes in "industry_list"; Done hands the new one over through CurrentSession.
 */
public class FragmentIndustry extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Argument key; its value is expected to be a Serializable List of BasicInfoModel.
     */
    public static final String INDUSTRY_LIST = "industry_list";

    private final List<BasicInfoModel> industries = new ArrayList<>();
    /**
     * Ids of the industries chosen before; they are applied when the catalogue arrives.
     */
    private final List<Integer> chosenIds = new ArrayList<>();
    private IndustriesGridAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_industry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // If there are no arguments or the value is not a List, chosenIds stays empty and nothing
        // starts out selected.
        Serializable chosen = getArguments() == null ? null : getArguments().getSerializable(INDUSTRY_LIST);
        if (chosen instanceof List) {
            for (Object industry : (List<?>) chosen) {
                // Each element is cast to BasicInfoModel, so an element of any other type throws
                // ClassCastException here.
                chosenIds.add(((BasicInfoModel) industry).getId());
            }
        }
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        GridView gv_industries = (GridView) view.findViewById(R.id.gv_industries);
        // The adapter holds the same list instance, so clear, addAll and notifyDataSetChanged
        // refresh the grid without creating a new adapter.
        adapter = new IndustriesGridAdapter(industries);
        gv_industries.setAdapter(adapter);
        gv_industries.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_industry);
        // The request runs only for an empty list, so the toggles survive a pause and resume.
        if (industries.isEmpty()) {
            showWaitDialog();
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
        // The choice is built from the flags on the grid's models. If nothing is flagged, an empty
        // list is stored.
        List<BasicInfoModel> chosen = new ArrayList<>();
        for (BasicInfoModel industry : industries) {
            if (industry.isSelected()) {
                chosen.add(industry);
            }
        }
        CurrentSession.setIndustriesList(chosen);
        activity.onBackPressed();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BasicInfoModel industry = industries.get(position);
        // The flag lives on the shared model, so the redraw and the Done handler both see it.
        industry.setSelected(!industry.isSelected());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(String tag, Object object, JSONArray response) {
        if (IndustryRequests.TAG_GET_ALL_INDUSTRIES.equals(tag)) {
            hideWaitDialog();
            industries.clear();
            industries.addAll(IndustryParser.parseAllIndustriesList(response));
            for (BasicInfoModel industry : industries) {
                // Every freshly parsed model gets its flag from the ids. For example, with
                // chosenIds [2, 5] and catalogue ids 1 to 6, only 2 and 5 start out selected.
                industry.setSelected(chosenIds.contains(industry.getId()));
            }
            adapter.notifyDataSetChanged();
        }
    }
}
