package com.tordabex.sandbox.modules.registration.fragments;

import com.caltevan.utils.BstXMPPPreferences;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.network.serverRequests.RegistrationRequests;

/**
 * Second step of signing up with WeChat: as the standard step, with the WeChat code sent along so
 * that the new account is tied to the WeChat user.
 */
public class FragmentWechatRegistrationStepTwo extends FragmentStandardRegistrationStepTwo {

    @Override
    protected int getTitle() {
        return R.string.str_wechat_registration;
    }

    @Override
    protected void register(String password) {
        RegistrationRequests.verifyWechatRegistration(context, this, username, code, password, type,
            BstXMPPPreferences.getInstance(context).getWechatCode(), phoneCode);
    }
}
