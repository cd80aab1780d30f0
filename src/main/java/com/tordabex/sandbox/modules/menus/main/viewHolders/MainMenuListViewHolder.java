/*
 * Shows a SandboxMenu's items in a vertical RecyclerView. findViews sets a LinearLayoutManager.
 * Each updateView pushes the model's item list into a single MainMenuListAdapter, created on first
 * use, and then tells it the data changed.
 */
package com.tordabex.sandbox.modules.menus.main.viewHolders;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.menus.main.MainMenu;
import com.tordabex.sandbox.modules.menus.main.adapters.MainMenuListAdapter;
import com.tordabex.sandbox.modules.menus.main.models.SandboxMenu;
import com.tordabex.sandbox.modules.menus.main.models.SandboxMenuItem;
import com.tordabex.sandbox.ui.viewHolders.BaseViewHolder;

import java.util.List;

public class MainMenuListViewHolder extends BaseViewHolder {

    private MainMenu mainMenu;

    public MainMenuListViewHolder(View view, Activity activity, MainMenu mainMenu) {
        super(view, activity);
        this.mainMenu = mainMenu;
    }

    private RecyclerView rv_items;

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        rv_items = (RecyclerView) view.findViewById(R.id.rv_items);
        rv_items.setLayoutManager(new LinearLayoutManager(activity));
    }

    @Override
    protected void setListeners() {
        super.setListeners();
    }

    @Override
    public SandboxMenu getModel() {
        return (SandboxMenu) super.getModel();
    }

    private MainMenuListAdapter mainMenuListAdapter;

    @Override
    public void updateView() {
        super.updateView();
        // A model must be set first, since its item list is read without a null check.
        SandboxMenu model = getModel();
        List<SandboxMenuItem> sandboxMenuItems = model.getSandboxMenuItems();

        // Adapter
        assertAdapter();
        mainMenuListAdapter.setItems(sandboxMenuItems);
        // Requests a full refresh after the items are replaced; no per-item change ranges are
        // computed.
        mainMenuListAdapter.notifyDataSetChanged();
    }

    /**
     * Creates and attaches the adapter only once, so later updates reuse it and the RecyclerView
     * keeps the same adapter instance.
     */
    private void assertAdapter(){
        if (mainMenuListAdapter == null) {
            mainMenuListAdapter = new MainMenuListAdapter(activity, mainMenu);
            rv_items.setAdapter(mainMenuListAdapter);
        }
    }
}
