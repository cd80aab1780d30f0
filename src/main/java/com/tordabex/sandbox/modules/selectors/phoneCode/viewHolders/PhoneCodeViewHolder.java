/*
 * Shows one PhoneCode entry as a list row with its name and code, plus an index header whose
 * single letter comes from the name, and reports row taps to the PhoneCodeList given at
 * construction. updateView fills the name and code, and the list calls setHeaderVisible to show or
 * hide the header for each row.
 */
package com.tordabex.sandbox.modules.selectors.phoneCode.viewHolders;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.utils.PingYinUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.models.PhoneCode;
import com.tordabex.sandbox.modules.selectors.phoneCode.PhoneCodeList;
import com.tordabex.sandbox.ui.viewHolders.BaseViewHolder;

public class PhoneCodeViewHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * tv_index is refreshed only by setHeaderVisible(true), never by updateView, so header text
     * depends on that call coming after the model is bound.
     */
    private TextView tv_index, tv_name, tv_code;

    private PhoneCodeList phoneCodeList;

    public PhoneCodeViewHolder(View viewItem, Activity activity, PhoneCodeList phoneCodeList) {
        super(viewItem, activity);
        this.phoneCodeList = phoneCodeList;
    }

    protected void findViews(View itemView) {
        super.findViews(itemView);
        tv_index = (TextView) itemView.findViewById(R.id.tv_index);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_code = (TextView) itemView.findViewById(R.id.tv_code);
    }

    protected void setListeners() {
        super.setListeners();
        // The whole row is the click target, so a tap anywhere on it reaches onClick.
        rootView.setOnClickListener(this);
    }

    @Override
    public void updateView() {
        super.updateView();

        PhoneCode phoneCode = getModel();
        // A null model sets both texts to null instead of leaving the previous row's values.
        String phoneCodeName = (phoneCode != null) ? phoneCode.getName() : null;
        String phoneCodeCode = (phoneCode != null) ? phoneCode.getCode() : null;

        setName(phoneCodeName);
        setCode(phoneCodeCode);
    }

    public void setHeaderVisible(boolean isVisible) {
        if (isVisible)
            updateIndex();
        // Hiding skips the text refresh, so a hidden header can keep an earlier model's letter
        // until shown again.
        ViewController.setVisible(isVisible, tv_index);
    }

    public String getIndexString() {
        PhoneCode phoneCode = getModel();
        String phoneCodeName = (phoneCode != null) ? phoneCode.getName() : null;

        String tip = PingYinUtil.getPingYin(phoneCodeName);
        // A null or empty converted string gives "#"; otherwise only its first character is kept,
        // so "xyz" becomes "x".
        tip = TextUtils.isEmpty(tip) ? "#" : tip.substring(0, 1);
        return tip;
    }

    private void updateIndex() {
        String tip = getIndexString();
        tv_index.setText(tip);
    }

    private void setName(String name) {
        tv_name.setText(name);
    }

    private void setCode(String code) {
        tv_code.setText(code);
    }

    @Override
    public PhoneCode getModel() {
        return (PhoneCode) super.getModel();
    }

    //OnClickListener

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                // With no listed cases, every click hands the current model, possibly null, to the
                // list.
                phoneCodeList.onItemSelected(getModel());
                break;
        }
    }
}
