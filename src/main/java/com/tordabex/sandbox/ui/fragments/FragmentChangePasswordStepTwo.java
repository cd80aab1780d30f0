/*
 * Reuses FragmentResetPassword for changing a password, only replacing its screen title.
 */
package com.tordabex.sandbox.ui.fragments;

import android.view.View;

import com.tordabex.sandbox.R;

public class FragmentChangePasswordStepTwo extends FragmentResetPassword implements View.OnClickListener {

    @Override
    protected int getTitle() {
        return R.string.str_change_password;
    }

}
