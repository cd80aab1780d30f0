/*
 * LinearLayout wrapper around a single value text inflated from a list-item layout, exposing only
 * a setter for that text. The layout's tv_value must be an AppCompatTextView, or the cast in
 * findViews throws a ClassCastException.
 */
package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.caltevan.akario.controller.ViewController;
import com.tordabex.sandbox.R;

public class TextViewWithCircle extends LinearLayout {

    private AppCompatTextView tv_value;

    public TextViewWithCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, so the addView after findViews adds it exactly once as the
        // only child.
        View view = inflater.inflate(R.layout.item_list_text_view, this, false);

        findViews(view);
        addView(view);
    }

    private void findViews(View view) {
        tv_value = (AppCompatTextView) view.findViewById(R.id.tv_value);
    }

    public void setValue(String value) {
        ViewController.setText(tv_value, value);
    }
}
