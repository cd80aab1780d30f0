/*
 * Builds an account row from an inflated layout. The name comes from the accountName attribute and
 * setName can replace it. The description is set from a string or a resource id, and the badge
 * follows the unread count.
 */
package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.tordabex.sandbox.R;

/**
 * An account row: its name (attribute accountName), a description on the right and an unread
 * badge shown while the count is above 0.
 */
public class TextWithDescAccountProperty extends LinearLayout {
    private TextView tv_name;
    private TextView tv_desc;
    private TextView tv_notification_count;

    public TextWithDescAccountProperty(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centres the inflated children vertically in the row.
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.view_text_with_desc_account_property, this);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_notification_count = (TextView) findViewById(R.id.tv_notification_count);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextWithDescAccountProperty);
        try {
            tv_name.setText(ta.getString(R.styleable.TextWithDescAccountProperty_accountName));
        } finally {
            ta.recycle();
        }
    }

    public void setName(String name) {
        ViewController.setText(tv_name, name);
    }

    public void setDesc(String desc) {
        ViewController.setText(tv_desc, desc);
    }

    /**
     * Takes a string resource id and sets it directly, unlike the String overload that goes
     * through ViewController.
     */
    public void setDesc(int descRes) {
        tv_desc.setText(descRes);
    }

    public void setNotificationCount(int count) {
        // The text is set for any count, but the badge shows only above 0; for example 3 shows "3"
        // and 0 hides it.
        tv_notification_count.setText(String.valueOf(count));
        ViewController.setVisible(count > 0, tv_notification_count);
    }
}
