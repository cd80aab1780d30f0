/*
 * Shows the signed-in user's full profile. onResume first draws the profile cached in per-user
 * preferences, then requests the full profile from the server. The retrieve_full_profile answer is
 * parsed, shown, saved back to preferences and drawn again, so the cache is refreshed on each
 * visit. Errors for that tag show a snack, network loss goes to the base no-network sequence, and
 * the edit button opens the edit-profile screen.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.common.CurrentSession;
import com.caltevan.network.parsers.UserProfileParser;
import com.caltevan.utils.SandboxPreferences;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.network.serverRequests.UserProfileRequests;
import com.tordabex.sandbox.utils.VolleyUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

/**
 * this screen represent user profile full data
 */
public class FragmentUserProfile extends BaseProfileFragment {

    //region variables
    private SandboxPreferences sandboxPreferences;
    //endregion

    public FragmentUserProfile() {
    }

    //region overridden methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are opened per current username, so each user's cached profile is kept
        // apart.
        sandboxPreferences = SandboxPreferences.getInstance(activity, CurrentSession.getCurrentUserUsername());
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewController.showView(bt_edit);
        setTitle(R.string.title_user_profile);
        // The cached profile is read by the current user id and drawn before the network answer
        // arrives.
        profile = sandboxPreferences.getProfileById(context, String.valueOf(CurrentSession.getCurrentRestUserId()));
        updateViews();
        // getUserID supplies the same current user id used for the cache lookup.
        UserProfileRequests.retrieveFullProfile(context, this, getUserID());
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ViewsController.setClickListener(bt_edit, this);
        fip_header.enableCoverAndAvatarPreview(true);
    }

    @Override
    protected int getUserID() {
        return CurrentSession.getCurrentRestUserId();
    }

    @Override
    public void onSuccess(String tag, Object extraData, JSONObject response) {
        // The base class handles the answer first; only retrieve_full_profile is handled here.
        super.onSuccess(tag, extraData, response);
        if ("retrieve_full_profile".equals(tag)) {
            //user full profile data received
            profile = UserProfileParser.parseProfile(context, response);
            ViewController.showView(ll_main_container);
            // The raw JSON is saved under the user id parsed from the response, which onResume
            // reads on the next visit.
            sandboxPreferences.saveUserProfile(context, String.valueOf(profile.getUser_id()), response);
            updateViews();
        }
    }

    @Override
    public void onNetworkUnAvailable(String tag, Object extraData, boolean isConnectedToInternet) {
        super.initNoNetworkSequence(isConnectedToInternet);
    }

    @Override
    public void onError(String tag, Object extraData, int errorCode, VolleyError error) {
        super.onError(tag, extraData, errorCode, error);
        // The snack is shown only for the profile request; other tags rely on the base handling
        // above.
        if ("retrieve_full_profile".equals(tag)) {
            VolleyUtils.showErrorSnack(VolleyUtils.getErrorObject(error), parentView);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.bt_edit:
                // Opens the edit screen with no extra data.
                NavigationController.goToFragmentInDetailActivityWithNoCollapsing(context, FragmentType.EDIT_USER_PROFILE, null);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    //endregion
}
