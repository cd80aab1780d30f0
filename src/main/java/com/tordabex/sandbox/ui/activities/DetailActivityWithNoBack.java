package com.tordabex.sandbox.ui.activities;

import com.tordabex.sandbox.R;

/**
 * The detail host with a plain toolbar and no back arrow.
 */
public class DetailActivityWithNoBack extends DetailActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_no_collapsing;
    }

    @Override
    protected boolean showBack() {
        return false;
    }
}
