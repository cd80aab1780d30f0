/*
 * Base list holder tied to an Activity: it stores the root view and activity, runs the findViews
 * and setListeners hooks, then builds preferences and resources, and keeps an untyped Serializable
 * model for subclasses to cast.
 */
package com.tordabex.sandbox.ui.viewHolders;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caltevan.utils.SandboxPreferences;

import java.io.Serializable;

/**
 * Base view holder class
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    protected Activity activity;
    protected SandboxPreferences preferences;
    protected Resources resources;

    private Serializable model;
    protected View rootView;

    public BaseViewHolder(View itemView, Activity activity) {
        super(itemView);

        rootView = itemView;
        this.activity = activity;

        // The hooks run inside the constructor before preferences and resources are set, and
        // before subclass field initializers, so overrides must not use those fields.
        findViews(itemView);
        setListeners();

        preferences = new SandboxPreferences(activity);
        resources = activity.getResources();
    }

    protected void findViews(View view) {}

    protected void setListeners() {}

    public void updateView() {}

    public Serializable getModel() {
        return model;
    }

    public void setModel(Serializable model) {
        this.model = model;
    }
}
