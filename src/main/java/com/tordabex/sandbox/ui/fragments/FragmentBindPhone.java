/*
 * Binds a phone number through the FragmentBindEmail flow. Only the title, hint, phone input type
 * and the submit and verify requests change.
 */
package com.tordabex.sandbox.ui.fragments;

import android.text.InputType;

import com.tordabex.sandbox.R;
import com.tordabex.sandbox.network.serverRequests.UserAccountRequests;

/**
 * Binds (or changes) the account's phone number, the same way FragmentBindEmail binds an email.
 */
public class FragmentBindPhone extends FragmentBindEmail {

    @Override
    protected int getTitleRes() {
        return R.string.str_bind_phone;
    }

    @Override
    protected int getHintRes() {
        return R.string.sb_registration_phone;
    }

    @Override
    protected int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }

    @Override
    protected void submit(String value) {
        // The answer carries the phone submit tag, which the parent's onSuccess already matches
        // together with the email tag.
        UserAccountRequests.submitPhoneBind(context, this, value);
    }

    @Override
    protected void verify(String value, String code) {
        UserAccountRequests.verifyPhoneBind(context, this, value, code);
    }
}
