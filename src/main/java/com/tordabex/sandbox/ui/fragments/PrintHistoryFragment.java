/*
 * Lists print history entries in a RecyclerView. The constructor fills items with eleven
 * hard-coded PrintHistoryModel entries, findViews builds a PrintHistoryAdapter over that same list
 * with a vertical LinearLayoutManager and colors the swipe-refresh spinner, and onResume sets the
 * title and redraws the list. The network and message callbacks have empty bodies.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caltevan.models.PrintHistoryModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.adapters.PrintHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintHistoryFragment extends BaseFragment {
    //region views
    private SwipeRefreshLayout srl_main;
    private RecyclerView rv_prints_history;
    //endregion

    //region variables
    private List<PrintHistoryModel> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private PrintHistoryAdapter adapter;
    //endregion
    public PrintHistoryFragment() {
        // Runs after the items initializer, so the list is never null here.
        populateFakeData();
    }

    //region overridden methods
    @Override
    protected void findViews(View v) {
        super.findViews(v);
        srl_main = (SwipeRefreshLayout) v.findViewById(R.id.srl_refresh_layout);
        rv_prints_history = (RecyclerView) v.findViewById(R.id.rv_prints_history);

        // Recreated on each findViews call, always over the same items list.
        adapter = new PrintHistoryAdapter(baseActivity, items);
        rv_prints_history.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(baseActivity);
        rv_prints_history.setLayoutManager(layoutManager);

        // The refresh spinner alternates between the theme red and its 70pc variant.
        srl_main.setColorSchemeColors(resources.getColor(R.color.sandbox_theme_red),
                resources.getColor(R.color.sandbox_theme_red_70pc));
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_print_history);
        // notifyDataSetChanged redraws the rows from the current contents of items.
        refreshAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_prints_history;
    }

    @Override
    public void onSuccess(String tag, Object extraData, JSONObject response) {

    }

    @Override
    public void onSuccess(String tag, Object extraData, JSONArray response) {

    }

    @Override
    public void onSuccess(String tag, Object extraData, String response) {

    }

    @Override
    public void handleMessage(Message msg) {

    }

    //endregion

    //region private methods
    private void refreshAdapter() {
        // Does nothing before findViews has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void populateFakeData() {
        // The second constructor argument varies between 1, 2 and 3 across the entries, and all
        // other values repeat.
        if (items != null) {
            items.add(new PrintHistoryModel(1, 1, "A4 , 黑白 ， 5页", "2015-04-29 15:38:21", "25"));
            items.add(new PrintHistoryModel(1, 1, "A4 , 黑白 ， 5页", "2015-04-29 15:38:21", "25"));
            items.add(new PrintHistoryModel(1, 2, "A4 , 黑白 ， 5页", "2015-04-29 15:38:21", "25"));
            items.add(new PrintHistoryModel(1, 3, "A4 , 黑白 ， 5页", "2015-04-29 15:38:21", "25"));
            items.add(new PrintHistoryModel(1, 2, "A4 , 黑白 ， 5页", "2015-04-29 15:38:21", "25"));
            items.add(new PrintHistoryModel(1, 2, "A4 , 黑白 ， 5页", "2015-04-29 15:38:21", "25"));
            items.add(new PrintHistoryModel(1, 1, "A4 , 黑白 ， 5页", "2015-04-29 15:38:21", "25"));
            items.add(new PrintHistoryModel(1, 3, "A4 , 黑白 ， 5页", "2015-04-29 15:38:21", "25"));
            items.add(new PrintHistoryModel(1, 1, "A4 , 黑白 ， 5页", "2015-04-29 15:38:21", "25"));
            items.add(new PrintHistoryModel(1, 2, "A4 , 黑白 ， 5页", "2015-04-29 15:38:21", "25"));
            items.add(new PrintHistoryModel(1, 1, "A4 , 黑白 ， 5页", "2015-04-29 15:38:21", "25"));
        }
    }

    //endregion
}
