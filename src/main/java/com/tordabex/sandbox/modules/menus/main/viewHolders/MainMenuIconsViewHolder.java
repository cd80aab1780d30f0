/*
 * Shows a SandboxMenu's items as a grid. Each updateView builds a new MainMenuIconsAdapter from
 * the model's item list and MainMenu, then attaches it to the grid view.
 */
package com.tordabex.sandbox.modules.menus.main.viewHolders;

import android.app.Activity;
import android.view.View;

import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.menus.main.MainMenu;
import com.tordabex.sandbox.modules.menus.main.adapters.MainMenuIconsAdapter;
import com.tordabex.sandbox.modules.menus.main.models.SandboxMenu;
import com.tordabex.sandbox.modules.menus.main.models.SandboxMenuItem;
import com.tordabex.sandbox.ui.viewHolders.BaseViewHolder;
import com.tordabex.sandbox.ui.views.ExpandableHeightGridView;

import java.util.List;

public class MainMenuIconsViewHolder extends BaseViewHolder {

    private MainMenu mainMenu;

    public MainMenuIconsViewHolder(View view, Activity activity, MainMenu mainMenu) {
        super(view, activity);
        this.mainMenu = mainMenu;
    }

    private ExpandableHeightGridView gv_drawer_icons;

    @Override
    protected void findViews(View view) {
        gv_drawer_icons = (ExpandableHeightGridView) view.findViewById(R.id.gv_drawer_icons);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
    }

    @Override
    public SandboxMenu getModel() {
        return (SandboxMenu) super.getModel();
    }

    private MainMenuIconsAdapter gridAdapter;

    @Override
    public void updateView() {
        super.updateView();
        // A model must be set before updateView, since its item list is read without a null check.
        SandboxMenu model = getModel();
        List<SandboxMenuItem> sandboxMenuItems = model.getSandboxMenuItems();
        // A new adapter replaces the previous one on every call, so no adapter state carries over
        // between updates.
        gridAdapter = new MainMenuIconsAdapter(activity, sandboxMenuItems, mainMenu);
        gv_drawer_icons.setExpanded(true);
        gv_drawer_icons.setAdapter(gridAdapter);
    }
}
