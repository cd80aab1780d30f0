/*
 * Each control maps to one stored value or one action. The notifications switch mirrors a stored
 * flag and writes it on every change. The language row opens a single-choice dialog over
 * LANGUAGES, and a different choice is stored, applied and followed by recreating the activity.
 * The update row reads a stored flag to show either a new-version notice or the current version.
 * The update and about rows open their own screens, and logout asks for confirmation first.
 */
package com.tordabex.sandbox.ui.fragments;

import android.content.DialogInterface;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.model.contentdata.LanguageType;
import com.caltevan.network.volley.BstXMPPApp;
import com.caltevan.utils.BstXMPPPreferences;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.utils.AppUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Settings: whether the XMPP service shows notifications (SandboxPreferences, read by
 * SandboxXMPPService), the language, the update check, about, and logout.
 */
public class FragmentSettings extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    // in the order of the language dialog
    private static final LanguageType[] LANGUAGES = {LanguageType.ENGLISH, LanguageType.CHINESE};

    private SwitchCompat sw_notifications;
    private TextView tv_language;
    private TextView tv_update_desc;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        sw_notifications = (SwitchCompat) view.findViewById(R.id.sw_notifications);
        tv_language = (TextView) view.findViewById(R.id.tv_language);
        tv_update_desc = (TextView) view.findViewById(R.id.tv_update_desc);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // These rows are looked up from rootView only to attach clicks, and no fields keep them.
        ViewController.setListener(rootView.findViewById(R.id.ll_language), this);
        ViewController.setListener(rootView.findViewById(R.id.ll_check_update), this);
        ViewController.setListener(rootView.findViewById(R.id.ll_about), this);
        ViewController.setListener(rootView.findViewById(R.id.bt_logout), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_settings);
        // The listener is removed while the stored value is set, so filling the switch does not
        // fire onCheckedChanged and write the same value back.
        sw_notifications.setOnCheckedChangeListener(null);
        sw_notifications.setChecked(sandboxPreferences.isReceiveNotifications());
        sw_notifications.setOnCheckedChangeListener(this);
        // languageName maps only ENGLISH to the English label; any other type shows the Chinese
        // one.
        tv_language.setText(languageName(BstXMPPPreferences.getInstance(context).getLanguageType()));
        // the account tab's check stores whether a newer version is out
        if (sandboxPreferences.isUpdateAvailable()) {
            tv_update_desc.setText(R.string.str_new_version_available);
        } else {
            tv_update_desc.setText(getString(R.string.str_version, AppUtils.getAppFormattedVersion()));
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle is written to preferences at once, with no separate save step.
        sandboxPreferences.setReceiveNotifications(isChecked);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ll_language:
                showLanguageDialog();
                break;
            case R.id.ll_check_update:
                DetailActivityNoCollapsing.openWithFragment(activity, FragmentUpdate.class.getName(), null, true);
                break;
            case R.id.ll_about:
                DetailActivityNoCollapsing.openWithFragment(activity, FragmentAbout.class.getName(), null, true);
                break;
            case R.id.bt_logout:
                new AlertDialog.Builder(context, R.style.SandboxDialogBox)
                        .setTitle(R.string.str_logout)
                        .setMessage(R.string.str_logout_message)
                        .setPositiveButton(R.string.str_logout, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                baseActivity.logout(false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private int languageName(LanguageType type) {
        return type == LanguageType.ENGLISH ? R.string.str_language_english : R.string.str_language_chinese;
    }

    private void showLanguageDialog() {
        final LanguageType current = BstXMPPPreferences.getInstance(context).getLanguageType();
        String[] names = new String[LANGUAGES.length];
        // Starts at 0, so a stored language that is not in LANGUAGES preselects English.
        int checked = 0;
        for (int i = 0; i < LANGUAGES.length; i++) {
            names[i] = getString(languageName(LANGUAGES[i]));
            if (LANGUAGES[i] == current) {
                checked = i;
            }
        }
        new AlertDialog.Builder(context, R.style.SandboxDialogBox)
                .setTitle(R.string.str_language)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes on any choice, and picking the current language
                        // changes nothing.
                        dialog.dismiss();
                        if (LANGUAGES[which] != current) {
                            changeLanguage(LANGUAGES[which]);
                        }
                    }
                })
                .show();
    }

    /**
     * Stores the language and puts it on the app (the requests' Accept-Language) and on this
     * screen; the other screens take it up when they come back (BaseActivity.onResume).
     */
    private void changeLanguage(LanguageType type) {
        BstXMPPPreferences.getInstance(context).changeLanguage(type);
        BstXMPPApp.applyLanguage(BstXMPPApp.getInstance());
        // Comes after applyLanguage, so the rebuilt activity starts with the new language already
        // applied.
        activity.recreate();
    }
}
