/*
 * Shows the buildings as a picker list. The request starts in onCreate, before any view exists,
 * and its answer replaces the whole list. findViews shows a wait dialog while the list is still
 * empty, and onSuccess hides it. Row taps are handled inside BuildingsViewHolder, which receives
 * the activity.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.caltevan.models.BuildingModel;
import com.caltevan.network.parsers.LocationsParser;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.network.serverRequests.LocationsRequests;
import com.tordabex.sandbox.ui.viewHolders.BuildingsViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The building picker: lists the community's buildings; a tapped row (BuildingsViewHolder) hands
 * the building back to the opener with result code 4 and the extra "buildings".
 */
public class FragmentBuildings extends BaseFragment {

    /**
     * A field of the fragment, not of the view, so a rebuilt view skips the wait dialog once
     * buildings are loaded.
     */
    private final List<BuildingModel> buildings = new ArrayList<>();
    private BuildingsAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_buildings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent from onCreate, so it runs once per fragment instance rather than on every view
        // build or resume.
        LocationsRequests.getBuildings(activity, this);
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        RecyclerView rv_items = (RecyclerView) view.findViewById(R.id.rv_items);
        rv_items.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new BuildingsAdapter();
        rv_items.setAdapter(adapter);
        ViewsController.setRecyclerDivider(context, rv_items);
        // If the answer came before the view was built, no dialog is shown. Otherwise onSuccess
        // closes it.
        if (buildings.isEmpty()) {
            showWaitDialog(R.string.str_fetching_locations);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.str_select_building);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onSuccess(String tag, Object key, JSONArray response) {
        if (LocationsRequests.TAG_BUILDINGS.equals(tag)) {
            hideWaitDialog();
            buildings.clear();
            // Replaces rather than appends, so a repeated answer does not duplicate rows.
            buildings.addAll(LocationsParser.parseBuilding(response));
            // The answer may arrive before findViews creates the adapter. The list is filled
            // anyway and drawn once the adapter exists.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class BuildingsAdapter extends RecyclerView.Adapter<BuildingsViewHolder> {

        @Override
        public BuildingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BuildingsViewHolder(activity.getLayoutInflater()
                    .inflate(R.layout.item_building, parent, false), activity);
        }

        @Override
        public void onBindViewHolder(BuildingsViewHolder holder, int position) {
            holder.setModel(buildings.get(position));
            holder.updateView();
        }

        @Override
        public int getItemCount() {
            return buildings.size();
        }
    }
}
