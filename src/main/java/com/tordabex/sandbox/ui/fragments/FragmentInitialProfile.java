/*
 * Collects a display name and, optionally, a job title, a few words and a gender, and sends them
 * in one create-profile request. Only the name is checked; empty optional fields are sent as null,
 * and a gender group with nothing checked leaves the gender unset. The text fields and the button
 * are disabled while the request runs. On success the main screen opens; on an error a snackbar
 * shows.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.UserProfileModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.network.serverRequests.UserProfileRequests;
import com.tordabex.sandbox.ui.activities.PostRegistrationFragment;
import com.tordabex.sandbox.utils.VolleyUtils;

import org.json.JSONObject;

/**
 * The profile basics of a user who has no display name yet (a new account, or whoever
 * BaseActivity.checkDisplayName finds without one): display name, job title, gender and a few
 * words; saved with UserProfileRequests.createProfile, then the main screen.
 */
public class FragmentInitialProfile extends BaseFragment implements View.OnClickListener {

    private TextInputLayout til_name;
    private EditText et_name;
    private EditText et_job_title;
    private EditText et_about_me;
    private RadioGroup rg_gender;
    private Button bt_next;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_initial_profile;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        til_name = (TextInputLayout) view.findViewById(R.id.til_name);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_job_title = (EditText) view.findViewById(R.id.et_job_title);
        et_about_me = (EditText) view.findViewById(R.id.et_about_me);
        rg_gender = (RadioGroup) view.findViewById(R.id.rg_gender);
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
        setTitle(R.string.str_initial_profile);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onClick(View view) {
        // Clicks from any view other than the next button are ignored.
        if (view.getId() != R.id.bt_next) {
            return;
        }
        // The name is trimmed first, so a name of spaces only counts as empty and brings up the
        // warning.
        String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ViewsController.showEmptyFieldWarning(context, til_name, R.string.str_display_name);
            return;
        }
        UserProfileModel profile = new UserProfileModel();
        profile.setName(name);
        profile.setJob_title(emptyToNull(et_job_title));
        profile.setAbout_me(emptyToNull(et_about_me));
        // getCheckedRadioButtonId returns -1 when nothing is checked; that matches neither branch,
        // so setGender is never called.
        int gender = rg_gender.getCheckedRadioButtonId();
        if (gender == R.id.rb_male) {
            profile.setGender(XMPPConstants.PARAM_MALE);
        } else if (gender == R.id.rb_female) {
            profile.setGender(XMPPConstants.PARAM_FEMALE);
        }
        // The inputs are disabled before the request so the name cannot change and the button
        // cannot send a second request while the first is pending.
        disableViews();
        showWaitDialog();
        UserProfileRequests.createProfile(context, this, profile);
    }

    /**
     * Trims the field and turns empty text into null: "  " gives null and " Dev " gives "Dev".
     */
    private static String emptyToNull(EditText editText) {
        String text = editText.getText().toString().trim();
        return text.isEmpty() ? null : text;
    }

    @Override
    public void onSuccess(String tag, Object caller, JSONObject response) {
        if (UserProfileRequests.TAG_CREATE_PROFILE.equals(tag)) {
            hideWaitDialog();
            // The screen moves on only after the server has accepted the profile.
            PostRegistrationFragment.goToMain(activity);
        }
    }

    @Override
    public void onError(String tag, Object caller, int errorCode, VolleyError error) {
        super.onError(tag, caller, errorCode, error);
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }

    /**
     * Mirrors enableViews field for field, so a view added to one list also belongs in the other.
     */
    @Override
    protected void disableViews() {
        super.disableViews();
        ViewsController.disableView(et_name);
        ViewsController.disableView(et_job_title);
        ViewsController.disableView(et_about_me);
        ViewsController.disableView(bt_next);
    }

    @Override
    protected void enableViews() {
        super.enableViews();
        ViewsController.enableView(et_name);
        ViewsController.enableView(et_job_title);
        ViewsController.enableView(et_about_me);
        ViewsController.enableView(bt_next);
    }
}
