/*
 * Opens a member's profile in DetailActivityNoCollapsing, building the fragment arguments from a
 * MemberModel. A bare UserProfileModel is first wrapped in a new MemberModel.
 */
package com.tordabex.sandbox.controllers;

import android.app.ActivityOptions;
import android.content.Context;
import android.os.Bundle;

import com.caltevan.models.MemberModel;
import com.caltevan.models.UserProfileModel;
import com.tordabex.sandbox.modules.members.fragments.FragmentMember;

/**
 * Member Controller
 *
 */
public class MemberController {

    /**
     * Open Fragment to show Member Profile
     */
    public static void openMemberProfile(Context context, MemberModel model, ActivityOptions options) {

        Bundle child_bundle = FragmentMember.makeArguments(model);
        // Uses the NavigationController overload that keeps the opened fragment in the back stack.
        NavigationController.goToFragmentInDetailActivityWithNoCollapsing(context,
                FragmentType.MEMBER, child_bundle, options);

    }

    /**
     * Open Fragment to show Member Profile
     */
    public static void openMemberProfile(Context context, UserProfileModel profileModel, ActivityOptions options) {
        // A null profile opens nothing.
        if (profileModel != null) {
            MemberModel model = new MemberModel();
            model.setProfile(profileModel);
            openMemberProfile(context, model, options);
        }
    }

}
