/*
 * Shows the user's orders in swipeable tabs, one per order status, with a tab strip linked to a
 * ViewPager. The pager's adapter makes a FragmentOrderList for each position and passes it the
 * status at that index of STATUSES, where null stands for all orders. Tab titles come from TITLES
 * at the same index. The tab strip is tied to the pager, given its selected text colour and then
 * initialised.
 */
package com.tordabex.sandbox.modules.orders.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.fragments.BaseFragment;
import com.tordabex.sandbox.ui.views.SandboxSmartTabLayout;

/**
 * The user's orders, one tab per status: all, unpaid, paid, completed and cancelled. Each tab is
 * a FragmentOrderList for its status.
 */
public class OrderHistoryFragment extends BaseFragment {
    /** null lists every order */
    private static final String[] STATUSES = {null, "unpaid", "paid", "completed", "cancelled"};
    /**
     * Parallel to STATUSES: index i titles the tab for STATUSES[i], and getCount uses
     * STATUSES.length, so both arrays need the same length.
     */
    private static final int[] TITLES = {R.string.str_order_all, R.string.str_order_unpaid,
            R.string.str_order_paid, R.string.str_order_completed, R.string.str_order_cancelled};

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_history;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        ViewPager vp_orders = (ViewPager) view.findViewById(R.id.vp_orders);
        // the tab fragments belong to this fragment
        vp_orders.setAdapter(new OrdersPagerAdapter(getChildFragmentManager()));
        SandboxSmartTabLayout sstl_tabs = (SandboxSmartTabLayout) view.findViewById(R.id.sstl_tabs);
        sstl_tabs.setViewPager(vp_orders);
        sstl_tabs.setSeletcedItemTextColor(R.color.sandbox_theme_red);
        sstl_tabs.init();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.str_my_orders);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    private class OrdersPagerAdapter extends FragmentPagerAdapter {

        OrdersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when it holds no fragment yet for a position; the
         * status goes in the arguments, and position 0 passes null, so that list shows every
         * order.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putString(FragmentOrderList.PARAM_STATUS, STATUSES[position]);
            FragmentOrderList fragment = new FragmentOrderList();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getString of the enclosing fragment turns the title resource at this position into
            // text.
            return getString(TITLES[position]);
        }

        @Override
        public int getCount() {
            return STATUSES.length;
        }
    }
}
