/*
 * Hosts two tabs in a ViewPager built from paired constant arrays. The fragment type at each index
 * is created through FragmentController, and the title at the same index labels that tab.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentController;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.ui.views.SandboxSmartTabLayout;

/**
 * The prints manager, reached from the print points row of the print home: one tab for the
 * user's documents and one for the print history.
 */
public class FragmentPrintsManager extends BaseFragment {
    /**
     * TABS and TITLES must keep the same length and order; getCount uses TABS, so a missing title
     * would throw in getPageTitle.
     */
    private static final int[] TABS = {FragmentType.MY_DOCUMENTS, FragmentType.PRINT_HISTORY};
    private static final int[] TITLES = {R.string.title_my_documents, R.string.title_print_history};

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_prints_manager;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        ViewPager vp_prints = (ViewPager) view.findViewById(R.id.vp_prints);
        // the tab fragments belong to this fragment
        vp_prints.setAdapter(new PrintsPagerAdapter(getChildFragmentManager()));
        SandboxSmartTabLayout sstl_tabs = (SandboxSmartTabLayout) view.findViewById(R.id.sstl_tabs);
        sstl_tabs.setViewPager(vp_prints);
        // Only the selected tab's text uses the theme red; init runs last, once the pager and
        // colour are set.
        sstl_tabs.setSeletcedItemTextColor(R.color.sandbox_theme_red);
        sstl_tabs.init();
    }

    @Override
    public void handleMessage(Message msg) {
    }

    private class PrintsPagerAdapter extends FragmentPagerAdapter {

        PrintsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its manager holds no fragment for the
            // position yet, so each page is created once while it is kept.
            return FragmentController.getFragment(TABS[position]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TITLES[position]);
        }

        @Override
        public int getCount() {
            return TABS.length;
        }
    }
}
