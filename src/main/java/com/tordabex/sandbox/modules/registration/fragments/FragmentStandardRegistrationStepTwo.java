/*
 * Runs the second sign-up step: the user sets a password, and the account is created with the user
 * name and code from step one. makeArguments packs those values for onCreate to read back.
 * submitPassword keeps the password and calls register. When the server confirms the account, the
 * fragment logs the user in with the same password. A successful login is saved and the user is
 * sent to the post-registration screen; a failed one shows a snack and enables the fields again.
 */
package com.tordabex.sandbox.modules.registration.fragments;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.caltevan.akario.model.contentdata.LoginType;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentController;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.UsernameType;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.network.serverRequests.LoginRequest;
import com.tordabex.sandbox.network.serverRequests.RegistrationRequests;
import com.tordabex.sandbox.ui.activities.LoginActivity;
import com.tordabex.sandbox.ui.fragments.FragmentResetPassword;

import org.json.JSONObject;

/**
 * Second step of signing up, on the password form of FragmentResetPassword: the code from step
 * one and the new password create the account (verifyRegistration); the new user is then logged
 * in and goes on to PostRegistrationFragment.
 */
public class FragmentStandardRegistrationStepTwo extends FragmentResetPassword
    implements LoginRequest.LoginInterface {

    /**
     * Bundle keys shared by makeArguments and onCreate.
     */
    private static final String ARG_USERNAME = "username";
    private static final String ARG_TYPE = "username_type";
    private static final String ARG_PHONE_CODE = "phone_code";
    private static final String ARG_CODE = "code";

    protected String username;
    protected UsernameType type;
    protected String phoneCode;
    protected String code;
    private String password;

    /**
     * Step one calls this and sets the result as this fragment's arguments before navigating.
     */
    public static Bundle makeArguments(String username, UsernameType type, String phoneCode, String code) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_USERNAME, username);
        bundle.putSerializable(ARG_TYPE, type);
        bundle.putString(ARG_PHONE_CODE, phoneCode);
        bundle.putString(ARG_CODE, code);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every field stays null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        username = args.getString(ARG_USERNAME);
        type = (UsernameType) args.getSerializable(ARG_TYPE);
        phoneCode = args.getString(ARG_PHONE_CODE);
        code = args.getString(ARG_CODE);
    }

    @Override
    protected int getTitle() {
        return R.string.str_registration;
    }

    @Override
    protected void submitPassword(String password) {
        // Kept because the login after the account is made needs it again.
        this.password = password;
        register(password);
    }

    /**
     * Creates the account; the answer comes to onSuccess.
     */
    protected void register(String password) {
        RegistrationRequests.verifyRegistration(context, this, username, code, password, type, phoneCode);
    }

    @Override
    public void onSuccess(String tag, Object caller, JSONObject response) {
        // Both the standard and the WeChat confirmation tags lead to the login; other tags go to
        // FragmentResetPassword.
        if (RegistrationRequests.TAG_VERIFY.equals(tag) || RegistrationRequests.TAG_VERIFY_WECHAT.equals(tag)) {
            // the account exists: log in with it (in email mode the country code is empty)
            LoginRequest.login(context, this, username, password, phoneCode);
        } else {
            super.onSuccess(tag, caller, response);
        }
    }

    // LoginRequest.LoginInterface

    @Override
    public void onSuccess(JSONObject response) {
        // The login reply can come after the fragment has left its activity; without this check
        // the dialog and navigation calls below would run on a detached fragment.
        if (!isAdded()) {
            return;
        }
        hideWaitDialog();
        LoginActivity.saveLogin(context, response, username, phoneCode, LoginType.ACCOUNT);
        // NoMemory navigation is used so that Back does not lead to the sign-up screens.
        baseActivity.navigateToFragmentNoMemory(FragmentController.getFragment(FragmentType.POST_REGISTRATION));
    }

    @Override
    public void onError(int errorCode, VolleyError error) {
        if (!isAdded()) {
            return;
        }
        hideWaitDialog();
        enableViews();
        // An error code of -1 shows the connection message; any other code shows login failed.
        SnackUtils.showSnackToast(parentView, errorCode == -1 ? R.string.connection_not_avalible
            : R.string.login_failed, true);
    }
}
