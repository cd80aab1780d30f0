/*
 * Supplies one grid cell per share model, setting the model's icon and title resources on a reused
 * or newly inflated cell.
 */
package com.tordabex.sandbox.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevan.models.ShareModel;
import com.tordabex.sandbox.R;

import java.util.List;

/**
 * The share targets of the web view's share dialog, each an icon over its title.
 */
public class ShareGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<ShareModel> items;

    public ShareGridAdapter(Context context, List<ShareModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return items == null ? 0 : items.size();
    }

    @Override
    public ShareModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the model rather than the position, so they follow a target when the list
        // order changes.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_share, parent, false);
        // The icon and title are resource ids held by the model, and getTitleRes goes to setText
        // as a string resource, not as text.
        ShareModel model = getItem(position);
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(model.getIconRes());
        ((TextView) view.findViewById(R.id.tv_name)).setText(model.getTitleRes());
        return view;
    }
}
