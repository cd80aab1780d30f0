/*
 * Runs a member search only when the query is submitted, never while typing. The answer is listed
 * as request rows built by toRequestModels, so each row's button reflects the member's relation to
 * the user. The adapter gets this fragment as its item callback. A long press goes through
 * askAndAddBuddy, whose dialog sends the request with the typed message and routes the answer to
 * the adapter. Both static helpers take their context and callback as arguments and keep no state
 * of this fragment.
 */
package com.tordabex.sandbox.modules.buddies.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.model.contentdata.BuddyRequestType;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.MemberRequestModel;
import com.caltevan.network.parsers.MemberParser;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.callbacks.RecyclerViewOnItemClickInterface;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.modules.buddies.adapters.ContactsAdapter;
import com.tordabex.sandbox.network.serverRequests.MemberRequests;
import com.tordabex.sandbox.ui.fragments.BaseFragment;
import com.tordabex.sandbox.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Finds people to add as contacts. A row's button sends a plain request; a long press asks for a
 * message to send with it; a tap opens the member.
 */
public class FragmentContactSearch extends BaseFragment implements SearchView.OnQueryTextListener,
        RecyclerViewOnItemClickInterface {

    private SearchView sv_search;
    private RecyclerView rv_items;
    private TextView tv_empty_banner;
    private ContactsAdapter adapter;
    /**
     * Filled in place from each search answer and shown by the adapter built in findViews.
     */
    private final List<MemberRequestModel> results = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_search;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        sv_search = (SearchView) view.findViewById(R.id.sv_search);
        rv_items = (RecyclerView) view.findViewById(R.id.rv_items);
        tv_empty_banner = (TextView) view.findViewById(R.id.tv_empty_banner);
        rv_items.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ContactsAdapter(baseActivity, results, this);
        rv_items.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        sv_search.setOnQueryTextListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_search_contacts);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The keyboard is hidden and a wait dialog shown; the search answer in onSuccess hides the
        // dialog again.
        ViewsController.hideKeyboard(sv_search);
        showWaitDialog();
        // The query is trimmed, so "  amy " searches for "amy".
        MemberRequests.searchBuddies(context, this, query.trim());
        // Returning true tells SearchView the submit has been handled here, so it does not run its
        // own search action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // No request is sent per keystroke; returning false leaves the default behaviour to
        // SearchView.
        return false;
    }

    @Override
    public void onSuccess(String tag, Object key, JSONArray response) {
        if (MemberRequests.TAG_SEARCH_BUDDIES.equals(tag)) {
            hideWaitDialog();
            // Each answer replaces the previous results completely; an empty answer clears the
            // list and shows the banner.
            results.clear();
            results.addAll(toRequestModels(context, response));
            adapter.notifyDataSetChanged();
            ViewController.setVisible(results.isEmpty(), tv_empty_banner);
        }
    }

    @Override
    public void onError(String tag, Object key, int errorCode, VolleyError error) {
        super.onError(tag, key, errorCode, error);
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }

    @Override
    public void onRecyclerItemClick(View v, int position) {
    }

    @Override
    public void onRecyclerItemLongPress(int position, Object obj) {
        // The guard makes long presses on anything but a request row do nothing.
        if (obj instanceof MemberRequestModel) {
            MemberRequestModel model = (MemberRequestModel) obj;
            // A request is offered only when none is pending or accepted and the row is not the
            // user's own account; long presses on other rows do nothing.
            if (model.getRequestType() != BuddyRequestType.pending && model.getRequestType() != BuddyRequestType.accepted
                    && model.getUser_id() != CurrentSession.getCurrentRestUserId()) {
                // the adapter marks the row as requested
                askAndAddBuddy(context, adapter, model.getUser_id(), model);
            }
        }
    }

    /**
     * Member rows (whose "status" is the relation to the current user) as request rows, so their
     * button adds, or shows the request as sent or the member as added.
     */
    public static List<MemberRequestModel> toRequestModels(Context context, JSONArray members) {
        // Rows without a profile are dropped, so the returned list can be shorter than the array.
        List<MemberRequestModel> models = new ArrayList<>();
        for (MemberRequestModel model : MemberParser.parseBuddyRequests(context, members)) {
            if (model.getProfile() != null) {
                // a member row carries no request id, so a pending one is shown as sent, never
                // to be accepted here
                if (model.getRequestType() == BuddyRequestType.pending) {
                    model.setAsk_user_id(CurrentSession.getCurrentRestUserId());
                }
                models.add(model);
            }
        }
        return models;
    }

    /**
     * Asks for an optional message, then sends the contact request; the answer goes to callback
     * with model (may be null) under MemberRequests.TAG_ADD_BUDDY.
     */
    public static void askAndAddBuddy(final Context context, final NetworkResponseInterface callback,
                                      final int userId, final MemberRequestModel model) {
        // A new EditText is built for each dialog; its text is read only when Send is pressed.
        final EditText et_message = new EditText(context);
        et_message.setHint(R.string.str_contact_request_hint);
        new AlertDialog.Builder(context, R.style.SandboxDialogBox)
                .setTitle(R.string.str_add_contact)
                .setView(et_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.str_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The message is trimmed at click time, and an empty field sends an empty
                        // message. Cancel sends nothing at all.
                        MemberRequests.addBuddy(context, callback, userId, et_message.getText().toString().trim(), model);
                    }
                })
                .show();
    }
}
