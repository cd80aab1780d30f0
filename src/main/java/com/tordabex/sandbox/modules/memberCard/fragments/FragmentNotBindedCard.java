/*
 * Tells a user without an authed card that they have none, with a title taken from the arguments,
 * and any click on its button opens the membership web page.
 */
package com.tordabex.sandbox.modules.memberCard.fragments;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.network.serverRequests.UserAccountRequests;
import com.tordabex.sandbox.ui.fragments.BaseFragment;

/**
 * Shown instead of the member card while the user has no authed card: it says so and offers the
 * membership page, where a membership is bought.
 */
public class FragmentNotBindedCard extends BaseFragment implements View.OnClickListener {
    /**
     * Key shared by makeArguments and onResume.
     */
    private static final String TITLE = "title";

    public static Bundle makeArguments(int titleRes) {
        Bundle args = new Bundle();
        args.putInt(TITLE, titleRes);
        return args;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_not_binded_card;
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Looked up through rootView, so the layout must already be inflated when listeners are
        // set.
        rootView.findViewById(R.id.bt_vip).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        // Missing arguments or a title of 0 fall back to the member card title, since 0 never
        // names a resource.
        setTitle(args != null && args.getInt(TITLE) != 0 ? args.getInt(TITLE) : R.string.str_member_card);
    }

    @Override
    public void onClick(View v) {
        // The page opens for any click, because bt_vip is the only view given this listener.
        NavigationController.goToWebView(context, R.string.str_become_member, UserAccountRequests.URL_VIP_WEBPAGE);
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
