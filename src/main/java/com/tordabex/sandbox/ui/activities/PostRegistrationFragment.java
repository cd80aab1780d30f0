/*
 * Welcomes a user who has just registered and, on Continue, asks the host activity whether the
 * account has a display name. The request goes through baseActivity.checkDisplayName, and the
 * answer arrives later in currentUserHaveDisplayName. That callback either restarts at the main
 * screen or opens the initial profile form. Between the tap and the answer the button is disabled
 * and a wait dialog is shown, so a second tap cannot send a second check.
 */
package com.tordabex.sandbox.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltevan.utils.BstXMPPPreferences;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentController;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.ui.fragments.BaseFragment;

/**
 * Shown once a new account is logged in. "Continue" asks BaseActivity.checkDisplayName: a user
 * without a display name fills in the initial profile, anyone else goes to the main screen.
 */
public class PostRegistrationFragment extends BaseFragment implements View.OnClickListener {

    private Button bt_next;

    /**
     * Starts the main screen in a new task, so the login and sign-up screens are gone.
     */
    public static void goToMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // Clearing the task removes every screen under the new one, so back from the main screen
        // leaves the app instead of returning to registration.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_post_registration;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        TextView tv_welcome = (TextView) view.findViewById(R.id.tv_welcome);
        // The welcome line is built by placing the stored username into the message string.
        tv_welcome.setText(getString(R.string.str_post_registration_message,
            BstXMPPPreferences.getInstance(context).getUsername()));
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
        setTitle(R.string.str_welcome);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_next) {
            ViewsController.disableView(bt_next);
            showWaitDialog();
            // answers through currentUserHaveDisplayName
            baseActivity.checkDisplayName();
        }
    }

    @Override
    public void currentUserHaveDisplayName(boolean haveDisplayName) {
        // The answer can come back after the fragment has been removed; without this check the
        // dialog, button and navigation would act on a detached fragment.
        if (!isAdded()) {
            return;
        }
        hideWaitDialog();
        // The button is re-enabled before navigating, so it works again if the user comes back to
        // this screen.
        ViewsController.enableView(bt_next);
        if (haveDisplayName) {
            goToMain(activity);
        } else {
            baseActivity.navigateToFragmentNoMemory(FragmentController.getFragment(FragmentType.INITIAL_PROFILE));
        }
    }
}
