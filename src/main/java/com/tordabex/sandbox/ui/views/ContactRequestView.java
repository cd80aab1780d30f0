package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.caltevan.akario.controller.ViewController;
import com.tordabex.sandbox.R;

/**
 * A member row with an action button (Add, Accept, Requested, Added). The description shows the
 * request's message when there is one.
 */
public class ContactRequestView extends BasicMemberView {

    private Button btn_action;

    public ContactRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        btn_action = (Button) findViewById(R.id.btn_action);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_contact_request;
    }

    /**
     * An empty message keeps the description updateView set.
     */
    @Override
    public void setDesc(String desc) {
        if (!TextUtils.isEmpty(desc)) {
            super.setDesc(desc);
        }
    }

    public void setActionOnClickListener(OnClickListener listener) {
        btn_action.setOnClickListener(listener);
    }

    public void setActionEnable(boolean enable) {
        btn_action.setEnabled(enable);
    }

    public void setActionText(int textRes) {
        setActionText(getResources().getText(textRes));
    }

    /**
     * The button shows only with a text.
     */
    public void setActionText(CharSequence text) {
        btn_action.setText(text);
        ViewController.setVisible(!TextUtils.isEmpty(text), btn_action);
    }

    public void hideActionButton() {
        ViewController.hideView(btn_action);
    }
}
