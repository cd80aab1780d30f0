/*
 * Runs the first step of a password change. The user picks phone or email, asks the server for a
 * captcha, then submits the captcha for verification. Each click copies the form into the
 * username, phoneCode and captcha fields, disables the form, and calls ResetPasswordRequest.
 * Replies come back through onSuccess and are told apart by request tag. A successful verify reads
 * a token and moves on to FragmentChangePasswordStepTwo. The dial code is picked in a separate
 * selector screen, and its result arrives in onActivityResult.
 */
package com.tordabex.sandbox.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.network.parsers.ResetPasswordParser;
import com.caltevan.utils.BstXMPPPreferences;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.UsernameType;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.models.PhoneCode;
import com.tordabex.sandbox.modules.selectors.phoneCode.PhoneCodeSelector;
import com.tordabex.sandbox.modules.selectors.phoneCode.fragments.FragmentPhoneCodeSelector;
import com.tordabex.sandbox.network.serverRequests.ResetPasswordRequest;
import com.tordabex.sandbox.ui.activities.DetailActivity;
import com.tordabex.sandbox.utils.VolleyUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentChangePasswordStepOne extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the phone code selector. onActivityResult matches on it to send the result
     * to handlePhoneCodeResult.
     */
    public static final int REQUEST_PHONE_CODE = 100;

    /**
     * Set by setPhoneLayout and setEmailLayout to match the layout on screen. It starts as phone,
     * matching the setPhoneLayout call in findViews.
     */
    protected AuthenticationMethod authenticationMethod = AuthenticationMethod.phone;
    private View cl_main;
    private EditText et_captcha;
    private Button bt_get_captcha;
    private Button bt_next;
    private View iv_wechat;
    private View iv_mail;
    private View iv_phone;
    private BstXMPPPreferences preference;
    /**
     * These three fields are copies of the form taken on each click of bt_next or bt_get_captcha,
     * and they are passed to ResetPasswordRequest.
     */
    private String username;
    private String phoneCode;
    private String captcha;
    private EditText et_user_name;
    private TextInputLayout til_phone_code;
    private TextView tv_phone_code;
    private TextInputLayout til_user_name;
    private TextInputLayout til_captcha;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_password_step_one;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setPhoneLayout and setEmailLayout read the saved country code and username from this
        // preference object.
        preference = BstXMPPPreferences.getInstance(context);
        // ADJUST_PAN moves the window so the focused field stays above the soft keyboard, instead
        // of resizing the layout.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        cl_main = view.findViewById(R.id.cl_main);
        til_phone_code = (TextInputLayout) view.findViewById(R.id.til_phone_code);
        tv_phone_code = (TextView) til_phone_code.findViewById(R.id.tv_phone_code);

        til_user_name = (TextInputLayout) view.findViewById(R.id.til_user_name);
        til_user_name.setHint(res.getString(R.string.hint_bind_phone_input));
        et_user_name = (EditText) til_user_name.findViewById(R.id.et_user_name);

        til_captcha = (TextInputLayout) view.findViewById(R.id.til_captcha);
        et_captcha = (EditText) view.findViewById(R.id.et_captcha);
        bt_get_captcha = (Button) view.findViewById(R.id.bt_get_captcha);
        bt_next = (Button) view.findViewById(R.id.bt_next);
        iv_wechat = view.findViewById(R.id.iv_wechat);
        // The WeChat icon is hidden, and only the mail and phone icons get click listeners in
        // setListeners.
        ViewController.hideView(iv_wechat);
        iv_mail = view.findViewById(R.id.iv_mail);
        iv_phone = view.findViewById(R.id.iv_phone);
        // The form opens in phone mode, with the stored country code and a phone-type username
        // filled in where available.
        setPhoneLayout();

    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.str_change_password);

    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ViewController.setListener(iv_mail, this);
        ViewController.setListener(iv_phone, this);
        ViewController.setListener(tv_phone_code, this);
        ViewController.setListener(bt_get_captcha, this);
        ViewController.setListener(bt_next, this);

    }

    @Override
    public void handleMessage(Message message) {

    }

    /**
     * Shows the dial-code row and swaps the icons so only mail offers a switch. The stored country
     * code is applied only when it is non-empty; otherwise tv_phone_code keeps its current text,
     * which is empty if setEmailLayout ran before.
     */
    private void setPhoneLayout() {
        authenticationMethod = AuthenticationMethod.phone;
        ViewController.setVisible(true, til_phone_code);
        til_user_name.setHint(res.getString(R.string.sb_registration_phone));
        ViewController.hideView(iv_phone);
        ViewController.showView(iv_mail);

        final String countryCode = preference.getCountryCode();
        if (!TextUtils.isEmpty(countryCode)) {
            tv_phone_code.setText(countryCode);
        }

        final String username = preference.getUsername();
        // The input type is set before the text is filled, so the phone keyboard applies to the
        // pre-filled value.
        et_user_name.setInputType(InputType.TYPE_CLASS_PHONE);
        // A stored username is reused only when UsernameType classifies it as Phone. Otherwise the
        // field is cleared, so an email address is not carried into phone mode.
        if (UsernameType.getType(username).equals(UsernameType.Phone)) {
            et_user_name.setText(username);
        } else {
            et_user_name.setText(null);
        }

    }

    /**
     * Hides the dial-code row and clears its text, so phoneCode reads as an empty string on the
     * next click while in email mode.
     */
    private void setEmailLayout() {
        authenticationMethod = AuthenticationMethod.mail;
        ViewController.setVisible(false, til_phone_code);
        til_user_name.setHint(res.getString(R.string.sb_registration_email));
        ViewController.showView(iv_phone);
        ViewController.hideView(iv_mail);
        tv_phone_code.setText(null);
        et_user_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        String username = preference.getUsername();
        // As in phone mode, the stored username is filled in only if UsernameType classifies it as
        // Email.
        if (UsernameType.getType(username).equals(UsernameType.Email)) {
            et_user_name.setText(username);
        } else {
            et_user_name.setText(null);
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.bt_next:
                // The username and dial code are trimmed here, but the captcha below is not.
                // Fields are checked in order: username first, then captcha. The first empty one
                // gets a warning, and the method returns.
                username = et_user_name.getText().toString().trim();
                phoneCode = tv_phone_code.getText().toString().trim();

                // validations
                if (TextUtils.isEmpty(username)) {
                    ViewsController.showEmptyFieldWarning(context, til_user_name, R.string.str_userid);
                    // Each early return calls onClickEventExit itself, keeping it paired with the
                    // onClickEventEnter at the top.
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                captcha = et_captcha.getText().toString();
                if (TextUtils.isEmpty(captcha)) {
                    ViewsController.showEmptyFieldWarning(context, til_captcha, R.string.str_captcha);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // The whole form stays disabled until onSuccess calls enableViews, so a second
                // request cannot start while this one is pending.
                disableViews();
                // onSuccess handles this reply in its verify_reset_password branch.
                ResetPasswordRequest.verify(context, this, username, captcha, phoneCode);
                break;
            case R.id.tv_phone_code:
                // show phone code dialog;
                final Intent intent =
                        DetailActivity.makeIntent(activity, FragmentPhoneCodeSelector.class.getName(), null, true);
                // The selector answers with result code PHONE_SELECTED and a phone_code extra,
                // which handlePhoneCodeResult reads.
                startActivityForResult(intent, REQUEST_PHONE_CODE);
                break;
            case R.id.iv_mail:
                setEmailLayout();
                break;
            case R.id.iv_phone:
                setPhoneLayout();
                break;
            case R.id.bt_get_captcha:
                // This is the same username check as bt_next but with no captcha, because this
                // button is what asks for the captcha.
                username = et_user_name.getText().toString().trim();
                phoneCode = tv_phone_code.getText().toString().trim();

                // validations
                if (TextUtils.isEmpty(username)) {
                    ViewsController.showEmptyFieldWarning(context, til_user_name, R.string.str_userid);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                disableViews();
                ResetPasswordRequest.submit(context, this, username, phoneCode);
                break;
        }
        // Normal exit for every branch, including ids that match no case.
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onSuccess(String tag, Object caller, JSONArray response) {

    }

    @Override
    public void onSuccess(String tag, Object caller, JSONObject response) {
        // enableViews runs before disbaleForOneMin. Running it afterwards would turn
        // bt_get_captcha back on at once. The dialog shows the username text untrimmed.
        if ("submit_reset_password".equals(tag)) {
            enableViews();
            showCodeSentDialog(et_user_name.getText().toString(), R.string.title_change_password_popup);
            ViewsController.disbaleForOneMin(context, bt_get_captcha);
        } else if ("verify_reset_password".equals(tag)) {
            enableViews();
            // The token goes to step two through FragmentResetPassword.makeArguments, which step
            // two can read because it extends FragmentResetPassword.
            final String token = ResetPasswordParser.getToken(response);
            BaseFragment fragment = new FragmentChangePasswordStepTwo();
            fragment.setArguments(FragmentResetPassword.makeArguments(token));
            baseActivity.navigateToFragment(fragment);

        }
    }

    @Override
    public void onSuccess(String tag, Object caller, String response) {

    }

    @Override
    public void onError(String tag, Object caller, int errorCode, VolleyError error) {
        super.onError(tag, caller, errorCode, error);
        // The base class handles the error first, then a log entry and snackbar are shown on
        // parentView.
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PHONE_CODE:
                handlePhoneCodeResult(resultCode, data);
                break;
        }
    }

    /**
     * Only PHONE_SELECTED changes anything. Other result codes, a missing extra or an empty code
     * all leave the current dial code as it is.
     */
    private void handlePhoneCodeResult(int resultCode, Intent data) {
        switch (resultCode) {
            case PhoneCodeSelector.PHONE_SELECTED:
                final PhoneCode phoneCode =
                        (PhoneCode) data.getSerializableExtra("phone_code");
                if (phoneCode != null) {
                    final String code = phoneCode.getCode();
                    if (!TextUtils.isEmpty(code))
                        tv_phone_code.setText(code);
                }
                break;
        }
    }

    /**
     * Possible values of authenticationMethod.
     */
    protected enum AuthenticationMethod {
        wechat, mail, phone
    }

    /**
     * Disables each TextInputLayout wrapper and its inner field. The list must match enableViews
     * so every control turned off here is turned back on.
     */
    @Override
    protected void disableViews() {
        super.disableViews();
        ViewsController.disableView(til_phone_code);
        ViewsController.disableView(tv_phone_code);
        ViewsController.disableView(til_user_name);
        ViewsController.disableView(et_user_name);
        ViewsController.disableView(til_captcha);
        ViewsController.disableView(et_captcha);
        ViewsController.disableView(bt_get_captcha);
        ViewsController.disableView(bt_next);
    }

    @Override
    protected void enableViews() {
        super.enableViews();
        ViewsController.enableView(til_phone_code);
        ViewsController.enableView(tv_phone_code);
        ViewsController.enableView(til_user_name);
        ViewsController.enableView(et_user_name);
        ViewsController.enableView(til_captcha);
        ViewsController.enableView(et_captcha);
        ViewsController.enableView(bt_get_captcha);
        ViewsController.enableView(bt_next);
    }
}
