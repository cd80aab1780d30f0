/*
 * Loads the user's own company and lets the user change its details, building, industries and
 * portfolio pictures. The company id comes from the saved "my company" in onCreate. Every resume
 * fetches the full company; updateViews fills the text fields from the first answer only but
 * redraws industries and portfolio on each answer. Done sends the edited fields with editCompany
 * and goes back on success. Portfolio pictures pass through a chain: addNewFileAttachment uploads
 * the file, onUploadFinished posts it as a portfolio entry, and the add or remove answer triggers
 * a fresh fetch.
 */
package com.tordabex.sandbox.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.contentdata.FileType;
import com.caltevan.akario.model.contentdata.TargetType;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.BasicInfoModel;
import com.caltevan.models.BuildingModel;
import com.caltevan.models.CompaniesModel;
import com.caltevan.models.PortfolioModel;
import com.caltevan.network.parsers.CompanyParser;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.callbacks.PortfolioDeleteInterface;
import com.tordabex.sandbox.network.serverRequests.CompanyRequests;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.ui.views.IconGridProfileProperty;
import com.tordabex.sandbox.ui.views.ImageGridProfilePropertyView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edits the user's own company ("my company"): its details and building, saved with Done; its
 * industries (FragmentSelectIndustries) and portfolio pictures, which change at once.
 */
public class FragmentEditCompany extends FragmentMedia implements View.OnClickListener, PortfolioDeleteInterface {
    /**
     * Request code for the building picker, matched in onActivityResult.
     */
    private static final int REQUEST_BUILDING = 500;
    // FragmentBuildings answers a pick with this code and the BuildingModel extra "buildings"
    private static final int RESULT_BUILDING = 4;

    private EditText et_name;
    private EditText et_phone;
    private EditText et_fax;
    private EditText et_email;
    private EditText et_website;
    private EditText et_address;
    private EditText et_description;
    private TextView tv_building;
    private View ll_building;
    private View bt_edit_industries;
    private IconGridProfileProperty igv_industries;
    private ImageGridProfilePropertyView sigiv_portfolio;

    /**
     * Stays -1 when no company is saved or the saved one has no id. In that case nothing is
     * fetched and Done only checks the name.
     */
    private int companyId = -1;
    // picked in FragmentBuildings; sent on save
    private BuildingModel building;
    // the fields are filled from the first answer only, so later refreshes keep the user's edits
    private boolean filled;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_company;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        CompaniesModel mine = sandboxPreferences.getMyCompany(activity);
        if (mine != null && mine.getId() != null) {
            companyId = mine.getId();
        }
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_fax = (EditText) view.findViewById(R.id.et_fax);
        et_email = (EditText) view.findViewById(R.id.et_email);
        et_website = (EditText) view.findViewById(R.id.et_website);
        et_address = (EditText) view.findViewById(R.id.et_address);
        et_description = (EditText) view.findViewById(R.id.et_description);
        tv_building = (TextView) view.findViewById(R.id.tv_building);
        ll_building = view.findViewById(R.id.ll_building);
        bt_edit_industries = view.findViewById(R.id.bt_edit_industries);
        igv_industries = (IconGridProfileProperty) view.findViewById(R.id.igv_industries);
        sigiv_portfolio = (ImageGridProfilePropertyView) view.findViewById(R.id.sigiv_portfolio);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ViewController.setListener(ll_building, this);
        ViewController.setListener(bt_edit_industries, this);
        sigiv_portfolio.setPortfolioDeleteInterface(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_edit_company);
        // again on every resume: the industries may have changed meanwhile
        if (companyId > 0) {
            // This fetch shows no wait dialog, so its answer hides none.
            CompanyRequests.getFullCompany(context, this, companyId);
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    private void updateViews(CompaniesModel company) {
        // Later answers, such as the fetch after a portfolio change, skip these fields.
        if (!filled) {
            filled = true;
            et_name.setText(company.getName());
            et_phone.setText(company.getPhone());
            et_fax.setText(company.getFax());
            et_email.setText(company.getEmail());
            et_website.setText(company.getWebsite());
            et_address.setText(company.getAddress());
            et_description.setText(company.getDescription());
            // Only the label is set here; the building field stays null. The building id is
            // therefore sent on save only after a new pick on this screen.
            if (company.getBuildingModel() != null) {
                tv_building.setText(company.getBuildingModel().getName());
            }
        }
        // The industry names are collected afresh on each answer. A company with no industry list
        // hands the grid an empty list.
        List<String> industries = new ArrayList<>();
        if (company.getIndustiresList() != null) {
            for (BasicInfoModel industry : company.getIndustiresList()) {
                industries.add(industry.getName());
            }
        }
        igv_industries.setData(industries);
        sigiv_portfolio.setList(company.getPortfolioModelList());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_selector_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.item_done) {
            return super.onOptionsItemSelected(item);
        }
        // The text is trimmed, so a name made only of spaces counts as empty.
        String name = text(et_name);
        if (TextUtils.isEmpty(name)) {
            et_name.setError(getString(R.string.str_company_name_required));
        } else if (companyId > 0) {
            showWaitDialog();
            // empty fields are left out of the patch
            CompanyRequests.editCompany(context, this, companyId, name, text(et_phone), text(et_fax),
                    building == null ? null : String.valueOf(building.getId()), text(et_address), text(et_email),
                    text(et_website), text(et_description), null, null, null, null);
        }
        // Returns true even when the name is missing, so the item counts as handled either way.
        return true;
    }

    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // Each click is bracketed by enter and exit calls to the NBS trace engine.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ll_building:
                // Opened for a result, which onActivityResult reads.
                startActivityForResult(DetailActivityNoCollapsing.makeIntent(activity,
                        FragmentBuildings.class.getName(), null, false), REQUEST_BUILDING);
                break;
            case R.id.bt_edit_industries:
                // Opened without a result. Its changes show up through the fetch on the next
                // resume.
                DetailActivityNoCollapsing.openWithFragment(activity, FragmentSelectIndustries.class.getName(), null, true);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, another result code or a missing extra leaves the earlier building
        // in place.
        if (requestCode == REQUEST_BUILDING && resultCode == RESULT_BUILDING && data != null) {
            BuildingModel picked = (BuildingModel) data.getSerializableExtra("buildings");
            if (picked != null) {
                building = picked;
                tv_building.setText(picked.getName());
            }
        }
    }

    @Override
    public void onSuccess(String tag, Object object, JSONObject response) {
        if (CompanyRequests.TAG_GET_FULL_COMPANY.equals(tag)) {
            // A null parse is ignored and the views stay as they are.
            CompaniesModel company = CompanyParser.getParsedCompany(context, response);
            if (company != null) {
                updateViews(company);
            }
        }
    }

    @Override
    public void onSuccess(String tag, Object object, JSONArray response) {
        if (CompanyRequests.TAG_EDIT_COMPANT.equals(tag)) {
            hideWaitDialog();
            // Goes back only once the server has accepted the edit.
            activity.onBackPressed();
        } else if (CompanyRequests.TAG_ADD_COMPANY_PORTFOLIO.equals(tag)
                || CompanyRequests.TAG_REMOVE_COMPANY_PORTFOLIO.equals(tag)) {
            hideWaitDialog();
            // Fetches again so the portfolio grid shows the server's list. The text fields keep
            // the user's edits because filled is already set.
            CompanyRequests.getFullCompany(context, this, companyId);
        }
    }

    @Override
    public void onAddNewPortfolio(boolean isAdd) {
        // The same picker serves every call; isAdd is not read.
        pictureSourcePickerDialog().show();
    }

    @Override
    public void onDeletePortfolio(final PortfolioModel portfolio) {
        // Nothing is removed until the delete button is pressed. Cancel only closes the dialog.
        new AlertDialog.Builder(context, R.style.SandboxDialogBox)
                .setTitle(R.string.str_confirmation)
                .setMessage(R.string.str_delete_portfolio_message)
                .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showWaitDialog();
                        CompanyRequests.removePortfolio(context, FragmentEditCompany.this, portfolio, companyId);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void addNewFileAttachment(String path, String mimeType) {
        // This dialog stays up through onUploadFinished and the portfolio request. The add answer
        // or onUploadFailed hides it.
        showWaitDialog(R.string.str_uploading_picture);
        // Uploaded against the company target, with the current user's REST id.
        sendFile(path, mimeType, TargetType.Company, companyId,
                String.valueOf(CurrentSession.getCurrentRestUserId()), FileType.Image);
    }

    /**
     * No progress is shown; the wait dialog covers the whole upload.
     */
    @Override
    protected void handleMediaUploadProgress(FileModel fileModel) {
    }

    /**
     * The uploaded picture becomes a portfolio entry of the company.
     */
    @Override
    protected void onUploadFinished(FileModel fileModel) {
        // The cast expects the finished model to be an UploadFileModel carrying the local path,
        // the url and the mime type.
        UploadFileModel upload = (UploadFileModel) fileModel;
        File file = new File(upload.getFilePath());
        PortfolioModel portfolio = new PortfolioModel();
        portfolio.setContent(upload.getUrl());
        portfolio.setAttachment_type(upload.getMimeType());
        portfolio.setFile_name(file.getName());
        // The size is read from the local file, not from the upload answer.
        portfolio.setSize((int) file.length());
        // Posted as a one-entry list.
        CompanyRequests.addCompanyPortfolio(context, this, Collections.singletonList(portfolio), companyId);
    }

    @Override
    protected void onUploadFailed(String errorMsg, FileModel fileModel) {
        // The dialog is hidden before the base class handles the failure.
        hideWaitDialog();
        super.onUploadFailed(errorMsg, fileModel);
    }

    @Override
    protected void audioRecordTaskFinished() {
    }
}
