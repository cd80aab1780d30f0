/*
 * Lists the user's documents in a RecyclerView. The constructor fills items with eleven hard-coded
 * MyDocumentsModel entries, findViews wraps that same list in a MyDocumentsAdapter with a vertical
 * LinearLayoutManager and colors the swipe-refresh spinner, and onResume sets the title and
 * redraws the list. The network and message callbacks have empty bodies, and no refresh listener
 * is set here.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caltevan.models.MyDocumentsModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.adapters.MyDocumentsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDocumentsFragment extends BaseFragment {
    //region views
    private SwipeRefreshLayout srl_main;
    private RecyclerView rv_prints_history;
    //endregion

    //region variables
    private List<MyDocumentsModel> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private MyDocumentsAdapter adapter;
    //endregion
    public MyDocumentsFragment() {
        // Field initializers run before the constructor body, so items already exists when this
        // fills it.
        populateFakeData();
    }

    //region overridden methods
    @Override
    protected void findViews(View v) {
        super.findViews(v);
        srl_main = (SwipeRefreshLayout) v.findViewById(R.id.srl_refresh_layout);
        rv_prints_history = (RecyclerView) v.findViewById(R.id.rv_prints_history);

        // A new adapter is made each time findViews runs, always over the same items list.
        adapter = new MyDocumentsAdapter(baseActivity, items);
        rv_prints_history.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(baseActivity);
        rv_prints_history.setLayoutManager(layoutManager);

        // Two theme colors, the red and its 70pc variant, for the refresh spinner.
        srl_main.setColorSchemeColors(resources.getColor(R.color.sandbox_theme_red),
                resources.getColor(R.color.sandbox_theme_red_70pc));
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_my_documents);
        refreshAdapter();
    }

    @Override
    protected int getLayoutId() {
        // Uses the same layout id as PrintHistoryFragment, so both look up the same view ids.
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
        // The adapter is null until findViews has run, so an early call does nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds eleven entries each time it runs; it runs once, from the constructor.
     */
    private void populateFakeData() {
        if (items != null) {
            items.add(new MyDocumentsModel(1, "MX - 2018UC_20 GN150925_1637 28564.pdf", "2015-04-29 15:38:21", "256K"));
            items.add(new MyDocumentsModel(1, "MX - 2018UC_20 GN150925_1637 28564.pdf", "2015-04-29 15:38:21", "256K"));
            items.add(new MyDocumentsModel(1, "MX - 2018UC_20 GN150925_1637 28564.pdf", "2015-04-29 15:38:21", "256K"));
            items.add(new MyDocumentsModel(1, "MX - 2018UC_2SDF0150925_163728564.pdf", "2015-04-29 15:38:21", "256K"));
            items.add(new MyDocumentsModel(1, "MX - 2018UC_20SDFSDF SDF150925_163728564.pdf", "2015-04-29 15:38:21", "256K"));
            items.add(new MyDocumentsModel(1, "MX - 2018UC_20150ASDC925_163728564.pdf", "2015-04-29 15:38:21", "256K"));
            items.add(new MyDocumentsModel(1, "MX - 2018UASDASDC_20150925_163728564.pdf", "2015-04-29 15:38:21", "256K"));
            items.add(new MyDocumentsModel(1, "MX - 2018UC_20 GN150925_1637 28564.pdf", "2015-04-29 15:38:21", "256K"));
            items.add(new MyDocumentsModel(1, "MX - 2018UC_20150925_163728ASDAD564.pdf", "2015-04-29 15:38:21", "256K"));
            items.add(new MyDocumentsModel(1, "MX - 201ASDDADSDSDSD8UC_20150925_163728564.pdf", "2015-04-29 15:38:21", "256K"));
            items.add(new MyDocumentsModel(1, "MX - 2018UC_2015092ASDD5_163728564.pdf", "2015-04-29 15:38:21", "256K"));
        }
    }

    //endregion
}
