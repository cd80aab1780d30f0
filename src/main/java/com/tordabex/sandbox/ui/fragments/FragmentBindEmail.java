/*
 * Runs a two-step binding form. The code button submits the value so the server sends a code. The
 * next button sends the value together with the typed code for verification. Both steps lock every
 * control until the answer comes. A successful submit shows a dialog and holds the code button for
 * a minute; a successful verify shows a toast and leaves the screen. The title, hint, input type
 * and both requests come from protected hooks, which is how FragmentBindPhone reuses the whole
 * flow.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.caltevan.utils.ToastUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.network.serverRequests.UserAccountRequests;
import com.tordabex.sandbox.utils.VolleyUtils;

import org.json.JSONObject;

/**
 * Binds (or changes) the account's email: a code is sent to the address, and the address is bound
 * once the code is verified. FragmentBindPhone does the same for a phone number.
 */
public class FragmentBindEmail extends BaseFragment implements View.OnClickListener {
    private TextInputLayout til_user_name;
    private EditText et_user_name;
    private TextInputLayout til_captcha;
    private EditText et_captcha;
    private Button bt_get_captcha;
    private Button bt_next;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bind_account;
    }

    /**
     * Read in onResume. Subclasses override it together with the hint, input type and request
     * hooks.
     */
    protected int getTitleRes() {
        return R.string.str_bind_email;
    }

    /**
     * Used both as the field hint and in the empty-field warning.
     */
    protected int getHintRes() {
        return R.string.sb_registration_email;
    }

    protected int getInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }

    protected void submit(String value) {
        UserAccountRequests.submitEmailBind(context, this, value);
    }

    protected void verify(String value, String code) {
        UserAccountRequests.verifyEmailBind(context, this, value, code);
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        til_user_name = (TextInputLayout) view.findViewById(R.id.til_user_name);
        // The hint and input type are taken from the hooks while the view is built, so an override
        // takes effect here.
        til_user_name.setHint(getString(getHintRes()));
        et_user_name = (EditText) view.findViewById(R.id.et_user_name);
        et_user_name.setInputType(getInputType());
        til_captcha = (TextInputLayout) view.findViewById(R.id.til_captcha);
        et_captcha = (EditText) view.findViewById(R.id.et_captcha);
        bt_get_captcha = (Button) view.findViewById(R.id.bt_get_captcha);
        bt_next = (Button) view.findViewById(R.id.bt_next);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        bt_get_captcha.setOnClickListener(this);
        bt_next.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getTitleRes());
    }

    @Override
    public void onClick(View v) {
        // The value is checked before the buttons are told apart, so both buttons need a non-empty
        // value.
        String value = et_user_name.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            ViewsController.showEmptyFieldWarning(context, til_user_name, getHintRes());
            return;
        }
        if (v.getId() == R.id.bt_get_captcha) {
            // The controls are locked before the request so that a second tap cannot send it
            // twice. enableViews in onSuccess unlocks them.
            disableViews();
            submit(value);
        } else if (v.getId() == R.id.bt_next) {
            String code = et_captcha.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ViewsController.showEmptyFieldWarning(context, til_captcha, R.string.str_captcha);
                return;
            }
            disableViews();
            verify(value, code);
        }
    }

    @Override
    public void onSuccess(String tag, Object key, JSONObject response) {
        // Both email and phone tags are matched because FragmentBindPhone uses this same handler.
        if (UserAccountRequests.TAG_SUBMIT_EMAIL_BIND.equals(tag)
                || UserAccountRequests.TAG_SUBMIT_PHONE_BIND.equals(tag)) {
            enableViews();
            // The dialog shows the value currently in the field, trimmed the same way as when it
            // was sent.
            showCodeSentDialog(et_user_name.getText().toString().trim(), R.string.title_change_password_popup);
            // after enableViews, which would enable it again
            ViewsController.disbaleForOneMin(context, bt_get_captcha);
        } else if (UserAccountRequests.TAG_VERIFY_EMAIL_BIND.equals(tag)
                || UserAccountRequests.TAG_VERIFY_PHONE_BIND.equals(tag)) {
            enableViews();
            ToastUtil.showToastShort(activity, R.string.str_bind_success);
            // the account screen reloads the account when it shows again
            activity.onBackPressed();
        }
    }

    @Override
    public void onError(String tag, Object key, int errorCode, VolleyError error) {
        super.onError(tag, key, errorCode, error);
        // The base handling runs first, then the error is shown as a snack on parentView.
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    protected void disableViews() {
        // Locks the same four controls that enableViews unlocks, so the two lists must stay in
        // step.
        ViewsController.disableView(et_user_name);
        ViewsController.disableView(et_captcha);
        ViewsController.disableView(bt_get_captcha);
        ViewsController.disableView(bt_next);
    }

    @Override
    protected void enableViews() {
        ViewsController.enableView(et_user_name);
        ViewsController.enableView(et_captcha);
        ViewsController.enableView(bt_get_captcha);
        ViewsController.enableView(bt_next);
    }
}
