/*
 * Hosts three company-list tabs (nearby, service content, search) in a ViewPager with a tab strip.
 * A guest user starts on tab 1, and moving to any other tab asks them to log in; cancelling the
 * login sends them back to tab 1. The keyboard is hidden on every page scroll, scroll-state change
 * or selection. Network callbacks are accepted but do nothing here.
 */
package com.tordabex.sandbox.modules.companies.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltevan.akario.controller.ViewController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.callbacks.LoginInterface;
import com.tordabex.sandbox.ui.fragments.BaseFragment;
import com.tordabex.sandbox.ui.views.SandboxSmartTabLayout;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCompaniesDirectory extends BaseFragment implements
        ViewPager.OnPageChangeListener, LoginInterface {
    private CompaniesDirectoryAdapter adapter;
    private SandboxSmartTabLayout sstl_tabs;
    private ViewPager vp_companies;
    private boolean selectRecommended = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_companies_directory;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guest check is read once per fragment instance, so logging in later does not change
        // the opening tab until the fragment is created again.
        if (baseActivity.isGuestUser())
            selectRecommended = true;
        else
            selectRecommended = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }

    @Override
    protected void findViews(View parentView) {
        super.findViews(parentView);
        sstl_tabs = (SandboxSmartTabLayout) parentView.findViewById(R.id.sstl_tabs);
        vp_companies = (ViewPager) parentView.findViewById(R.id.vp_companies);
        vp_companies.addOnPageChangeListener(this);
        // Uses the child fragment manager so the tab fragments are nested inside this fragment and
        // follow its lifecycle.
        adapter = new CompaniesDirectoryAdapter(getChildFragmentManager());
        populateTabs();
        // Must come after populateTabs has set the adapter, since ViewPager ignores setCurrentItem
        // while it has no adapter. The listener is already attached, so selecting tab 1 fires
        // onPageSelected(1); that position is exempt from the guest prompt.
        if (selectRecommended)
            vp_companies.setCurrentItem(1);
        else
            vp_companies.setCurrentItem(0);
    }


    @Override
    protected void setListeners() {
        super.setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets both the activity title and the title through the base fragment's helper.
        activity.setTitle(R.string.title_companies);
        setTitle(R.string.title_companies);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    private void populateTabs() {
        vp_companies.setAdapter(adapter);
        sstl_tabs.setViewPager(vp_companies);
        sstl_tabs.setSeletcedItemTextColor(R.color.sandbox_theme_red);
        sstl_tabs.init();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ViewController.hideKeyboard(activity, activity.getCurrentFocus());
    }

    @Override
    public void onPageSelected(int position) {
        // The trace enter and exit calls bracket the body of the selection handler.
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        // Any tab other than 1 prompts a guest. The isShowingLoginDialog check stops a second
        // dialog when several selection events arrive while one is open.
        if (position != 1 && baseActivity.isGuestUser() && !baseActivity.isShowingLoginDialog)
            baseActivity.showLoginAlert(context, this);
        ViewController.hideKeyboard(activity, activity.getCurrentFocus());
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        ViewController.hideKeyboard(activity, activity.getCurrentFocus());
    }

    @Override
    public void onSuccess(String tag, Object object, JSONArray jsonArray) {

    }

    @Override
    public void onSuccess(String tag, Object object, JSONObject json) {

    }

    @Override
    public void onSuccess(String tag, Object object, String json) {

    }

    @Override
    public void onRedirectToLogin() {

    }

    @Override
    public void onCancelLogin() {
        // Sends a guest back to tab 1; the selection this fires does not prompt again, because
        // position 1 is exempt.
        vp_companies.setCurrentItem(1);
    }


    /**
     * FragmentPagerAdapter keeps each page fragment in the child manager and calls getItem only
     * when that position has no fragment yet.
     */
    public class CompaniesDirectoryAdapter extends FragmentPagerAdapter {

        public CompaniesDirectoryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public String getPageTitle(int position) {
            // Kept only for positions outside 0–2, which getCount never produces.
            String title = "not found";
            switch (position) {
                case 0:
                    title = getString(R.string.str_nearby_companies);
                    break;
                case 1:
                    title = getString(R.string.str_service_content);
                    break;
                case 2:
                    title = getString(R.string.title_search_company);
                    break;

            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            // Each position maps to a different CompaniesListBaseFragment subclass; positions
            // outside 0–2 give null.
            CompaniesListBaseFragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new FragmentNearbyCompaniesList();
                    break;
                case 1:
                    fragment = new FragmentIndustryCompaniesList();
                    break;
                case 2:
                    fragment = new FragmentSearchCompanyList();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases handled in getItem and getPageTitle.
            return 3;
        }


    }
}
