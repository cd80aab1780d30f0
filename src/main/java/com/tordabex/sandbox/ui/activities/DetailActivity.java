/*
 * Builds and reads the launch Intent for a single-fragment screen: makeIntent writes the class
 * name, the memory flag and optional arguments, and onCreate reads them back, preferring a class
 * name over a FragmentType id. The new fragment becomes the current fragment and is added with or
 * without back stack memory; on recreation only the restored fragment is made current again.
 * Subclasses change the layout and the back arrow through getLayoutId and showBack.
 */
package com.tordabex.sandbox.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.caltevan.network.volley.BstXMPPApp;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentController;
import com.tordabex.sandbox.ui.fragments.BaseFragment;

/**
 * Hosts one screen: a fragment given by FragmentType id ("fragment_type", "WITH_MEMORY",
 * "child_bundle" as NavigationController sends them) or by class name (makeIntent).
 */
public class DetailActivity extends BaseActivity {

    public static final String FRAGMENT_TYPE = "fragment_type";
    public static final String WITH_MEMORY = "WITH_MEMORY";
    public static final String CHILD_BUNDLE = "child_bundle";
    public static final String FRAGMENT_CLASS = "fragment_class";

    public static Intent makeIntent(Context context, String fragmentClassName, Bundle args,
                                    boolean withMemory) {
        return makeIntent(context, DetailActivity.class, fragmentClassName, args, withMemory);
    }

    protected static Intent makeIntent(Context context, Class<? extends DetailActivity> cls,
                                       String fragmentClassName, Bundle args, boolean withMemory) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(FRAGMENT_CLASS, fragmentClassName);
        intent.putExtra(WITH_MEMORY, withMemory);
        if (args != null) {
            intent.putExtra(CHILD_BUNDLE, args);
        }
        // Starting an activity from a context that is not an activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, so the base setup already runs in the chosen language.
        BstXMPPApp.applyLanguage(this);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(showBack());
        }
        if (savedInstanceState != null) {
            // the fragment manager restored the screen
            setFragment((BaseFragment) fragmentManager.findFragmentById(R.id.fl_container));
            return;
        }
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra(CHILD_BUNDLE);
        String className = intent.getStringExtra(FRAGMENT_CLASS);
        Fragment fragment;
        // FRAGMENT_CLASS wins, so when both extras are present the FragmentType id is ignored.
        if (className != null) {
            fragment = Fragment.instantiate(this, className, args);
        } else {
            // A missing FRAGMENT_TYPE reads as 0 and goes to FragmentController like any other id.
            fragment = FragmentController.getFragment(intent.getIntExtra(FRAGMENT_TYPE, 0));
            if (fragment != null && args != null) {
                fragment.setArguments(args);
            }
        }
        // With no fragment to show, the activity closes at once.
        if (fragment == null) {
            finish();
            return;
        }
        // The cast requires every hosted fragment to extend BaseFragment; any other fragment makes
        // it throw ClassCastException.
        setFragment((BaseFragment) fragment);
        if (intent.getBooleanExtra(WITH_MEMORY, false)) {
            navigateToFragment(fragment);
        } else {
            navigateToFragmentNoMemory(fragment);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.id.fl_container;
    }

    /**
     * Whether the toolbar shows the back arrow.
     */
    protected boolean showBack() {
        return true;
    }

    public void setFragment(BaseFragment fragment) {
        setCurrentFragment(fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar arrow behaves exactly like the system back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
