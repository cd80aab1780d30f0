/*
 * Binds a CompaniesModel to a row in updateView and turns the row's clicks into either opening the
 * company profile or a leave confirmation. The adapter reference is used two ways: its badge flag
 * decides whether the badge or the Leave button shows, and it receives the answer of the quit
 * request. Both actions need the model's id, so rows without one only show their text.
 */
package com.tordabex.sandbox.modules.companies.viewHolders;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.BuildingModel;
import com.caltevan.models.CompaniesModel;
import com.caltevan.utils.ImageController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.companies.adapters.CompanyAdapter;
import com.tordabex.sandbox.modules.companies.fragments.FragmentCompanyProfile;
import com.tordabex.sandbox.network.serverRequests.MemberRequests;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.ui.viewHolders.BaseViewHolder;
import com.tordabex.sandbox.ui.views.CompanyProfileHeaderView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * A company row: logo, name and building (or address); a tap opens the company's profile. When
 * the adapter shows the my-company badge (the user's own companies), the company the user created
 * is marked and every other one offers Leave, whose answer the adapter handles.
 */
public class CompanyViewHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * May be null; updateView then shows neither the badge nor Leave.
     */
    protected final CompanyAdapter adapter;
    protected ImageView iv_avatar;
    protected TextView tv_name;
    protected TextView tv_desc;
    protected View tv_badge;
    protected View bt_quit;

    public CompanyViewHolder(View itemView, Activity activity, CompanyAdapter adapter) {
        super(itemView, activity);
        this.adapter = adapter;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        tv_badge = view.findViewById(R.id.tv_badge);
        bt_quit = view.findViewById(R.id.bt_quit);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        rootView.setOnClickListener(this);
        ViewController.setListener(bt_quit, this);
    }

    @Override
    public CompaniesModel getModel() {
        return (CompaniesModel) super.getModel();
    }

    @Override
    public void updateView() {
        super.updateView();
        CompaniesModel model = getModel();
        // Without a model the row's views are left as they are.
        if (model == null) {
            return;
        }
        tv_name.setText(model.getName());
        BuildingModel building = model.getBuildingModel();
        // A building named "Tower A" shows "Tower A"; a missing building or one with an empty name
        // shows the company's address instead.
        String desc = building != null && !TextUtils.isEmpty(building.getName()) ? building.getName() : model.getAddress();
        ViewController.setText(tv_desc, desc);
        // Without an id, no image is requested.
        if (model.getId() != null) {
            ImageController.setImageThumbnail(activity, iv_avatar,
                    CompanyProfileHeaderView.getAvatarUrl(model.getId(), "medium"), R.drawable.ic_company_logo);
        }
        // The creator id is a string, so the current user's id is turned into text for the
        // comparison. For example, user 42 matches the creator "42", but never a null creator.
        boolean mine = String.valueOf(CurrentSession.getCurrentRestUserId()).equals(model.getCreator_id());
        boolean myList = adapter != null && adapter.isShowMyCompanyBadge();
        // Outside the my-companies list neither view shows; inside it, exactly one of the badge
        // and Leave shows.
        ViewController.setVisible(myList && mine, tv_badge);
        ViewController.setVisible(myList && !mine, bt_quit);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        CompaniesModel model = getModel();
        // Clicks on a row without a model or id do nothing, and the exit call still runs.
        if (model != null && model.getId() != null) {
            if (v.getId() == R.id.bt_quit) {
                confirmQuit(model);
            } else {
                Bundle args = new Bundle();
                args.putInt(FragmentCompanyProfile.COMPANY, model.getId());
                DetailActivityNoCollapsing.openWithFragment(activity, FragmentCompanyProfile.class.getName(), args, true);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void confirmQuit(final CompaniesModel model) {
        // Only the positive button sends the quit request; the message names the company being
        // left.
        new AlertDialog.Builder(activity, R.style.SandboxDialogBox)
                .setTitle(R.string.str_confirmation)
                .setMessage(activity.getString(R.string.str_leave_company_message, model.getName()))
                .setPositiveButton(R.string.str_leave_company, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter is passed as the callback, so it is the adapter that handles
                        // the quit answer.
                        MemberRequests.quitCompany(activity, adapter, model);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
