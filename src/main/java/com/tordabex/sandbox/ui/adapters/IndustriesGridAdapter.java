/*
 * Binds industry entries from the caller's list to TextView cells of a GridView. Each cell shows
 * the industry's name and is drawn activated while its model is selected.
 */
package com.tordabex.sandbox.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltevan.models.BasicInfoModel;
import com.tordabex.sandbox.R;

import java.util.List;

/**
 * Industry names for a GridView; a selected industry is drawn activated. The adapter holds the
 * caller's list, so changes to it show after notifyDataSetChanged.
 */
public class IndustriesGridAdapter extends BaseAdapter {

    private final List<BasicInfoModel> industries;

    public IndustriesGridAdapter(List<BasicInfoModel> industries) {
        this.industries = industries;
    }

    @Override
    public int getCount() {
        return industries == null ? 0 : industries.size();
    }

    @Override
    public BasicInfoModel getItem(int position) {
        return industries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the industries' own ids rather than their positions.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item layout's root is used directly as the TextView, and a recycled cell is reused
        // without inflating again.
        TextView tv_name = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_industry, parent, false));
        BasicInfoModel model = getItem(position);
        tv_name.setText(model.getName());
        // Activation follows the model on every bind, so a recycled cell does not keep the
        // previous industry's selected look.
        tv_name.setActivated(model.isSelected());
        return tv_name;
    }
}
