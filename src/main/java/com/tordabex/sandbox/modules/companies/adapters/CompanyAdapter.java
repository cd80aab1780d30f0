/*
 * Binds a shared list of CompaniesModel items to RecyclerView rows, in one of two row layouts. It
 * also receives network results for requests started from its rows, because each view holder is
 * given the adapter as its callback. The row layout comes from the adapter-wide current_vew_type
 * field, not from the per-position viewType, so every row uses the same holder class. A successful
 * quit-company response removes that item from the list and redraws. A modify_profile array
 * response closes the screen, and any error shows a snackbar.
 */
package com.tordabex.sandbox.modules.companies.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.caltevan.models.CompaniesModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.modules.companies.viewHolders.CompanyViewHolder;
import com.tordabex.sandbox.modules.companies.viewHolders.SelectCompanyViewHolder;
import com.tordabex.sandbox.ui.viewHolders.BaseViewHolder;
import com.tordabex.sandbox.utils.VolleyUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyAdapter extends RecyclerView.Adapter<BaseViewHolder> implements NetworkResponseInterface {
    public static final int COMPANIESl_VIEW = 0;
    public static final int SELECT_COMPANY_FOR_PROFILE_VIEW = 1;
    public boolean showMyCompanyBadge = false;
    private Activity activity;
    private List<CompaniesModel> items;
    private LayoutInflater inflater;
    /**
     * Read only when a holder is created, so it must be set before the list first lays out its
     * rows; changing it later does not rebuild holders that already exist.
     */
    private int current_vew_type = COMPANIESl_VIEW;

    public CompanyAdapter(Activity activity, List<CompaniesModel> items) {
        this.activity = activity;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        // The viewType argument is ignored; getItemViewType is not overridden, and every holder
        // follows current_vew_type. An unknown value falls back to the plain company row.
        switch (current_vew_type) {
            case COMPANIESl_VIEW:
                View view = inflater.inflate(R.layout.companies_list_item_view, parent, false);
                viewHolder = new CompanyViewHolder(view, activity, this);
                break;
            case SELECT_COMPANY_FOR_PROFILE_VIEW:
                view = inflater.inflate(R.layout.select_company_list_view, parent, false);
                viewHolder = new SelectCompanyViewHolder(view, activity, this);
                break;

            default:
                view = inflater.inflate(R.layout.companies_list_item_view, parent, false);
                viewHolder = new CompanyViewHolder(view, activity, this);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // getItem can return null for a position past the end, so holders must accept a null
        // model.
        holder.setModel(getItem(position));
        holder.updateView();
    }

    protected CompaniesModel getItem(int position) {
        // Positions at or beyond the list size give null instead of throwing; a null list also
        // gives null.
        return items != null && items.size() > position ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        CompaniesModel item = getItem(position);
        // CompaniesBaseFragment turns on stable ids, so RecyclerView matches rows to items by this
        // company id; -1 stands for a missing item.
        return item == null ? -1 : item.getId();
    }

    public int getCurrent_vew_type() {
        return current_vew_type;
    }

    public void setCurrent_vew_type(int type) {
        this.current_vew_type = type;
    }

    @Override
    public void onSuccess(String tag, Object item, JSONArray jsonvArray) {

        // A profile change that succeeds ends the screen by sending a back press to the host
        // activity.
        if ("modify_profile".equals(tag))
            activity.onBackPressed();
    }

    @Override
    public void onSuccess(String tag, Object object, JSONObject json) {
        if ("TAG_QUIT_COMPANY".equals(tag)) {
            // Removal uses equals on the model passed with the request. The list is the one the
            // fragment handed in, so the fragment's own list shrinks as well.
            items.remove(object);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(String tag, Object object, String json) {

    }

    @Override
    public void onError(String tag, Object object, int responseCode, VolleyError volleyError) {
        // The snackbar is attached to the activity's content root, so it works no matter which row
        // started the request.
        VolleyUtils.showVolleyErrorLogAndSnack(activity, activity.findViewById(android.R.id.content), volleyError);
    }

    @Override
    public void onNetworkUnAvailable(String tag, Object object, boolean isConnectedToInternet) {

    }

    public boolean isShowMyCompanyBadge() {
        return showMyCompanyBadge;
    }

    public void setShowMyCompanyBadge(boolean showMyCompanyBadge) {
        this.showMyCompanyBadge = showMyCompanyBadge;
    }
}
