/*
 * Shows one contact-request row and turns its action button into Add, Accept or a disabled status,
 * depending on the request type and on who asked. It builds on ContactViewHolder: updateView first
 * lets the parent draw the letter header and member view, then sets the button state and the
 * request message. onClick runs the matching MemberRequests call for the button and passes any
 * other view to the parent, which opens the member detail screen. A long press on the row goes to
 * the callback given at construction.
 */
package com.tordabex.sandbox.modules.buddies.viewHolders;

import android.view.View;

import com.caltevan.akario.model.contentdata.BuddyRequestType;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.MemberModel;
import com.caltevan.models.MemberRequestModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.callbacks.RecyclerViewOnItemClickInterface;
import com.tordabex.sandbox.modules.buddies.adapters.ContactsAdapter;
import com.tordabex.sandbox.network.serverRequests.MemberRequests;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.tordabex.sandbox.ui.views.ContactRequestView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ContactRequestViewHolder extends ContactViewHolder implements View.OnLongClickListener {

    /**
     * Receives long presses on the row; when it is null a long press on the row is still consumed,
     * but nothing else happens.
     */
    private RecyclerViewOnItemClickInterface recyclerViewOnItemClickInterface;

    @Override
    public ContactRequestView getBasicMemberView() {
        // The cast assumes the layout's bmv_item is a ContactRequestView; any other
        // BasicMemberView makes this and every caller below throw ClassCastException.
        return (ContactRequestView) super.getBasicMemberView();
    }

    public ContactRequestViewHolder(View view, BaseActivity activity, ContactsAdapter adapter, RecyclerViewOnItemClickInterface recyclerViewOnItemClickInterface) {
        super(view, activity, adapter);

        this.recyclerViewOnItemClickInterface = recyclerViewOnItemClickInterface;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ContactRequestView contactRequestView = getBasicMemberView();

        // Both the action button and the row report to this holder, so onClick tells them apart by
        // view id.
        contactRequestView.setActionOnClickListener(this);
        bmv_item.setOnLongClickListener(this);
    }

    @Override
    public void updateView(int replayPos, MemberModel prevModel) {
        super.updateView(replayPos, prevModel);
        ContactRequestView contactRequestView = getBasicMemberView();

        MemberRequestModel model = getModel();
        // With no model the button is disabled and its text and the message are cleared, so a
        // recycled row shows no stale request.
        if (model == null) {
            contactRequestView.setActionEnable(false);
            contactRequestView.setActionText(null);

            contactRequestView.setDesc(null);
        } else {

            int buddyId = model.getProfile().getUser_id();
            Integer curUser = CurrentSession.getCurrentRestUserId();

            // A request whose profile is the current user gets no action button at all, and
            // setDesc is not called for it.
            if (curUser == buddyId) {
                contactRequestView.hideActionButton();
            } else {

                BuddyRequestType requestType = model.getRequestType();

                // A null request type is handled as none, so the row offers Add. Example: pending
                // with ask_user_id equal to the current user shows a disabled Requested button,
                // while pending from anyone else shows an enabled Accept.
                switch (requestType == null ? BuddyRequestType.none : requestType) {
                    case none:
                        contactRequestView.setActionEnable(true);
                        contactRequestView.setActionText(R.string.str_contact_add);
                        break;
                    case pending:

                        if (model.getAsk_user_id() == CurrentSession.getCurrentRestUserId()) {
                            contactRequestView.setActionEnable(false);
                            contactRequestView.setActionText(R.string.str_contact_requested);
                        } else {
                            contactRequestView.setActionEnable(true);
                            contactRequestView.setActionText(R.string.str_contact_accept);
                        }
                        break;
                    case accepted:
                        contactRequestView.setActionEnable(false);
                        contactRequestView.setActionText(R.string.str_contact_added);
                        break;
                }
                contactRequestView.setDesc(model.getMessage());
            }
        }
    }

    @Override
    public MemberRequestModel getModel() {
        return (MemberRequestModel) super.getModel();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_action:
                MemberRequestModel model = getModel();
                BuddyRequestType requestType = model.getRequestType();

                switch (requestType == null ? BuddyRequestType.none : requestType) {
                    case none:
                        // Adding sends the member's user id, while accepting below sends the
                        // request's own id from getId().
                        MemberRequests.addBuddy(activity, contactsAdapter, model.getUser_id(), null, model);
                        break;
                    case pending:
                        // Only requests sent by someone else can be accepted
                        if (model.getAsk_user_id() != CurrentSession.getCurrentRestUserId()) {
                            MemberRequests.acceptBuddy(activity, contactsAdapter, model.getId(), model);
                        }
                        break;
                    case accepted:
                        break;
                }
                break;
            default:
                // Clicks on the row itself fall through to ContactViewHolder, which opens the
                // member detail view.
                super.onClick(v);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true marks the long press as consumed; views other than bmv_item return false
        // so default handling continues.
        boolean consumed = true;
        switch (v.getId()) {
            case R.id.bmv_item:
                if (recyclerViewOnItemClickInterface != null) {
                    recyclerViewOnItemClickInterface.onRecyclerItemLongPress(getPosition(), getModel());
                }
                break;
            default:
                consumed = false;
        }

        return consumed;
    }
}
