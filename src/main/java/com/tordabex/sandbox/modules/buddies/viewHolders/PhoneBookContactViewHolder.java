/*
 * Contact-request row for phone book entries that shows its letter header in a separate tv_header
 * text view instead of the ContactView indicator. Binding, the action button and click handling
 * all come from ContactRequestViewHolder.
 */
package com.tordabex.sandbox.modules.buddies.viewHolders;

import android.view.View;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.models.MemberModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.callbacks.RecyclerViewOnItemClickInterface;
import com.tordabex.sandbox.modules.buddies.adapters.ContactsAdapter;
import com.tordabex.sandbox.ui.activities.BaseActivity;

public class PhoneBookContactViewHolder extends ContactRequestViewHolder {

    private TextView tv_header;

    public PhoneBookContactViewHolder(View view, BaseActivity activity, ContactsAdapter adapter, RecyclerViewOnItemClickInterface recyclerViewOnItemClickInterface) {
        super(view, activity, adapter, recyclerViewOnItemClickInterface);
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        tv_header = ((TextView) view.findViewById(R.id.tv_header));
    }

    @Override
    protected void setListeners() {
        super.setListeners();
    }

    @Override
    public void updateView(int replayPos, MemberModel prevModel) {
        super.updateView(replayPos, prevModel);
    }

    @Override
    protected void setIndicator(boolean isFirstItem, String indicatorTitle) {
        // Shows the header whether or not this is the first row: isFirstItem is ignored and the
        // divider is left untouched, unlike in ContactViewHolder. The layout must provide
        // tv_header, since setText is called on it directly.
        ViewController.setVisibility(tv_header, View.VISIBLE);
        tv_header.setText(indicatorTitle);
    }

    @Override
    protected void hideIndicator() {
        ViewController.setVisibility(tv_header, View.GONE);
    }
}
