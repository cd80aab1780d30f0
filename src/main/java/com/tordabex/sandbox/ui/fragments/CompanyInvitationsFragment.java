/*
 * Lists the user's company invitations and lets the user accept pending ones. Each resume and each
 * invitation message resets the stored unread count and reloads the list through
 * CompanyInvitationRequests. The JSONArray answer is parsed into the `invitations` list, which the
 * inner adapter reads directly. An accept request carries the invitation model as its extra data,
 * so its answer flips that same object to accepted, records the company id in
 * reviewedCompanyInvitationsDB and redraws the rows. Errors and missing network stop the refresh
 * spinner on top of the base recovery.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.BuildingModel;
import com.caltevan.models.CompaniesModel;
import com.caltevan.models.CompanyInvitationModel;
import com.caltevan.network.parsers.CompanyParser;
import com.caltevan.utils.ImageController;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.companies.fragments.FragmentCompanyProfile;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.network.serverRequests.CompanyInvitationRequests;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.ui.views.CompanyProfileHeaderView;
import com.tordabex.sandbox.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's company invitations, [{invitation_id, status, company}]. Accepting one makes the
 * user a member and marks the company as answered, so its invitation push is not shown again.
 * Opening the screen clears the unread invitation count.
 */
public class CompanyInvitationsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * These are status values as the server sends them, and any status other than these two hides
     * the Accept button.
     */
    private static final String ACCEPTED = "accepted";
    private static final String PENDING = "pending";

    private SwipeRefreshLayout srl_refresh_layout;
    private View tv_empty_banner;
    /**
     * Filled only from a list answer and read by the adapter. It is cleared and refilled but never
     * replaced, so the adapter always reads the same list.
     */
    private final List<CompanyInvitationModel> invitations = new ArrayList<>();
    private final InvitationsAdapter adapter = new InvitationsAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_company_invitations;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        srl_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh_layout);
        tv_empty_banner = view.findViewById(R.id.tv_empty_banner);
        RecyclerView rv_items = (RecyclerView) view.findViewById(R.id.rv_items);
        rv_items.setLayoutManager(new LinearLayoutManager(activity));
        rv_items.setAdapter(adapter);
        srl_refresh_layout.setColorSchemeColors(resources.getColor(R.color.sandbox_theme_red),
                resources.getColor(R.color.sandbox_theme_red_70pc));
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        srl_refresh_layout.setOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_company_invitations);
        // Opening the screen counts as reading the invitations, and the list is reloaded on every
        // resume, not only the first.
        sandboxPreferences.resetCompanyInvitationCount();
        onRefresh();
    }

    @Override
    public void handleMessage(Message msg) {
        // a new invitation while the list is open: it is read here
        if (msg.what == XMPPConstants.CMD_COMPANY_INVITATION) {
            sandboxPreferences.resetCompanyInvitationCount();
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on by hand so that a reload started from onResume or from a
        // message shows it too; each answer path turns it off.
        srl_refresh_layout.setRefreshing(true);
        CompanyInvitationRequests.getInvitations(context, this);
    }

    private static List<CompanyInvitationModel> parseInvitations(JSONArray array) {
        List<CompanyInvitationModel> items = new ArrayList<>();
        // A null array gives an empty list, and entries that are not objects are skipped, so the
        // result can be shorter than the array.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = JsonUtils.getJSONObjectFromArray(i, array);
            if (object != null) {
                // Each invitation keeps its parsed company, which may lack an id; the row and
                // click code check for that.
                items.add(new CompanyInvitationModel(JsonUtils.getInt(object, "invitation_id"),
                        CompanyParser.parseCompany(JsonUtils.getJsonObject(object, "company")),
                        JsonUtils.getString(object, "status")));
            }
        }
        return items;
    }

    @Override
    public void onSuccess(String tag, Object object, JSONArray response) {
        // Requests are told apart by tag, and an answer with any other tag changes nothing.
        if (CompanyInvitationRequests.TAG_GET_INVITATIONS.equals(tag)) {
            srl_refresh_layout.setRefreshing(false);
            // The list is replaced wholesale, so a row accepted locally shows the server's status
            // after a reload.
            invitations.clear();
            invitations.addAll(parseInvitations(response));
            adapter.notifyDataSetChanged();
            // The banner shows only when the reloaded list is empty.
            ViewController.setVisible(invitations.isEmpty(), tv_empty_banner);
        } else if (CompanyInvitationRequests.TAG_ACCEPT_INVITATION.equals(tag)) {
            hideWaitDialog();
            // The extra data is the model passed to acceptInvitation, the same object the adapter
            // shows, so changing it changes the row.
            CompanyInvitationModel model = (CompanyInvitationModel) object;
            model.setStatus(ACCEPTED);
            CompaniesModel company = model.getCompany();
            if (company != null && company.getId() != null) {
                // The company is recorded only when it has an id, while the status change and the
                // redraw happen either way.
                reviewedCompanyInvitationsDB.insertId(company.getId());
                SnackUtils.showSnackToast(parentView, getString(R.string.str_joined_company, company.getName()), false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(String tag, Object object, int errorCode, VolleyError error) {
        super.onError(tag, object, errorCode, error);
        // Called after super, which has already closed the wait dialog and re-enabled views.
        srl_refresh_layout.setRefreshing(false);
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }

    @Override
    public void onNetworkUnAvailable(String tag, Object object, boolean isConnectedToInternet) {
        super.onNetworkUnAvailable(tag, object, isConnectedToInternet);
        // The base shows the no-network snackbar, so only the spinner is left to stop here.
        srl_refresh_layout.setRefreshing(false);
    }

    private class InvitationsAdapter extends RecyclerView.Adapter<InvitationViewHolder> {

        @Override
        public InvitationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new InvitationViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_company_invitation, parent, false));
        }

        @Override
        public void onBindViewHolder(InvitationViewHolder holder, int position) {
            // Rows read the fragment's list directly, so calling notifyDataSetChanged after
            // changing it is what updates them.
            holder.bind(invitations.get(position));
        }

        @Override
        public int getItemCount() {
            return invitations.size();
        }
    }

    /**
     * Company logo, name and building; Accept while the invitation is open. A tap on the row opens
     * the company.
     */
    private class InvitationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iv_avatar;
        private final TextView tv_name;
        private final TextView tv_desc;
        private final Button bt_accept;
        /**
         * The invitation last bound to this row, which clicks act on.
         */
        private CompanyInvitationModel model;

        InvitationViewHolder(View itemView) {
            super(itemView);
            iv_avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
            bt_accept = (Button) itemView.findViewById(R.id.bt_accept);
            itemView.setOnClickListener(this);
            bt_accept.setOnClickListener(this);
        }

        void bind(CompanyInvitationModel model) {
            this.model = model;
            CompaniesModel company = model.getCompany();
            BuildingModel building = company == null ? null : company.getBuildingModel();
            ViewController.setText(tv_name, company == null ? null : company.getName());
            ViewController.setText(tv_desc, building == null ? null : building.getName());
            // The logo url is built from the company id at medium size, with ic_company_logo
            // passed along.
            if (company != null && company.getId() != null) {
                ImageController.setImageThumbnail(activity, iv_avatar,
                        CompanyProfileHeaderView.getAvatarUrl(company.getId(), "medium"), R.drawable.ic_company_logo);
            }
            // a declined invitation shows no button
            boolean accepted = ACCEPTED.equals(model.getStatus());
            // For example, pending shows an enabled Accept button, accepted shows a disabled
            // button with the accepted text, and any other status hides the button.
            ViewController.setVisible(accepted || PENDING.equals(model.getStatus()), bt_accept);
            bt_accept.setEnabled(!accepted);
            bt_accept.setText(accepted ? R.string.str_invitation_accepted : R.string.str_accept);
        }

        @Override
        public void onClick(View v) {
            if (v == bt_accept) {
                // The wait dialog stays up until the accept answer arrives, and onSuccess or the
                // base onError closes it.
                showWaitDialog();
                CompanyInvitationRequests.acceptInvitation(context, CompanyInvitationsFragment.this, model);
            } else if (model.getCompany() != null && model.getCompany().getId() != null) {
                Bundle args = new Bundle();
                args.putInt(FragmentCompanyProfile.COMPANY, model.getCompany().getId());
                DetailActivityNoCollapsing.openWithFragment(activity, FragmentCompanyProfile.class.getName(), args, true);
            }
        }
    }
}
