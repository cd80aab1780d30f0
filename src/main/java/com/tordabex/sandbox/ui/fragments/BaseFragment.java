/*
 * Gives screen fragments a common setup. onAttach fills the protected fields that subclasses read:
 * context, resources, per-user preferences and two databases. The view is built once in
 * onCreateView, and a lazily made wait dialog is shared by the show, hide and error paths. Network
 * callbacks do nothing on success by default; on error or missing network they hide the wait
 * dialog and re-enable views, which subclasses keep by calling super. Back presses pop the
 * fragment back stack and tell the activity which fragment is now current.
 */
package com.tordabex.sandbox.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.VolleyError;
import com.caltevan.akario.db.models.ReviewedCompanyInvitationsDB;
import com.caltevan.common.CurrentSession;
import com.caltevan.network.volley.BstXMPPApp;
import com.caltevan.utils.SandboxPreferences;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.callbacks.LoginInterface;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.db.EventsNotificationDB;
import com.tordabex.sandbox.modules.memberCard.models.MemberCardModel;
import com.tordabex.sandbox.modules.memberCard.parsers.MemberCardParser;
import com.tordabex.sandbox.modules.memberCard.storage.MemberCardPreferences;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.ui.activities.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of every screen: inflates getLayoutId(), then calls findViews and setListeners. The host
 * activity forwards service messages (callOnHandleMessage) and its events to the hooks below.
 */
public abstract class BaseFragment extends Fragment implements NetworkResponseInterface {

    protected Activity activity;
    protected BaseActivity baseActivity;
    protected Context context;
    protected Resources res;
    /**
     * res and resources are two names for the same object, both set in onAttach.
     */
    protected Resources resources;
    protected View rootView;
    protected View parentView;
    protected SandboxPreferences sandboxPreferences;
    protected EventsNotificationDB eventsNotificationDB;
    protected ReviewedCompanyInvitationsDB reviewedCompanyInvitationsDB;
    private ProgressDialog waitDialog;

    /**
     * Not used by the app yet: a picker screen would hand its choice back through it.
     */
    public interface SelectedItemCallBackListener {
    }

    protected abstract int getLayoutId();

    public abstract void handleMessage(Message msg);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // set here so that subclasses can use them right after super.onCreate
        this.context = context;
        activity = getActivity();
        // This is null when the host is not a BaseActivity, and eventsNotificationDB then stays
        // null as well.
        baseActivity = activity instanceof BaseActivity ? (BaseActivity) activity : null;
        res = resources = context.getResources();
        // The preferences are per user and are fetched once, for the current session's username at
        // attach time. A fragment attached before a user change therefore keeps the old user's
        // instance.
        sandboxPreferences = SandboxPreferences.getInstance(context, CurrentSession.getCurrentUserUsername());
        eventsNotificationDB = baseActivity != null ? baseActivity.getEventsNotificationDB() : null;
        reviewedCompanyInvitationsDB = new ReviewedCompanyInvitationsDB(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // parentView starts as the root view and is the anchor for the snackbars shown by
        // initNoNetworkSequence and by subclasses.
        parentView = rootView;
        // findViews runs before setListeners so that listeners can be attached to the views it
        // found.
        findViews(rootView);
        setListeners();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A dialog still showing when the view goes away, such as one waiting for an answer that
        // has not arrived, is closed here.
        hideWaitDialog();
        super.onDestroyView();
    }

    protected void findViews(View view) {}

    protected void setListeners() {}

    protected void disableViews() {}

    protected void enableViews() {}

    public void callOnHandleMessage(Message msg) {
        // Messages that arrive while the fragment is not added are dropped, so handleMessage may
        // use the activity and views without checking.
        if (isAdded()) {
            handleMessage(msg);
        }
    }

    /**
     * A screen opened over another in the same activity returns to the one below.
     * @return true when the fragment consumed the back press; false lets the activity finish.
     */
    public boolean onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // With fewer than two entries there is no screen below to return to; for example, a count
        // of 1 returns false.
        if (fm == null || fm.getBackStackEntryCount() < 2) {
            return false;
        }
        // The container id is read before the pop, since after the pop this fragment may no longer
        // be the one to ask.
        int container = getId();
        fm.popBackStackImmediate();
        // The fragment now shown in the same container becomes the activity's current fragment, so
        // the activity's later forwarding reaches it.
        baseActivity.setCurrentFragment((BaseFragment) fm.findFragmentById(container));
        return true;
    }

    // Hooks called by the host activity.
    public void onNewMessage() {}

    public void onServiceInitSuccess() {}

    public void onPhoneBookUpdated() {}

    public void onNewIntent(Intent intent) {}

    public void onMainActionBar() {}

    public void onDetailActionBar() {}

    /**
     * The language was changed: later strings and views come in the new language.
     */
    public void updateUI() {
        if (activity != null) {
            BstXMPPApp.applyLanguage(activity);
        }
    }

    /**
     * A user without a display name is asked for one first.
     */
    public void currentUserHaveDisplayName(boolean haveDisplayName) {
        if (!haveDisplayName && context != null) {
            NavigationController.goToFragmentInDetailActivityWithNoCollapsing(context,
                FragmentType.INITIAL_PROFILE, null);
        }
    }

    protected void setTitle(int titleRes) {
        if (activity != null) {
            activity.setTitle(titleRes);
        }
    }

    protected void setTitle(String title) {
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    protected void showWaitDialog() {
        showWaitDialog(R.string.str_wait);
    }

    protected void showWaitDialog(int msgRes) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is made once per fragment and then reused, so a second call only changes the
        // message; the user cannot cancel it.
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(activity);
            waitDialog.setCancelable(false);
        }
        waitDialog.setMessage(activity.getString(msgRes));
        waitDialog.show();
    }

    protected void hideWaitDialog() {
        // Does nothing when no dialog was made or it is already hidden, so error paths can call it
        // at any time.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    public boolean isGuestUser() {
        return CurrentSession.isGuestUser(context);
    }

    /**
     * True when the user's member card is authenticated (cached member card answer).
     */
    public boolean isAuthUser() {
        JSONObject response = MemberCardPreferences.getInstance(context,
            CurrentSession.getCurrentUserUsername()).getMemberCardResponse();
        MemberCardModel memberCard = MemberCardParser.parseMemberCard(response);
        // A null parse result gives false, as does any status other than authed.
        return memberCard != null && memberCard.getStatus() == MemberCardModel.MemberCardStatus.authed;
    }

    /**
     * Asks a guest to log in; autoOpenWebUrl is opened after the login (may be empty).
     */
    public void showLoginAlert(LoginInterface loginInterface, String autoOpenWebUrl) {
        if (baseActivity != null) {
            baseActivity.showLoginAlert(activity, loginInterface, autoOpenWebUrl);
        }
    }

    public CookieSyncManager getCookieSyncManager() {
        return baseActivity.getCookieSyncManager();
    }

    public CookieManager getCookieManager() {
        return baseActivity.getCookieManager();
    }

    public AlertDialog.Builder createMessageDialog(Context context, int msgRes, int titleRes) {
        // The builder is only built, not shown, so the caller adds buttons and calls show.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SandboxDialogBox);
        builder.setTitle(titleRes);
        builder.setMessage(msgRes);
        return builder;
    }

    /**
     * Tells the user where a verification code was sent.
     */
    protected void showCodeSentDialog(String target, int titleRes) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The message is str_code_sent_to with the target as its argument, and the button only
        // closes the dialog.
        new AlertDialog.Builder(activity, R.style.SandboxDialogBox)
            .setTitle(titleRes)
            .setMessage(getString(R.string.str_code_sent_to, target))
            .setPositiveButton(R.string.str_done, null)
            .show();
    }

    protected void initNoNetworkSequence(boolean isConnectedToInternet) {
        // This is the same recovery as onError, followed by a snackbar anchored to parentView.
        hideWaitDialog();
        enableViews();
        SnackUtils.showSnackToast(parentView, R.string.connection_not_avalible, true);
    }

    @Override
    public void onSuccess(String tag, Object key, String response) {}

    @Override
    public void onSuccess(String tag, Object key, JSONArray response) {}

    @Override
    public void onSuccess(String tag, Object key, JSONObject response) {}

    @Override
    public void onError(String tag, Object key, int errorCode, VolleyError error) {
        // The default error handling closes the wait dialog and re-enables views that a subclass
        // disabled before its request.
        hideWaitDialog();
        enableViews();
    }

    @Override
    public void onNetworkUnAvailable(String tag, Object key, boolean isConnectedToInternet) {
        initNoNetworkSequence(isConnectedToInternet);
    }
}
