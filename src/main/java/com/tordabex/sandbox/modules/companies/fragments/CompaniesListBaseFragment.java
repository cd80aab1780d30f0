/*
 * Adds the shared fragment_companies layout and its extra widgets (industry grid, search field,
 * message text, icon) to the paged company list base. Requests, caching and preloading are left to
 * subclasses, and the icon starts hidden.
 */
package com.tordabex.sandbox.modules.companies.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;

import com.caltevan.akario.controller.ViewController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.views.ExpandableHeightGridView;

public abstract class CompaniesListBaseFragment extends CompaniesBaseFragment {
    protected ExpandableHeightGridView gv_industries;
    protected SearchView sv_search;
    protected View widgets;
    protected View rl_grid;
    protected AppCompatTextView tv_message;
    protected ImageView iv_icon;


    @Override
    protected int getLayoutId() {
        // This layout must contain the ids looked up here and also the list, refresh and
        // empty-banner ids the base class finds.
        return R.layout.fragment_companies;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    protected void onCustomerResume() {
        // Same effect as the base onResume: a first-page reload that replaces the current list.
        onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void findViews(View parentView) {
        super.findViews(parentView);
        widgets = parentView.findViewById(R.id.widgets);
        rl_grid = parentView.findViewById(R.id.rl_grid);
        gv_industries = (ExpandableHeightGridView) parentView.findViewById(R.id.gv_industries);
        sv_search = (SearchView) parentView.findViewById(R.id.sv_search);
        tv_message = (AppCompatTextView) parentView.findViewById(R.id.tv_message);
        iv_icon = (ImageView) parentView.findViewById(R.id.iv_icon);
        // The icon is hidden on every view creation; anything that needs it must show it again.
        ViewController.hideView(iv_icon);
    }
}
