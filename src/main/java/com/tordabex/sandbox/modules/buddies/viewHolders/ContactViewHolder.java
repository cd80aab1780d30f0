/*
 * Binds a member row in a contact list: the member's profile and building go to a BasicMemberView,
 * and a first-letter header is shown only where the letter changes from the previous row.
 * updateView turns the current name into pinyin, takes its first character through
 * getNameFirstLetter and compares it with the previous row's letter in updateIndicator, which then
 * calls setIndicator or hideIndicator. Subclasses override those two methods to draw the header
 * elsewhere. Tapping the row opens the member detail screen with the model passed in a bundle.
 */
package com.tordabex.sandbox.modules.buddies.viewHolders;

import android.app.ActivityOptions;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.models.BuildingModel;
import com.caltevan.models.MemberModel;
import com.caltevan.models.UserProfileModel;
import com.caltevan.utils.PingYinUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.modules.buddies.adapters.ContactsAdapter;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.tordabex.sandbox.ui.viewHolders.BaseViewHolder;
import com.tordabex.sandbox.ui.views.BasicMemberView;
import com.tordabex.sandbox.ui.views.ContactView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * View holder for RecycleView with MemberModel.
 */
public class ContactViewHolder extends BaseViewHolder implements View.OnClickListener {

    protected BasicMemberView bmv_item;
    protected View v_divider;
    /**
     * Header labels for names that start with neither an ASCII letter nor a digit (otherLetter)
     * and for names that start with a digit (number).
     */
    protected String otherLetter = "*";
    protected String number = "#";
    /**
     * Kept for subclasses, which pass it to the request calls that add or accept a buddy.
     */
    protected ContactsAdapter contactsAdapter;

    public ContactViewHolder(View view, BaseActivity activity, ContactsAdapter adapter) {
        super(view, activity);
        this.contactsAdapter = adapter;
    }

    public BasicMemberView getBasicMemberView() {
        return bmv_item;
    }

    /**
     * Replaces the view that getBasicMemberView, updateView and both indicator methods work on.
     */
    public void setContactView(ContactView bmv_item) {
        this.bmv_item = bmv_item;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);

        bmv_item = (BasicMemberView) view.findViewById(R.id.bmv_item);
        v_divider = view.findViewById(R.id.v_divider);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        bmv_item.setOnClickListener(this);
    }

    protected String getNameFirstLetter(String itemNamePingYin) {

        String indicatorIdentifier = null;
        // Maps the pinyin name to a header label and keeps the letter's case: "zhang" gives "z",
        // "Li" gives "L", "3d" gives "#", and a null, empty or non-ASCII start gives "*".
        if (TextUtils.isEmpty(itemNamePingYin)) {
            indicatorIdentifier = otherLetter;
        } else {

            char firstLetter = itemNamePingYin.charAt(0);

            if (firstLetter >= 'a' && firstLetter <= 'z') {
                indicatorIdentifier = String.valueOf(firstLetter);
            } else if (firstLetter >= 'A' && firstLetter <= 'Z') {
                indicatorIdentifier = String.valueOf(firstLetter);
            } else if (firstLetter >= '0' && firstLetter <= '9') {
                indicatorIdentifier = number;
            } else {
                indicatorIdentifier = otherLetter;
            }
        }
        return indicatorIdentifier;
    }

    /**
     * Update member view.
     */
    public void updateView(int replayPos, MemberModel prevModel) {
        super.updateView();

        MemberModel model = getModel();

        // Profile and building fall back to null when there is no model, so the member view is
        // still updated, with nulls.
        UserProfileModel userProfileModel = model != null ? model.getProfile() : null;

        BuildingModel buildingModel = model != null ? model.getBuilding() : null;

        String nameWithPingYin = PingYinUtil.getPingYin(userProfileModel != null ? userProfileModel.getName() : null);
        
        // The current name comes from the profile, while updateIndicator reads the previous row's
        // name from prevModel.getName().
        updateIndicator(nameWithPingYin, prevModel);
        bmv_item.updateView(userProfileModel, buildingModel);
    }

    protected void updateIndicator(String nameWithPingYin, MemberModel prevModel) {
        String currLetter = getNameFirstLetter(nameWithPingYin);

        // A null prevModel marks the first row, whose header is shown with the divider hidden.
        // Otherwise the letters are compared ignoring case, so "a" after "A" shares one header,
        // while "B" after "a" starts a new one with the divider shown above it.
        if (prevModel == null) {
            setIndicator(true, currLetter);
        } else {
            String prevName = PingYinUtil.getPingYin(prevModel.getName());
            String prevLetter = getNameFirstLetter(prevName);

            if (!currLetter.equalsIgnoreCase(prevLetter)) {
                setIndicator(false, currLetter);
            } else {
                hideIndicator();
            }
        }
    }

    protected void setIndicator(boolean isFirstItem, String indicatorTitle) {
        // Only a ContactView has an indicator; for any other BasicMemberView this method and
        // hideIndicator do nothing.
        if (bmv_item instanceof ContactView) {
            ViewController.setVisibility(v_divider, isFirstItem ? View.GONE : View.VISIBLE);
            ((ContactView) bmv_item).setIndicatorVisibility(View.VISIBLE);
            ((ContactView) bmv_item).setIndicator(indicatorTitle);
        }
    }

    protected void hideIndicator() {
        if (bmv_item instanceof ContactView) {
            ViewController.setVisibility(v_divider, View.GONE);
            ((ContactView) bmv_item).setIndicatorVisibility(View.GONE);
        }
    }

    public MemberModel getModel() {
        return (MemberModel) super.getModel();
    }

    public void openModelDetailView() {
        MemberModel memberModel = getModel();

        if (memberModel != null) {
            Bundle childBundle = new Bundle();
            childBundle.putSerializable("member", memberModel);

            // The shared-element transition on the avatar needs API 21 (Lollipop); older versions
            // navigate without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, bmv_item.getAvatarViewPair());

                NavigationController.goToFragmentInDetailActivityWithNoCollapsing(activity, FragmentType.MEMBER, childBundle, options);
            } else {
                NavigationController.goToFragmentInDetailActivityWithNoCollapsing(activity, FragmentType.MEMBER, childBundle);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int vId = v.getId();
        // Only a click on the row view opens details; subclasses handle their own view ids before
        // delegating here.
        if (vId == bmv_item.getId()) {
            openModelDetailView();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
