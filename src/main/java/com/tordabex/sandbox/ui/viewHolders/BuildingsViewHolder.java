/*
 * Row holder for a list of buildings. findViews hides the checkbox and finds the container and
 * name, setListeners routes container clicks here, and updateView shows the model's name. A click
 * returns the row's BuildingModel to the calling activity under BUILDINGS_RESULT_CODE and finishes
 * it. As a NetworkResponseInterface, JSON array success for the modify_profile or edit_company
 * tags closes the wait dialog and goes back, while an unavailable network closes it and shows a
 * snack message.
 */
package com.tordabex.sandbox.ui.viewHolders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.BuildingModel;
import com.caltevan.utils.SandboxPreferences;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Building view holder
 */
public class BuildingsViewHolder extends BaseViewHolder implements View.OnClickListener, NetworkResponseInterface {
    private AppCompatCheckBox cb_check;
    private AppCompatTextView tv_name;
    protected ProgressDialog waitDialog;
    /**
     * Per-user preferences instance, separate from the inherited preferences field.
     */
    private SandboxPreferences sandboxPreferences;
    private View ll_container ;
    private boolean isCompany = false ;



    /**
     * findViews and setListeners already ran inside super(); the view fields keep those values
     * only because they have no initializers, which would otherwise overwrite them after super
     * returns.
     */
    public BuildingsViewHolder(View itemView, Activity activity) {
        super(itemView, activity);
        sandboxPreferences=SandboxPreferences.getInstance(activity, CurrentSession.getCurrentUserUsername());
    }

    protected void showWaitDialog() {
        // The dialog is kept in waitDialog so hideWaitDialog can dismiss it later; it has no
        // message text.
        waitDialog = ProgressDialog.show(activity, activity.getString(R.string.str_wait), null, false);
    }
    public void setCompanyBuilding(boolean isCompany){
        this.isCompany = isCompany ;
    }

    protected void hideWaitDialog() {
        // The null check lets callbacks arrive safely even if showWaitDialog was never called.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);

        ll_container = view.findViewById(R.id.ll_container);
        cb_check = (AppCompatCheckBox) view.findViewById(R.id.cb_check);
        tv_name = (AppCompatTextView) view.findViewById(R.id.tv_name);

        ViewController.hideView(cb_check) ;

    }

    @Override
    public BuildingModel getModel() {
        // The cast assumes setModel was given a BuildingModel; any other Serializable throws
        // ClassCastException here.
        return (BuildingModel) super.getModel();
    }

    @Override

    public void updateView() {
        super.updateView();
        BuildingModel model = getModel();
        // Requires setModel first, since a null model fails at getName.
        tv_name.setText(model.getName() ) ;
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Only the container gets the click listener, so taps anywhere on the row reach onClick.
        ViewController.setListener(ll_container , this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        BuildingModel model = getModel() ;

        // return the chosen building to the calling activity
        Intent intent = new Intent();
        intent.putExtra("buildings" , model);
        // The caller has to check for BUILDINGS_RESULT_CODE, not the standard OK code, and read
        // the extra named "buildings".
        activity.setResult(XMPPConstants.BUILDINGS_RESULT_CODE , intent);
        activity.finish();
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onSuccess(String tag, Object responseTag, JSONObject response) {

    }

    @Override
    public void onSuccess(String tag, Object responseTag, JSONArray response) {

        // Both tags are handled the same way, and any other tag is ignored without dismissing the
        // dialog.
        if ("modify_profile".equals(tag)) {
            hideWaitDialog();
            activity.onBackPressed();
        }else if ("edit_company".equals(tag)){
            hideWaitDialog();
            activity.onBackPressed();
        }
    }

    @Override
    public void onSuccess(String tag, Object responseTag, String response) {

    }

    @Override
    public void onNetworkUnAvailable(String tag, Object responseTag, boolean isConnectedToInternet) {
        hideWaitDialog();
        // tv_name only serves as the anchor view for the snack message.
        SnackUtils.showSnackToast(tv_name, R.string.str_no_connected_to_internet, true);
    }

    @Override
    public void onError(String tag, Object responseTag, int statusCode, VolleyError error) {

    }
}
