/*
 * Runs the first sign-up step: the user enters a phone number or email address, asks for a code,
 * then enters the code to continue. Both buttons read the user name again first, so edits made
 * after the code was sent take effect. A submit reply shows the code-sent dialog and locks the
 * code button for a minute. A verify reply builds the step-two fragment through makeStepTwo and
 * passes it the user name, its type, the country code and the code. verifyCode and makeStepTwo are
 * the hooks the WeChat subclass overrides.
 */
package com.tordabex.sandbox.modules.registration.fragments;

import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevan.utils.StringUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.UsernameType;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.network.serverRequests.RegistrationRequests;
import com.tordabex.sandbox.ui.fragments.BaseFragment;
import com.tordabex.sandbox.ui.fragments.FragmentChangePasswordStepOne;

import org.json.JSONObject;

/**
 * First step of signing up, on the form of FragmentChangePasswordStepOne: a phone number with its
 * country code, or an email address, gets a code (submitRegistration); the code is checked
 * (verifyCode) before the password step. A refused code shows the server's message.
 */
public class FragmentStandardRegistrationStepOne extends FragmentChangePasswordStepOne {

    /**
     * username, phoneCode and captcha are filled by readUsername and the next button, and then
     * read by the requests and by onSuccess; readUsername must run before any request.
     */
    protected String username;
    protected String phoneCode;
    protected String captcha;
    protected TextView tv_info;
    private TextView tv_phone_code;
    private TextInputLayout til_user_name;
    private EditText et_user_name;
    private TextInputLayout til_captcha;
    private EditText et_captcha;
    private Button bt_get_captcha;

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        tv_info = (TextView) view.findViewById(R.id.tv_info);
        tv_phone_code = (TextView) view.findViewById(R.id.tv_phone_code);
        til_user_name = (TextInputLayout) view.findViewById(R.id.til_user_name);
        et_user_name = (EditText) view.findViewById(R.id.et_user_name);
        til_captcha = (TextInputLayout) view.findViewById(R.id.til_captcha);
        et_captcha = (EditText) view.findViewById(R.id.et_captcha);
        bt_get_captcha = (Button) view.findViewById(R.id.bt_get_captcha);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.str_registration);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The fields are disabled while the request runs and are enabled again in onSuccess.
            case R.id.bt_get_captcha:
                if (readUsername()) {
                    disableViews();
                    RegistrationRequests.submitRegistration(context, this, username, getUsernameType(), phoneCode);
                }
                break;
            // The code is checked only after the user name passes, so an empty name warns about
            // the name first.
            case R.id.bt_next:
                if (readUsername()) {
                    captcha = et_captcha.getText().toString().trim();
                    if (TextUtils.isEmpty(captcha)) {
                        ViewsController.showEmptyFieldWarning(context, til_captcha, R.string.str_captcha);
                        return;
                    }
                    disableViews();
                    verifyCode();
                }
                break;
            default:
                // Other views, such as the country code picker, are handled by
                // FragmentChangePasswordStepOne.
                super.onClick(view);
        }
    }

    /**
     * Reads the user name and country code; false, with a warning shown, when they are unusable.
     */
    private boolean readUsername() {
        // The country code is read even in email mode; there it is whatever the label shows.
        username = et_user_name.getText().toString().trim();
        phoneCode = tv_phone_code.getText().toString().trim();
        // Clears an earlier error so a corrected entry no longer shows it.
        til_user_name.setError(null);
        if (TextUtils.isEmpty(username)) {
            ViewsController.showEmptyFieldWarning(context, til_user_name, R.string.str_userid);
            return false;
        }
        // Only email addresses are checked for format; a phone number only has to be non-empty.
        if (getUsernameType() == UsernameType.Email && !StringUtil.isEmail(username)) {
            til_user_name.setError(getString(R.string.str_invalid_email));
            return false;
        }
        return true;
    }

    protected UsernameType getUsernameType() {
        // authenticationMethod comes from FragmentChangePasswordStepOne; mail means Email and
        // every other value means Phone.
        return authenticationMethod == AuthenticationMethod.mail ? UsernameType.Email : UsernameType.Phone;
    }

    /**
     * Checks the code alone; the answer comes to onSuccess.
     */
    protected void verifyCode() {
        RegistrationRequests.verifyCode(context, this, username, captcha, getUsernameType(), phoneCode);
    }

    /**
     * A hook, so the WeChat flow can continue to its own step two.
     */
    protected BaseFragment makeStepTwo() {
        return new FragmentStandardRegistrationStepTwo();
    }

    @Override
    public void onSuccess(String tag, Object caller, JSONObject response) {
        // Reply to the request for a code.
        if (RegistrationRequests.TAG_SUBMIT.equals(tag)) {
            enableViews();
            showCodeSentDialog(username, R.string.title_registration_code_popup);
            // after enableViews, which would enable the button again
            ViewsController.disbaleForOneMin(context, bt_get_captcha);
        } else if (RegistrationRequests.TAG_VERIFY_CODE.equals(tag)
            || RegistrationRequests.TAG_VERIFY_WECHAT_WITHOUT_PASSWORD.equals(tag)) {
            enableViews();
            // Either verify tag leads here; makeStepTwo decides which step two is shown.
            BaseFragment stepTwo = makeStepTwo();
            stepTwo.setArguments(FragmentStandardRegistrationStepTwo.makeArguments(username,
                getUsernameType(), phoneCode, captcha));
            baseActivity.navigateToFragment(stepTwo);
        } else {
            // Tags not handled here go to FragmentChangePasswordStepOne.
            super.onSuccess(tag, caller, response);
        }
    }
}
