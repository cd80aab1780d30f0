/*
 * Shows a titled text value. The title is read once from the layout attribute at construction, and
 * setValue replaces the value text.
 */
package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordabex.sandbox.R;

/**
 * A profile section: its title (attribute propertyTitle) above a text value.
 */
public class TextProfileProperty extends LinearLayout {

    private TextView tv_value;

    public TextProfileProperty(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates into this layout itself, so the value and title lookups find its children.
        inflate(context, R.layout.view_text_profile_property, this);
        tv_value = (TextView) findViewById(R.id.tv_value);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProfileProperty);
        // Recycled in finally, so the typed array is released even if setting the title throws.
        try {
            ((TextView) findViewById(R.id.tv_title)).setText(ta.getString(R.styleable.ProfileProperty_propertyTitle));
        } finally {
            ta.recycle();
        }
    }

    public void setValue(String value) {
        tv_value.setText(value);
    }
}
