package com.tordabex.sandbox.ui.fragments;

import com.caltevan.network.parsers.ResetPasswordParser;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.network.serverRequests.ResetPasswordRequest;

import org.json.JSONObject;

/**
 * A forgotten password, from the login screen: the same code steps as changing the password, then
 * the new password in FragmentResetPassword. A refused code shows the server's message.
 */
public class FragmentForgotPassword extends FragmentChangePasswordStepOne {

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.str_forgot_password);
    }

    @Override
    public void onSuccess(String tag, Object caller, JSONObject response) {
        if (ResetPasswordRequest.TAG_VERIFY.equals(tag)) {
            enableViews();
            BaseFragment fragment = new FragmentResetPassword();
            fragment.setArguments(FragmentResetPassword.makeArguments(ResetPasswordParser.getToken(response)));
            baseActivity.navigateToFragment(fragment);
        } else {
            super.onSuccess(tag, caller, response);
        }
    }
}
