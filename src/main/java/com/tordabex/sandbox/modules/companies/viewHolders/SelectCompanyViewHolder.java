package com.tordabex.sandbox.modules.companies.viewHolders;

import android.app.Activity;
import android.view.View;

import com.caltevan.models.CompaniesModel;
import com.tordabex.sandbox.modules.companies.adapters.CompanyAdapter;
import com.tordabex.sandbox.network.serverRequests.UserProfileRequests;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * A company row to pick for the user's profile: a tap sets the profile's company, and the adapter
 * goes back once the profile is changed.
 */
public class SelectCompanyViewHolder extends CompanyViewHolder {

    public SelectCompanyViewHolder(View itemView, Activity activity, CompanyAdapter adapter) {
        super(itemView, activity, adapter);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        CompaniesModel model = getModel();
        if (model != null && model.getId() != null) {
            UserProfileRequests.modifyProfile(activity, adapter, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, String.valueOf(model.getId()));
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
