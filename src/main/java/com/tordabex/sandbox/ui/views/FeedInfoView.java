package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.tordabex.sandbox.R;

/**
 * A counter under a feed: an icon and a value (likes or comments). The icon is given in the layout
 * with android:src and changed with setValueIcon.
 */
public class FeedInfoView extends LinearLayout {

    private ImageView iv_icon;
    private TextView tv_value;

    public FeedInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_feed_info, this);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_value = (TextView) findViewById(R.id.tv_value);
        int icon = attrs == null ? 0 : attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android", "src", 0);
        if (icon != 0) {
            setValueIcon(icon);
        }
    }

    public void setValue(String value) {
        ViewController.setText(tv_value, value);
    }

    public void setValueIcon(int iconRes) {
        iv_icon.setImageResource(iconRes);
    }
}
