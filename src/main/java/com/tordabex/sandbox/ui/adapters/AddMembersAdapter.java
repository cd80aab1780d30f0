/*
 * Binds each member of the caller's list to an AddMemberViewHolder. Each holder gets both its
 * member and the one before it, so it can decide whether a new letter group starts.
 */
package com.tordabex.sandbox.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.caltevan.models.MemberModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.tordabex.sandbox.ui.viewHolders.AddMemberViewHolder;

import java.util.List;

/**
 * Checkable member rows, grouped by the letter headers AddMemberViewHolder draws from the row
 * before. The adapter holds the caller's list.
 */
public class AddMembersAdapter extends RecyclerView.Adapter<AddMemberViewHolder> {

    private final BaseActivity activity;
    private final List<MemberModel> members;

    public AddMembersAdapter(BaseActivity activity, List<MemberModel> members) {
        this.activity = activity;
        this.members = members;
    }

    @Override
    public AddMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddMemberViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_add_member, parent, false), activity);
    }

    @Override
    public void onBindViewHolder(AddMemberViewHolder holder, int position) {
        holder.setModel(members.get(position));
        // Position 0 gets null as the previous member, so the first row has nothing to compare
        // with; at position 3 the holder compares against members.get(2).
        holder.updateView(position, position > 0 ? members.get(position - 1) : null);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return members == null ? 0 : members.size();
    }
}
