/*
 * Shows the paged list of the user's companies through the base fragment, finds the one the user
 * created and switches between a create-company button and an add-members button depending on
 * whether such a company is in the loaded list. Each loaded array is scanned in saveData for an
 * entry whose creator_id matches the session user id, and that entry goes to the preferences as my
 * company. A successful create stores the server's answer there too and then calls onRefresh. The
 * invitation row shows the stored invitation count, read again on resume and whenever an
 * invitation message reaches handleMessage.
 */
package com.tordabex.sandbox.ui.fragments;

import android.content.DialogInterface;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.CompaniesModel;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.companies.fragments.CompaniesBaseFragment;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.network.serverRequests.CompanyRequests;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.utils.VolleyUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's companies (created or joined), with the company invitations and their unread count.
 * A user without a company of their own can create one; the creator can add members to it. The
 * created company is kept as "my company" for the edit and add-member screens.
 */
public class FragmentMyCompanyControllerList extends CompaniesBaseFragment implements View.OnClickListener {
    private View bt_create_company;
    private View bt_add_members;
    private View rl_invitations;
    private TextView tv_invitations_count;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_companies;
    }

    @Override
    protected void findViews(View parentView) {
        super.findViews(parentView);
        // The adapter comes from the base fragment; this turns on the badge for rows of the user's
        // own company.
        adapter.setShowMyCompanyBadge(true);
        bt_create_company = parentView.findViewById(R.id.bt_create_company);
        bt_add_members = parentView.findViewById(R.id.bt_add_members);
        rl_invitations = parentView.findViewById(R.id.rl_invitations);
        tv_invitations_count = (TextView) parentView.findViewById(R.id.tv_invitations_count);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ViewController.setListener(bt_create_company, this);
        ViewController.setListener(bt_add_members, this);
        ViewController.setListener(rl_invitations, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.str_my_companies);
        setEmptyBannerText(R.string.str_no_my_companies);
        // Read again on each resume, so a count changed while another screen was in front shows on
        // return.
        updateInvitationCount();
        // set by FragmentAddMember once the invitations are sent
        if (CurrentSession.isInvitationsSuccess()) {
            // Cleared before the snackbar shows, so the message appears once and not on every
            // later resume.
            CurrentSession.setInvitationsSuccess(false);
            SnackUtils.showSnackToast(parentView, R.string.str_invitations_sent, false);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // a company invitation arrived
        if (msg.what == XMPPConstants.CMD_COMPANY_INVITATION) {
            updateInvitationCount();
        }
    }

    private void updateInvitationCount() {
        int count = sandboxPreferences.getCompanyInvitationCount();
        // Zero hides the badge; the text is set either way, so a count of 3 shows "3", and 0 is
        // written but not visible.
        ViewController.setVisible(count > 0, tv_invitations_count);
        ViewController.setText(tv_invitations_count, String.valueOf(count));
    }

    @Override
    protected void sendRequest(Integer offset) {
        // The offset from the base fragment's paging is passed through unchanged.
        CompanyRequests.getAllMyCompanies(context, this, offset);
    }

    @Override
    protected void preloadLastKnownData() {
    }

    /**
     * The first page holds the company the user created, if any: it is kept as "my company".
     */
    @Override
    protected void saveData(JSONArray jsonArray) {
        JSONObject mine = null;
        // Compared as a string because creator_id is read with getString; for example, user 42
        // matches creator_id "42".
        String me = String.valueOf(CurrentSession.getCurrentRestUserId());
        // The loop stops at the first match; a null array skips it and leaves mine null.
        for (int i = 0; jsonArray != null && i < jsonArray.length() && mine == null; i++) {
            JSONObject company = JsonUtils.getJSONObjectFromArray(i, jsonArray);
            if (me.equals(JsonUtils.getString(company, "creator_id"))) {
                mine = company;
            }
        }
        // Saved even when nothing matched, in which case null is passed.
        sandboxPreferences.saveMyCompany(activity, mine);
    }

    @Override
    protected void processCompaniListResponse(JSONArray jsonArray, boolean firstPage) {
        super.processCompaniListResponse(jsonArray, firstPage);
        // Runs after the base handling of the page, so the buttons follow the list as it now
        // stands.
        updateControls();
    }

    // one company of their own per user: create it, or add members to it
    private void updateControls() {
        // Any one company for which isMyCompany holds sets owner to true. An empty list leaves it
        // false, so the create button shows and add-members is hidden.
        boolean owner = false;
        for (CompaniesModel company : companiesList) {
            owner |= isMyCompany(company);
        }
        ViewController.setVisible(!owner, bt_create_company);
        ViewController.setVisible(owner, bt_add_members);
    }

    @Override
    public void onClick(View v) {
        // Click tracing wraps the whole handler; the exit call below pairs with this enter call.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.bt_create_company:
                showCreateCompanyDialog();
                break;
            case R.id.bt_add_members:
                DetailActivityNoCollapsing.openWithFragment(activity, FragmentAddMember.class.getName(), null, true);
                break;
            case R.id.rl_invitations:
                DetailActivityNoCollapsing.openWithFragment(activity, CompanyInvitationsFragment.class.getName(), null, true);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void showCreateCompanyDialog() {
        // A bare EditText built in code is the dialog's only content; it is final so the
        // positive-button listener can read it.
        final EditText et_name = new EditText(context);
        et_name.setHint(R.string.hint_company_name);
        new AlertDialog.Builder(context, R.style.SandboxDialogBox)
                .setTitle(R.string.str_create_company)
                .setView(et_name)
                .setPositiveButton(R.string.str_create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A name made only of spaces trims to empty and is rejected with a
                        // snackbar, while the dialog still closes because the positive button
                        // dismisses it.
                        String name = et_name.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            SnackUtils.showSnackToast(parentView, R.string.str_company_name_required, false);
                        } else {
                            // The wait dialog stays up until onSuccess hides it for the create
                            // tag.
                            showWaitDialog();
                            CompanyRequests.createCompany(context, FragmentMyCompanyControllerList.this, name);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onSuccess(String tag, Object object, JSONObject json) {
        if (CompanyRequests.TAG_CREATE_COMPANYY.equals(tag)) {
            hideWaitDialog();
            // The server's JSON for the new company is stored as my company at once, before the
            // list is reloaded by onRefresh.
            sandboxPreferences.saveMyCompany(activity, json);
            onRefresh();
        }
    }

    @Override
    public void onError(String tag, Object object, int errorCode, VolleyError error) {
        super.onError(tag, object, errorCode, error);
        // Stops the pull-to-refresh spinner for any failed request, including a create.
        srl_refresh_layout.setRefreshing(false);
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }
}
