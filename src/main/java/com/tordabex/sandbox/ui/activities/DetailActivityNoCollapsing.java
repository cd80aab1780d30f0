/*
 * Same host as DetailActivity with its own layout; openWithFragment starts it from any context,
 * adding FLAG_ACTIVITY_NEW_TASK when that context is not an activity.
 */
package com.tordabex.sandbox.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tordabex.sandbox.R;

/**
 * The detail host with a plain toolbar.
 */
public class DetailActivityNoCollapsing extends DetailActivity {

    public static Intent makeIntent(Context context, String fragmentClassName, Bundle args,
                                    boolean withMemory) {
        // Passing this class makes the intent open this subclass instead of DetailActivity.
        return makeIntent(context, DetailActivityNoCollapsing.class, fragmentClassName, args,
            withMemory);
    }

    public static void openWithFragment(Context context, String fragmentClassName, Bundle args,
                                        boolean withMemory) {
        // With a null context, nothing starts.
        if (context != null) {
            context.startActivity(makeIntent(context, fragmentClassName, args, withMemory));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_no_collapsing;
    }
}
