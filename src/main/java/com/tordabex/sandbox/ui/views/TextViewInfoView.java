/*
 * Compound row widget that inflates a title/value layout with an optional arrow icon. It reads its
 * starting title and arrow visibility from XML attributes, and callers can set or read both texts
 * afterwards. The constructor binds the child views through findViews before applying the
 * attributes, because setTitle and showArrow write to those fields.
 */
package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.tordabex.sandbox.R;

public class TextViewInfoView extends LinearLayout {

    private TextView tv_title;
    private TextView tv_value;
    private ImageView iv_arrow;

    public TextViewInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes come from the EditableInfoView styleable, so XML for this view sets infoTitle
        // and infoWithArrow from that set; the finally block recycles the TypedArray even if
        // applying them throws.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EditableInfoView, 0, 0);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false so the returned view is the layout root itself; it
        // becomes a child only through the addView at the end of the constructor.
        View view = inflater.inflate(R.layout.info_view, this, false);

        findViews(view);

        try {
            setTitle(ta.getString(R.styleable.EditableInfoView_infoTitle));
            showArrow(ta.getBoolean(R.styleable.EditableInfoView_infoWithArrow, false));
        } finally {
            ta.recycle();
        }
        addView(view);
    }

    private void findViews(View view) {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_value = (TextView) view.findViewById(R.id.tv_value);
        iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
        // The arrow starts hidden, and the constructor then applies infoWithArrow, which defaults
        // to false when the attribute is absent.
        ViewController.hideView(iv_arrow);
    }

    public void setValue(String value) {
        ViewController.setText(tv_value, value);
    }

    public void setTitle(String title) {
        ViewController.setText(tv_title, title);
    }

    public void setTitleAndValue(String title, String value) {
        setTitle(title);
        setValue(value);
    }

    /**
     * Returns the value TextView itself, so callers can style it or attach listeners; text set
     * through it is what getValue later reads.
     */
    public TextView getTextView() {
        return tv_value;
    }

    public String getValue() {
        return tv_value.getText().toString();
    }

    public String getTitle() {
        return tv_title.getText().toString();
    }

    public void showArrow(boolean show) {
        if (show)
            ViewController.showView(iv_arrow);
        else
            ViewController.hideView(iv_arrow);
    }
}
