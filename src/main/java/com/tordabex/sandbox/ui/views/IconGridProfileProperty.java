/*
 * Shows a titled section whose grid lists plain strings. The adapter is bound once to the data
 * list. setData replaces that list's contents in place and then tells the adapter to redraw.
 */
package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordabex.sandbox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A profile section: its title (attribute propertyTitle) above a grid of names, each with an icon.
 */
public class IconGridProfileProperty extends LinearLayout {

    /**
     * The adapter holds this same list, so it must be changed in place, never replaced.
     */
    private final List<String> data = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    public IconGridProfileProperty(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_icon_grid_profile_property, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProfileProperty);
        try {
            ((TextView) findViewById(R.id.tv_title)).setText(ta.getString(R.styleable.ProfileProperty_propertyTitle));
        } finally {
            ta.recycle();
        }
        ExpandableHeightGridView gv_items = (ExpandableHeightGridView) findViewById(R.id.gv_items);
        // Expanded so the grid takes the full height of all its rows inside a scrolling profile.
        gv_items.setExpanded(true);
        // Each string fills tv_name of one item_icon_grid cell.
        adapter = new ArrayAdapter<>(context, R.layout.item_icon_grid, R.id.tv_name, data);
        gv_items.setAdapter(adapter);
    }

    public void setData(List<String> items) {
        data.clear();
        // Null clears the grid.
        if (items != null) {
            data.addAll(items);
        }
        adapter.notifyDataSetChanged();
    }
}
