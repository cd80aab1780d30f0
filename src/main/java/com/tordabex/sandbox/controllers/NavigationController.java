/*
 * Opens screens inside the detail activities, either by fragment type or as a web page. The three
 * fragment entry points all funnel into goToFragmentInDetailActivity with
 * DetailActivityNoCollapsing as the target class, and differ in whether the step is remembered.
 * When the calling context already is that activity, the fragment is created and swapped in place.
 * Otherwise a new activity is started with the fragment type, the memory flag and the child
 * arguments packed into its extras. Web pages open a FragmentWebView in the same no-collapsing
 * activity.
 */
package com.tordabex.sandbox.controllers;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.caltevan.utils.MLog;
import com.tordabex.sandbox.ui.activities.DetailActivity;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.ui.activities.DetailActivityWithNoBack;
import com.tordabex.sandbox.ui.fragments.BaseFragment;
import com.tordabex.sandbox.ui.fragments.FragmentWebView;

/**
 * Navigation controller. It is used for open a page.
 *
 */
public class NavigationController {
    private static final String TAG = NavigationController.class.getSimpleName();

    public static void goToWebView(Context context, String url) {
        // The null literal resolves to the String-title overload, because an int parameter cannot
        // take null, so the page opens without a title.
        goToWebView(context, null, url);
    }

    public static void goToWebView(Context context, int titleResId, String url) {
        if (context != null) {

            String title = null;
            // A resource id of 0 or below means no title.
            if (titleResId > 0) {
                title = context.getString(titleResId);
            }
            goToWebView(context, title, url);
        }
    }


    public static void goToWebView(Context context, String title, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            DetailActivityNoCollapsing.openWithFragment(context,
                    FragmentWebView.class.getName(), FragmentWebView.makeArguments(url, title, false, null), true);
        }
    }

    /**
     * go to Fragment in DetailActivityNoCollapsing
     */
    public static void goToFragmentInDetailActivityWithNoCollapsing(Context context, int fragmentType,
                                                               Bundle childBundle, ActivityOptions options) {
        goToFragmentInDetailActivity(DetailActivityNoCollapsing.class, context, fragmentType, childBundle, options, true);
    }

    /**
     * go to Fragment in DetailActivityNoCollapsing without keeping it in the back stack
     */
    public static void goToFragmentInDetailActivityWithNoCollapsingWithoutMemory(Context context, int fragmentType,
                                                                    Bundle childBundle, ActivityOptions options) {
        // Differs from the overload above only in passing isRemember as false.
        goToFragmentInDetailActivity(DetailActivityNoCollapsing.class, context, fragmentType, childBundle, options, false);
    }

    /**
     * go to Fragment in DetailActivityNoCollapsing
     */
    public static void goToFragmentInDetailActivityWithNoCollapsing(Context context, int fragmentType,
                                                                    Bundle childBundle) {
        goToFragmentInDetailActivity(DetailActivityNoCollapsing.class, context, fragmentType, childBundle, null, true);
    }

    private static void goToFragmentInDetailActivity(Class cls, Context context, int fragmentType,
                                                                    Bundle childBundle, ActivityOptions options, boolean isRemember) {

        if (cls != null && context != null) {

            String currentClassName = cls.getSimpleName();

            // Classes are compared by simple name. The context is reused only when its runtime
            // class has exactly cls's simple name, so a subclass of cls takes the new-activity
            // path.
            if (context instanceof DetailActivity && context.getClass().getSimpleName().equals(currentClassName)) {

                // FragmentController builds a fresh fragment for the type, and the cast requires
                // it to be a BaseFragment. Arguments are set before setFragment and navigation
                // hand it to the activity.
                BaseFragment fragmentToOpen = (BaseFragment) FragmentController.getFragment(
                        fragmentType);

                if (childBundle != null) {
                    fragmentToOpen.setArguments(childBundle);
                }

                ((DetailActivity) context).setFragment(fragmentToOpen);

                // A plain DetailActivity always navigates without memory, whatever isRemember
                // says. The two subclasses and any other DetailActivity honour the flag.
                if (currentClassName.equals(DetailActivity.class.getSimpleName())) {
                    ((DetailActivity) context).navigateToFragmentNoMemory(fragmentToOpen);

                } else if (currentClassName.equals(DetailActivityNoCollapsing.class.getSimpleName())) {
                    if (isRemember) {
                        ((DetailActivityNoCollapsing) context).navigateToFragment(fragmentToOpen);
                    } else {
                        ((DetailActivityNoCollapsing) context).navigateToFragmentNoMemory(fragmentToOpen);
                    }

                } else if (currentClassName.equals(DetailActivityWithNoBack.class.getSimpleName())) {
                    if (isRemember) {
                        ((DetailActivityWithNoBack) context).navigateToFragment(fragmentToOpen);
                    } else {
                        ((DetailActivityWithNoBack) context).navigateToFragmentNoMemory(fragmentToOpen);
                    }

                } else {
                    if (isRemember) {
                        ((DetailActivity) context).navigateToFragment(fragmentToOpen);
                    } else {
                        ((DetailActivity) context).navigateToFragmentNoMemory(fragmentToOpen);
                    }
                }


            } else {
                // The fragment type, the memory flag and the child arguments travel as extras
                // under "fragment_type", "WITH_MEMORY" and "child_bundle". The child arguments are
                // nested as a Parcelable Bundle and left out when null.
                Intent myIntent = new Intent(context, cls);
                Bundle bundle = new Bundle();
                bundle.putInt("fragment_type", fragmentType);
                bundle.putBoolean("WITH_MEMORY", isRemember);
                if (childBundle != null) {
                    bundle.putParcelable("child_bundle", childBundle);
                }
                myIntent.putExtras(bundle);
                context.startActivity(myIntent);

                MLog.d(TAG, "Class = " + cls.getSimpleName() + " , context = " + context.toString() + " , Fragment type # " + String.valueOf(
                        fragmentType) + " , Bundle = " + bundle.toString());
            }
        }
    }

}
