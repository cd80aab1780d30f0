/*
 * Runs the first sign-up step for a WeChat user without an account, on top of the standard step.
 * onCreate reads the WeChat code from preferences and asks for the WeChat profile. findViews shows
 * a plain hint, which the profile reply replaces with a greeting when a nickname arrives. Code
 * verification sends the WeChat code as well, and step two is the WeChat variant. A failed profile
 * request is not passed on, so the plain hint stays.
 */
package com.tordabex.sandbox.modules.registration.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.caltevan.utils.BstXMPPPreferences;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.ViewsController;
import com.tordabex.sandbox.network.serverRequests.RegistrationRequests;
import com.tordabex.sandbox.network.serverRequests.WechatRequests;
import com.tordabex.sandbox.ui.fragments.BaseFragment;

import org.json.JSONObject;

/**
 * First step of signing up after a WeChat login that found no account: as the standard step, with
 * the WeChat user greeted by nickname and the WeChat code (stored by the login) sent along.
 */
public class FragmentWechatRegistrationStepOne extends FragmentStandardRegistrationStepOne {

    private static final String NICKNAME = "nickname";

    private String wechatCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before findViews, so this profile request can finish before the views
        // exist.
        wechatCode = BstXMPPPreferences.getInstance(context).getWechatCode();
        WechatRequests.getUserProfile(context, this);
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        // The plain hint is shown first; the profile reply may replace it later.
        tv_info.setText(R.string.str_wechat_registration_hint);
        ViewsController.showView(tv_info);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.str_wechat_registration);
    }

    @Override
    protected void verifyCode() {
        // Same check as the standard step, with the WeChat code added.
        RegistrationRequests.verifyCodeForWechatRegistration(context, this, username, captcha,
            getUsernameType(), wechatCode, phoneCode);
    }

    @Override
    protected BaseFragment makeStepTwo() {
        return new FragmentWechatRegistrationStepTwo();
    }

    @Override
    public void onSuccess(String tag, Object caller, JSONObject response) {
        if (WechatRequests.TAG_WECHAT_PROFILE.equals(tag)) {
            String nickname = response.optString(NICKNAME);
            // optString gives an empty string when the nickname is missing, so the hint stays; a
            // reply that arrives before findViews finds tv_info null, and no greeting is shown.
            if (!TextUtils.isEmpty(nickname) && tv_info != null) {
                tv_info.setText(getString(R.string.str_wechat_registration_greeting, nickname));
            }
        } else {
            super.onSuccess(tag, caller, response);
        }
    }

    @Override
    public void onError(String tag, Object caller, int errorCode, VolleyError error) {
        // without the WeChat profile the plain hint stays
        if (!WechatRequests.TAG_WECHAT_PROFILE.equals(tag)) {
            super.onError(tag, caller, errorCode, error);
        }
    }
}
