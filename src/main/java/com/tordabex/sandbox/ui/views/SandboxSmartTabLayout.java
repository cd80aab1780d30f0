/*
 * Mirrors a ViewPager's pages as equally wide text tabs. setViewPager registers this view as a
 * page listener, and init builds one tab per adapter page and marks the current one. After that,
 * onPageSelected recolours the tabs whenever the pager moves, by swipe or by a tab tap. Tabs are
 * rebuilt only by init, so a change in the page count needs another init call.
 */
package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordabex.sandbox.R;

/**
 * A row of equal tabs for a ViewPager, one per page title. Tapping a tab shows its page; the tab
 * of the current page is drawn in the selected colour.
 */
public class SandboxSmartTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    /**
     * Default selected colour. A new value applies from the next selection.
     */
    private int selectedColorRes = R.color.sandbox_theme_red;

    public SandboxSmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager so its page changes stop recolouring these tabs.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
    }

    public void setSeletcedItemTextColor(int colorRes) {
        selectedColorRes = colorRes;
    }

    /**
     * Builds the tabs from the pager's adapter; call after setViewPager.
     */
    public void init() {
        // Clears the old tabs so init can run again without doubling them.
        removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = (TextView) inflater.inflate(R.layout.item_smart_tab, this, false);
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at tap time, so a tap goes to whichever pager was set last.
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share; for example 3 tabs each take a
            // third of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Marks the starting page, since no page-selected event fires for it.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        int selected = ContextCompat.getColor(getContext(), selectedColorRes);
        int normal = ContextCompat.getColor(getContext(), R.color.sandbox_tab_text);
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // Child index equals page index because init adds exactly one tab per page, in order.
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? selected : normal);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
