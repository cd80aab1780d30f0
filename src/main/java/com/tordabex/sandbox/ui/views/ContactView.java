/*
 * A contact row with a section letter above it. Callers decide for each row whether the letter
 * shows. The letter is upper-cased with English rules, so the device locale cannot change it.
 */
package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.tordabex.sandbox.R;

import java.util.Locale;

/**
 * A member row under a section letter (the pinyin index of a sorted contact list).
 */
public class ContactView extends BasicMemberView {

    private TextView tv_indicator;

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stacks the inflated children vertically.
        setOrientation(VERTICAL);
        tv_indicator = (TextView) findViewById(R.id.tv_indicator);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_contact;
    }

    public void setIndicatorVisibility(int visibility) {
        ViewController.setVisibility(tv_indicator, visibility);
    }

    public void setIndicator(String indicator) {
        // Null passes through unchanged; for example "b" shows as "B".
        ViewController.setText(tv_indicator, indicator == null ? null : indicator.toUpperCase(Locale.ENGLISH));
    }
}
