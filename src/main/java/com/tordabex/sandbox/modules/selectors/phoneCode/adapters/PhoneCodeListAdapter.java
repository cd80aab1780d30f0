/*
 * Feeds a list of phone codes to a RecyclerView, inflating item_phone_code rows whose holders get
 * the activity and the PhoneCodeList callback. Each bind records the row's index string by
 * position, so the next row can hide its header when it shares that string. This gives one header
 * for each run of equal index strings.
 */
package com.tordabex.sandbox.modules.selectors.phoneCode.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordabex.sandbox.R;
import com.tordabex.sandbox.models.PhoneCode;
import com.tordabex.sandbox.modules.selectors.phoneCode.PhoneCodeList;
import com.tordabex.sandbox.modules.selectors.phoneCode.viewHolders.PhoneCodeViewHolder;
import com.tordabex.sandbox.utils.CollectionUtils;

import java.util.List;

public class PhoneCodeListAdapter extends RecyclerView.Adapter<PhoneCodeViewHolder> {
    private final List<PhoneCode> items;
    private final LayoutInflater layoutInflater;

    /**
     * Holds the index string of each position seen so far in onBindViewHolder and fills only as
     * rows are bound.
     */
    private final SparseArray<String> indexArray = new SparseArray<>();

    private Activity activity;
    private PhoneCodeList phoneCodeList;

    public PhoneCodeListAdapter(Activity activity, PhoneCodeList phoneCodeList, List<PhoneCode> items) {
        this.activity = activity;
        this.phoneCodeList = phoneCodeList;
        this.items = items;

        layoutInflater = activity.getLayoutInflater();
    }

    @Override
    public PhoneCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.item_phone_code, parent, false);
        PhoneCodeViewHolder viewHolder = new PhoneCodeViewHolder(itemView, activity, phoneCodeList);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PhoneCodeViewHolder holder, int position) {
        holder.setModel(getItem(position));
        holder.updateView();

        String indexString = holder.getIndexString();
        // Stored before needsHeader runs, so that the following position can compare against it.
        indexArray.put(position, indexString);

        boolean headerVisible = needsHeader(position, indexString);
        holder.setHeaderVisible(headerVisible);
    }

    /**
     * Position 0 always gets a header. Otherwise the header is hidden only when the previous
     * position's cached string equals this one, e.g. 0 "A" and 1 "A" hide it at 1. If the previous
     * position was never bound, its entry is null and the header shows unless the current string
     * is also null.
     */
    private boolean needsHeader(int position, String currentIndexString) {
        boolean needsHeader = true;
        if (position > 0) {
            String previousString = indexArray.get(position - 1);
            if (TextUtils.equals(previousString, currentIndexString))
                needsHeader = false;
        }

        return needsHeader;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(items);
    }

    /**
     * Returns null for any position that CollectionUtils.validPosition rejects.
     */
    public PhoneCode getItem(int position) {
        return !CollectionUtils.validPosition(items, position) ? null :
                items.get(position);
    }
}
