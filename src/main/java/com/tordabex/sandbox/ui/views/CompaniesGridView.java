/*
 * Reuses the grid building of BuddiesGridView by overriding every data hook to read from companies
 * instead of the inherited members list. setCompanies replaces the list and rebuilds the grid at
 * once. The title and placeholder come from company resources.
 */
package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;

import com.caltevan.akario.model.InstanceModel;
import com.caltevan.akario.model.contentdata.TargetType;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.CompaniesModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.modules.companies.fragments.FragmentCompanyProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The companies counterpart of BuddiesGridView: company logos and names; a tap opens the company
 * profile.
 */
public class CompaniesGridView extends BuddiesGridView {

    /**
     * Assigned by its field initialiser after the parent constructor finishes; the parent
     * constructor only calls getTitleRes, which does not touch it.
     */
    private List<CompaniesModel> companies = new ArrayList<>();

    public CompaniesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCompanies(List<CompaniesModel> companies) {
        this.companies = companies != null ? companies : new ArrayList<CompaniesModel>();
        notifyAdapter();
    }

    @Override
    protected int getTitleRes() {
        return R.string.str_companies;
    }

    @Override
    protected int getPlaceholderRes() {
        return R.drawable.ic_company_logo;
    }

    @Override
    protected int getCount() {
        return companies.size();
    }

    @Override
    protected String getName(int position) {
        return companies.get(position).getName();
    }

    /**
     * <image domain>/company/<id>/avatar_medium.jpg, like the member avatars; "" without an
     * instance.
     */
    @Override
    protected String getAvatarUrl(int position) {
        InstanceModel instanceModel = CurrentSession.getInstanceModel();
        Integer id = companies.get(position).getId();
        // A company without an id also yields the empty string.
        if (instanceModel == null || id == null) {
            return "";
        }
        // Each appendPath adds one encoded segment after the image domain's path. For id 42, the
        // segments are TargetType.Company's string, then 42, then avatar_medium.jpg.
        return Uri.parse(instanceModel.getImageDomain()).buildUpon()
                .appendPath(TargetType.Company.toString())
                .appendPath(id.toString())
                .appendPath("avatar_medium.jpg").toString();
    }

    @Override
    protected void onItemClick(int position) {
        Integer id = companies.get(position).getId();
        // A company without an id opens nothing. Otherwise the id goes to the company profile
        // under FragmentCompanyProfile.COMPANY.
        if (id != null) {
            Bundle args = new Bundle();
            args.putInt(FragmentCompanyProfile.COMPANY, id);
            NavigationController.goToFragmentInDetailActivityWithNoCollapsing(getContext(),
                    FragmentType.COMPANY_PROFILE, args);
        }
    }
}
