/*
 * Shows one company's profile, with buttons to edit it, leave it or delete it. onCreate reads the
 * company id from the arguments, and each onResume shows a wait dialog and requests the full
 * company. The JSON-object success callback parses the reply into the company field, stores the
 * raw JSON as the user's own company when the user is its creator, and fills the views; errors go
 * to updateViews(null) instead. For non-guest users, clicks open the edit screen, send a quit
 * request or ask to confirm deletion. The quit and delete replies come back through the same
 * callback, which updates local state and navigates back.
 */
package com.tordabex.sandbox.modules.companies.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.BasicInfoModel;
import com.caltevan.models.BuildingModel;
import com.caltevan.models.CompaniesModel;
import com.caltevan.models.MemberModel;
import com.caltevan.models.PortfolioModel;
import com.caltevan.network.parsers.CompanyParser;
import com.caltevan.utils.SandboxPreferences;
import com.caltevan.utils.StringUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.network.serverRequests.CompanyRequests;
import com.tordabex.sandbox.network.serverRequests.MemberRequests;
import com.tordabex.sandbox.ui.fragments.BaseFragment;
import com.tordabex.sandbox.ui.views.BuddiesGridView;
import com.tordabex.sandbox.ui.views.CompanyProfileHeaderView;
import com.tordabex.sandbox.ui.views.IconGridProfileProperty;
import com.tordabex.sandbox.ui.views.ImageGridProfilePropertyView;
import com.tordabex.sandbox.ui.views.TextProfileProperty;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCompanyProfile extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key for the company id, read with getInt; it is used only to request the full
     * company.
     */
    public static final String COMPANY = "company";

    private View ll_main_container;

    private Button bt_edit;
    private Button bt_leave_company;
    private Button bt_delete_company;

    private BuddiesGridView bgv_members;
    private IconGridProfileProperty igv_industries;
    private ImageGridProfilePropertyView sigiv_portfolio;

    private TextProfileProperty itv_about_us;
    private TextProfileProperty itv_email;
    private TextProfileProperty itv_landline;
    private TextProfileProperty itv_mobile;
    private TextProfileProperty itv_website;
    private TextProfileProperty itv_address;

    private CompanyProfileHeaderView fip_header;

    /**
     * Taken from the arguments and stays 0 when there are none. Once a company is parsed, the
     * header and delete request use getCompanyId() instead.
     */
    private int company_id;

    private SandboxPreferences sandboxPreferences;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_company_profile;
    }

    private Bundle bundle;
    private boolean isMyCompany = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are scoped to the current username and created here, before saveToMyCompany
        // or the delete reply can use them.
        sandboxPreferences = SandboxPreferences.getInstance(activity, CurrentSession.getCurrentUserUsername());
        bundle = getArguments();
        if (bundle != null) {
            company_id = bundle.getInt(COMPANY);
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Returns the id of the last parsed company, or -1 while no company has been parsed, for
     * example before the first reply arrives.
     */
    private int getCompanyId() {
        if (company == null) {
            return -1;
        }
        return company.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every path of updateViews dismisses this dialog, so each fetch outcome, success or
        // error, must end in updateViews or the dialog stays up.
        showWaitDialog();
        // Refetching on every resume refreshes the profile whenever the fragment returns to the
        // foreground, for example after the edit screen closes.
        CompanyRequests.getFullCompany(context, this, company_id);
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);

        ll_main_container = view.findViewById(R.id.ll_main_container);
        // The whole profile stays hidden until updateViews finishes a successful fill. On error it
        // is never shown.
        ViewController.hideView(ll_main_container);

        fip_header = (CompanyProfileHeaderView) view.findViewById(R.id.fip_header);
        sigiv_portfolio = (ImageGridProfilePropertyView) view.findViewById(R.id.sigiv_portfolio);
        bt_edit = (Button) view.findViewById(R.id.bt_edit);
        bt_leave_company = (Button) view.findViewById(R.id.bt_leave_company);
        sigiv_portfolio = (ImageGridProfilePropertyView) view.findViewById(R.id.sigiv_portfolio);
        itv_landline = (TextProfileProperty) view.findViewById(R.id.itv_landline);
        itv_address = (TextProfileProperty) view.findViewById(R.id.itv_address);
        itv_mobile = (TextProfileProperty) view.findViewById(R.id.itv_mobile);
        itv_email = (TextProfileProperty) view.findViewById(R.id.itv_email);
        itv_website = (TextProfileProperty) view.findViewById(R.id.itv_website);
        itv_about_us = (TextProfileProperty) view.findViewById(R.id.itv_about_us);
        igv_industries = (IconGridProfileProperty) view.findViewById(R.id.igv_specialities);
        bgv_members = (BuddiesGridView) view.findViewById(R.id.bgv_members);
        bt_delete_company = (Button) view.findViewById(R.id.bt_delete_company);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ViewController.setListener(bt_edit, this);
        ViewController.setListener(bt_leave_company, this);
        ViewController.setListener(bt_delete_company, this);
        fip_header.enableCoverAndAvatarPreview(true);
    }

    /**
     * A null model hides the property views and only dismisses the dialog. Otherwise each optional
     * text field is shown and set when non-empty, and hidden when null or empty. For example, fax
     * "" hides the landline row. Phone fills the mobile row and fax fills the landline row.
     */
    private void updateViews(final CompaniesModel companiesModel) {
        if (companiesModel == null) {
            ViewController.hideView(sigiv_portfolio);
            ViewController.hideView(sigiv_portfolio);
            ViewController.hideView(itv_landline);
            ViewController.hideView(itv_mobile);
            ViewController.hideView(itv_address);
            ViewController.hideView(itv_email);
            ViewController.hideView(itv_website);
            ViewController.hideView(itv_about_us);
            ViewController.hideView(igv_industries);
            ViewController.hideView(bgv_members);
            hideWaitDialog();
        } else {
            // Both ids are compared as strings: creator "42" with current user id 42 gives "42" ==
            // "42", so the title reads "my company".
            if (TextUtils.equals(companiesModel.getCreator_id(), String.valueOf(CurrentSession.getCurrentRestUserId()))) {
                setTitle(R.string.str_my_company);
            } else {
                setTitle(R.string.str_company_detail);
            }
            // This local variable shadows the field. It is the parsed model's id (-1 if none) and
            // selects the avatar and cover images.
            int company_id = getCompanyId();
            fip_header.setAvatar(company_id);
            fip_header.setCover(company_id);

            String name = companiesModel.getName();
            if (TextUtils.isEmpty(name)) {
                ViewController.hideView(fip_header.getNameView());
            } else {
                ViewController.showView(fip_header.getNameView());
                fip_header.setName(name);
            }

            String address = companiesModel.getAddress();
            if (TextUtils.isEmpty(address)) {
                ViewController.hideView(itv_address);
            } else {
                ViewController.showView(itv_address);
                itv_address.setValue(address);
            }

            // The building name goes to the header's address view. A missing building model or an
            // empty name hides that view.
            BuildingModel buildingModel = companiesModel.getBuildingModel();
            if (buildingModel != null) {
                String building = buildingModel.getName();
                if (TextUtils.isEmpty(building)) {
                    ViewController.hideView(fip_header.getAddressView());
                } else {

                    fip_header.setBuilding(building);
                }
            } else {
                ViewController.hideView(fip_header.getAddressView());
            }

            String phone = companiesModel.getPhone();
            if (TextUtils.isEmpty(phone)) {
                ViewController.hideView(itv_mobile);
            } else {
                ViewController.showView(itv_mobile);
                itv_mobile.setValue(phone);
            }

            String fax = companiesModel.getFax();
            if (TextUtils.isEmpty(fax)) {
                ViewController.hideView(itv_landline);
            } else {
                ViewController.showView(itv_landline);
                itv_landline.setValue(fax);
            }

            String email = companiesModel.getEmail();
            if (TextUtils.isEmpty(email)) {
                ViewController.hideView(itv_email);
            } else {
                ViewController.showView(itv_email);
                itv_email.setValue(email);
            }

            String website = companiesModel.getWebsite();
            if (TextUtils.isEmpty(website)) {
                ViewController.hideView(itv_website);
            } else {
                ViewController.showView(itv_website);
                itv_website.setValue(website);
            }

            String description = companiesModel.getDescription();
            if (TextUtils.isEmpty(description)) {
                ViewController.hideView(itv_about_us);
            } else {
                ViewController.showView(itv_about_us);
                itv_about_us.setValue(description);
            }

            List<MemberModel> memebers = companiesModel.getMemebersList();
            if (memebers != null && !memebers.isEmpty()) {
                ViewController.showView(bgv_members);
                bgv_members.setBuddies(memebers);
            } else {
                ViewController.hideView(bgv_members);
            }

            // Only non-empty industry names reach the grid; see parseIndustriesToStrings.
            List<BasicInfoModel> specialities = companiesModel.getIndustiresList();
            if (specialities != null && !specialities.isEmpty()) {
                ViewController.showView(igv_industries);
                igv_industries.setData(parseIndustriesToStrings(companiesModel.getIndustiresList()));
            } else {
                ViewController.hideView(igv_industries);
            }

            List<PortfolioModel> portfolioModelList = companiesModel.getPortfolioModelList();
            if (portfolioModelList != null && !portfolioModelList.isEmpty()) {
                ViewController.showView(sigiv_portfolio);
                sigiv_portfolio.setList(portfolioModelList);
            } else {
                ViewController.hideView(sigiv_portfolio);
            }

            // Button rules: with no creator id, or a creator other than the current user, edit and
            // delete are hidden and leave shows only if the user is in the members list. For the
            // creator, delete shows and leave hides. Edit hides only when the company is banned
            // with ban status "updated".
            String creator_id = companiesModel.getCreator_id();
            String currUserId = String.valueOf(CurrentSession.getCurrentRestUserId());
            if (TextUtils.isEmpty(creator_id)) {
                ViewController.hideView(bt_edit);
                ViewController.hideView(bt_delete_company);
                boolean showleave = getMeMember() != null;
                ViewController.setVisible(showleave, bt_leave_company);
            } else if (creator_id.equals(currUserId)) {
                if (company.isBanned() && company.getBan_status().equals("updated")) {
                    ViewController.hideView(bt_edit);
                } else {
                    ViewController.showView(bt_edit);
                }
                ViewController.showView(bt_delete_company);
                ViewController.hideView(bt_leave_company);
            } else {
                ViewController.hideView(bt_delete_company);
                ViewController.hideView(bt_edit);
                boolean showleave = getMeMember() != null;
                ViewController.setVisible(showleave, bt_leave_company);
            }

            hideWaitDialog();
            // The container is revealed last, so the user never sees rows half-filled.
            ViewController.showView(ll_main_container);
        }
    }

    private CompaniesModel company;

    @Override
    public void onSuccess(String tag, Object caller, JSONArray response) {

    }

    @Override
    public void onSuccess(String tag, Object caller, JSONObject response) {
        // One callback serves all three requests, told apart by their tag strings.
        if ("get_full_company".equals(tag)) {
            company = CompanyParser.getParsedCompany(getActivity(), response);
            // The company is saved before the views are filled, so the stored copy matches what is
            // shown.
            saveToMyCompany(company, response);
            updateViews(company);
        } else if ("TAG_QUIT_COMPANY".equals(tag)) {
            // Removes this company's id from the local reviewed-invitations store, then leaves the
            // screen.
            reviewedCompanyInvitationsDB.deleteId(company.getId());
            activity.onBackPressed();
        } else if ("delete_company".equals(tag)) {
            // Leaves the screen and clears the stored own company by saving null.
            activity.onBackPressed();
            sandboxPreferences.saveMyCompany(getActivity(), null);
        }
    }

    //Saves the company as the user's own when the current user is its creator.
    protected void saveToMyCompany(CompaniesModel companiesModel, JSONObject jsonObject) {
        // Saves only when the preferences and model exist and both ids pass StringUtil.isNull. The
        // user id is then compared as a string, so 42 becomes "42" to match creator "42".
        if (sandboxPreferences != null && companiesModel != null) {
            String creatorId = companiesModel.getCreator_id();
            if (!StringUtil.isNull(creatorId)) {
                Integer currentRestUserID = CurrentSession.getCurrentRestUserId();
                if (!StringUtil.isNull(currentRestUserID)) {
                    if (currentRestUserID.toString().equals(creatorId)) {
                        sandboxPreferences.saveMyCompany(getActivity(), jsonObject);
                    }
                }
            }
        }
    }

    @Override
    public void onSuccess(String tag, Object caller, String response) {

    }

    @Override
    public void onError(String tag, Object caller, int responseCode, VolleyError response) {
        // After the base class handles the error, hides the profile rows and dismisses the wait
        // dialog.
        super.onError(tag, caller, responseCode, response);
        updateViews(null);
    }

    /**
     * Null gives an empty list, and entries with null or empty names are dropped. For example,
     * names "IT", "" and "Retail" give ["IT", "Retail"].
     */
    private List<String> parseIndustriesToStrings(List<BasicInfoModel> industries) {
        if (industries == null) {
            return new ArrayList<>();
        }
        List<String> industryNames = new ArrayList<>();
        for (BasicInfoModel model : industries) {
            String name = model.getName();
            if (!TextUtils.isEmpty(name)) {
                industryNames.add(name);
            }
        }
        return industryNames;
    }

    /**
     * Linear search of the loaded company's members for the current user id. Returns the first
     * match, or null when the list is null or has no match. It reads the company field, so a
     * company must already be parsed.
     */
    protected MemberModel getMeMember() {
        List<MemberModel> members = company.getMemebersList();
        if (members != null) {
            int currUserId = CurrentSession.getCurrentRestUserId();
            for (MemberModel mem : members) {
                if (mem.getUser_id() == currUserId) {
                    return mem;
                }
            }
        }
        return null;
    }

    /**
     * Confirming sends the delete request with the parsed company id and closes the dialog; the
     * reply arrives under the "delete_company" tag. Cancel only closes the dialog.
     */
    private void showDeleteCompanyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SandboxDialogBox);
        builder.setTitle(R.string.str_confirmation);
        builder.setMessage(R.string.str_delete_company_message);
        builder.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CompanyRequests.deleteCompany(context, FragmentCompanyProfile.this, getCompanyId());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog popup = builder.create();
        popup.show();
    }


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Guests get a login prompt instead of any action. The trace exit call before the early
        // return keeps enter and exit paired.
        if (baseActivity.isGuestUser()) {
            baseActivity.showLoginAlert(context, null);
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        switch (v.getId()) {
            case R.id.bt_edit:
                // The edit screen is opened with no arguments bundle.
                NavigationController.goToFragmentInDetailActivityWithNoCollapsing(context, FragmentType.EDIT_COMPANY, null);
                break;
            case R.id.bt_leave_company: {
                MemberModel meMember = getMeMember();
                // The quit request is sent only while the user is still found among the members;
                // its reply arrives as "TAG_QUIT_COMPANY".
                if (meMember != null) {
                    MemberRequests.quitCompany(activity, this, company);
                }
            }
            break;
            case R.id.bt_delete_company:
                showDeleteCompanyDialog();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
