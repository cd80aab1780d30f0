/*
 * Shows one member's profile from the MemberModel in the arguments. onCreate works out the
 * starting relation from the request type, or else from the member's status. Each resume draws the
 * views at once and, for a positive user id, asks for the basic profile, which then replaces the
 * member's profile and redraws. updateViews is the single place the screen is drawn, and onResume
 * and both onSuccess branches call it. The send button is hidden for the user's own profile. The
 * add button is hidden for the user or an existing contact, and is disabled and relabelled while a
 * request is pending. Guest users get a login alert instead of either action.
 */
package com.tordabex.sandbox.modules.members.fragments;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.model.contentdata.BuddyRequestType;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.MemberModel;
import com.caltevan.models.MemberRequestModel;
import com.caltevan.models.UserProfileModel;
import com.caltevan.network.parsers.UserProfileParser;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.ChatController;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.modules.buddies.fragments.FragmentContactSearch;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.network.serverRequests.MemberRequests;
import com.tordabex.sandbox.network.serverRequests.UserProfileRequests;
import com.tordabex.sandbox.ui.fragments.BaseFragment;
import com.tordabex.sandbox.ui.views.BasicMemberView;
import com.tordabex.sandbox.utils.VolleyUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

/**
 * A member's profile (the member under "member"), refreshed from the basic profile. Others can be
 * added as contacts, with a message, and sent a message.
 */
public class FragmentMember extends BaseFragment implements View.OnClickListener {

    /**
     * Written by makeArguments and read by onCreate.
     */
    private static final String ARG_MEMBER = "member";

    private MemberModel member;
    /**
     * none, pending or accepted, as the server's buddy status; null when unknown.
     */
    private String relation;
    private BasicMemberView bmv_header;
    private TextView tv_company;
    private TextView tv_email;
    private TextView tv_phone;
    private TextView tv_about_me;
    private Button bt_add_contact;
    private Button bt_send_message;

    public static Bundle makeArguments(MemberModel model) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_MEMBER, model);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        Object object = args == null ? null : args.getSerializable(ARG_MEMBER);
        // A missing or wrong-typed argument yields an empty MemberModel, so the rest of the code
        // never handles a null member.
        member = object instanceof MemberModel ? (MemberModel) object : new MemberModel();
        // A request's type takes priority over status, so a pending MemberRequestModel gives
        // relation "pending" whatever its status says.
        if (member instanceof MemberRequestModel && ((MemberRequestModel) member).getRequestType() != null) {
            relation = ((MemberRequestModel) member).getRequestType().name();
        } else {
            relation = member.getStatus();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_member;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        bmv_header = (BasicMemberView) view.findViewById(R.id.bmv_header);
        tv_company = (TextView) view.findViewById(R.id.tv_company);
        tv_email = (TextView) view.findViewById(R.id.tv_email);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_about_me = (TextView) view.findViewById(R.id.tv_about_me);
        bt_add_contact = (Button) view.findViewById(R.id.bt_add_contact);
        bt_send_message = (Button) view.findViewById(R.id.bt_send_message);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ViewsController.setClickListener(bt_add_contact, this);
        ViewsController.setClickListener(bt_send_message, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
        // Only positive ids are fetched; otherwise the screen keeps what the arguments supplied.
        if (member.getUser_id() > 0) {
            UserProfileRequests.retrieveBasicProfile(context, this, member.getUser_id());
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    private void updateViews() {
        UserProfileModel profile = member.getProfile();
        String name = profile == null ? null : profile.getName();
        setTitle(TextUtils.isEmpty(name) ? getString(R.string.title_member) : name);
        bmv_header.updateView(profile, member.getBuilding());
        showText(tv_company, member.getCompany() == null ? null : member.getCompany().getName());
        showText(tv_email, profile == null ? null : profile.getEmail());
        showText(tv_phone, profile == null ? null : profile.getPhone());
        showText(tv_about_me, profile == null ? null : profile.getAbout_me());

        boolean isMe = member.getUser_id() == CurrentSession.getCurrentRestUserId();
        // A member counts as a contact if the relation is accepted or if their JID is among the
        // current session's friends, which covers members whose relation arrived unknown.
        boolean isContact = "accepted".equals(relation)
                || (profile != null && CurrentSession.getFriendByJID(profile.getJid()) != null);
        boolean requested = BuddyRequestType.pending.name().equals(relation);
        ViewController.setVisible(!isMe, bt_send_message);
        ViewController.setVisible(!isMe && !isContact, bt_add_contact);
        // Set even while the button is hidden. For example, relation "pending" from a non-contact
        // shows it disabled with the requested text.
        bt_add_contact.setEnabled(!requested);
        bt_add_contact.setText(requested ? R.string.str_contact_requested : R.string.str_add_contact);
    }

    /**
     * Hides the row when the text is null or empty, so blank profile fields show no empty lines.
     */
    private static void showText(TextView view, String text) {
        ViewController.setText(view, text);
        ViewController.setVisible(!TextUtils.isEmpty(text), view);
    }

    @Override
    public void onClick(View v) {
        // The enter and exit trace calls bracket every branch, including the guest alert.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (isGuestUser()) {
            showLoginAlert(null, "");
        } else if (v.getId() == R.id.bt_add_contact) {
            // This fragment is passed as the listener, and onSuccess handles the TAG_ADD_BUDDY
            // answer.
            FragmentContactSearch.askAndAddBuddy(context, this, member.getUser_id(), null);
        } else if (v.getId() == R.id.bt_send_message) {
            ChatController.openChat(activity, member.getProfile());
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onSuccess(String tag, Object key, JSONObject response) {
        if (UserProfileRequests.TAG_RETRIEVE_BASIC_PROFILE.equals(tag)) {
            UserProfileModel profile = UserProfileParser.parseProfile(context, response);
            // The answer may arrive after the fragment has left its activity, and updateViews
            // calls getString, which needs an attached fragment.
            if (profile != null && isAdded()) {
                member.setProfile(profile);
                updateViews();
            }
        } else if (MemberRequests.TAG_ADD_BUDDY.equals(tag)) {
            // Set before the isAdded check, so the in-memory relation records the request even if
            // the views cannot be redrawn.
            relation = BuddyRequestType.pending.name();
            if (isAdded()) {
                updateViews();
                SnackUtils.showSnackToast(parentView, R.string.str_contact_request_sent, false);
            }
        }
    }

    @Override
    public void onError(String tag, Object key, int errorCode, VolleyError error) {
        super.onError(tag, key, errorCode, error);
        // Shows a snackbar for a failed profile or add-contact request; the views stay as they
        // were.
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }
}
