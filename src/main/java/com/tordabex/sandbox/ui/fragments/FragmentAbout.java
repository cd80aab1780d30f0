/*
 * Shows the app name and version and opens the about page in a web view. The version text is
 * filled once each time the view is built. Only the website view gets this fragment as its click
 * listener, so every call to onClick opens the page.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.utils.AppUtils;

/**
 * The app's name and version, with a link to the about page of the site.
 */
public class FragmentAbout extends BaseFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    /**
     * The version is passed as a format argument of the str_version string resource, so that
     * resource decides how the line reads.
     */
    @Override
    protected void findViews(View view) {
        super.findViews(view);
        ((TextView) view.findViewById(R.id.tv_version)).setText(getString(R.string.str_version, AppUtils.getAppVersion()));
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // ViewController.setListener is given the view found under rootView, which must already
        // exist when setListeners runs.
        ViewController.setListener(rootView.findViewById(R.id.tv_website), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_about);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        // The URL is read from preferences on each click, so a changed about URL takes effect
        // without rebuilding the screen.
        NavigationController.goToWebView(context, R.string.title_about, sandboxPreferences.getAboutUrl());
    }
}
