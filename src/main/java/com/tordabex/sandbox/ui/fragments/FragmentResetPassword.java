/*
 * Reads a reset token from the fragment arguments and checks that the two password fields are
 * non-empty and equal. It then locks the form and sends the password through submitPassword. A
 * success for the reset tag shows a toast and finishes the activity; an error goes to the base
 * handling and then a snackbar. Subclasses override getTitle and submitPassword and keep the
 * views, the checks and the locking.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.network.serverRequests.ResetPasswordRequest;
import com.tordabex.sandbox.utils.VolleyUtils;

import org.json.JSONObject;

/**
 * Last step of a password reset: the new password, typed twice, goes to the server with the token
 * that the verified code gave (makeArguments); then the screen closes. Subclasses reuse the form
 * for another title or another request (submitPassword).
 */
public class FragmentResetPassword extends BaseFragment implements View.OnClickListener {

    private static final String ARG_TOKEN = "token";

    private String token;
    private TextInputLayout til_password;
    private TextInputLayout til_password_confirm;
    private EditText et_password;
    private EditText et_password_confirm;
    private Button bt_next;

    /**
     * Callers open this fragment with this bundle, and onCreate reads the token back under the
     * same key.
     */
    public static Bundle makeArguments(String token) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TOKEN, token);
        return bundle;
    }

    protected int getTitle() {
        return R.string.str_reset_password;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_set_password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, token stays null.
        if (getArguments() != null) {
            token = getArguments().getString(ARG_TOKEN);
        }
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        til_password = (TextInputLayout) view.findViewById(R.id.til_password);
        til_password_confirm = (TextInputLayout) view.findViewById(R.id.til_password_confirm);
        et_password = (EditText) view.findViewById(R.id.et_password);
        et_password_confirm = (EditText) view.findViewById(R.id.et_password_confirm);
        bt_next = (Button) view.findViewById(R.id.bt_next);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ViewsController.setClickListener(bt_next, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getTitle can be overridden, so a subclass's title shows here.
        setTitle(getTitle());
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onClick(View view) {
        // Only bt_next is wired to this listener; any other id returns at once.
        if (view.getId() != R.id.bt_next) {
            return;
        }
        String password = et_password.getText().toString();
        // Only the first field is checked for emptiness; an empty confirmation then fails the
        // equality test instead.
        if (TextUtils.isEmpty(password)) {
            ViewsController.showEmptyFieldWarning(context, til_password, R.string.login_hint_password);
            return;
        }
        // Compared exactly with no trimming, so "abc " and "abc" count as a mismatch.
        if (!password.equals(et_password_confirm.getText().toString())) {
            til_password_confirm.setError(getString(R.string.str_password_mismatch));
            return;
        }
        // Clears a mismatch error left over from an earlier attempt.
        til_password_confirm.setError(null);
        // The form is disabled before the request goes out, so a second tap cannot send it twice.
        disableViews();
        showWaitDialog();
        submitPassword(password);
    }

    /**
     * Sends the new password; the answer comes to onSuccess.
     */
    protected void submitPassword(String password) {
        ResetPasswordRequest.reset(context, this, token, password);
    }

    @Override
    public void onSuccess(String tag, Object caller, JSONObject response) {
        // Only the reset tag is handled here, so a subclass that sends another request must also
        // handle its answer.
        if (ResetPasswordRequest.TAG_RESET.equals(tag)) {
            hideWaitDialog();
            Toast.makeText(context, R.string.str_password_changed, Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    @Override
    public void onError(String tag, Object caller, int errorCode, VolleyError error) {
        super.onError(tag, caller, errorCode, error);
        // After the base handling, the Volley error is logged and shown as a snackbar on the
        // screen.
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }

    @Override
    protected void disableViews() {
        // The base views are disabled first, then the two fields and the button; enableViews
        // mirrors this step.
        super.disableViews();
        ViewsController.disableView(et_password);
        ViewsController.disableView(et_password_confirm);
        ViewsController.disableView(bt_next);
    }

    @Override
    protected void enableViews() {
        super.enableViews();
        ViewsController.enableView(et_password);
        ViewsController.enableView(et_password_confirm);
        ViewsController.enableView(bt_next);
    }
}
