/*
 * Binds one selectable member row in a list grouped by initial letter. updateView works out the
 * letter from the pinyin of the member's name and shows the divider and letter indicator only when
 * that letter differs from the previous row's, so rows with the same letter form one section. The
 * checkbox mirrors the model's checked flag. Members who already have a company are shown checked
 * and disabled. onClick writes the toggle into the model, so the state survives view recycling.
 */
package com.tordabex.sandbox.ui.viewHolders;

import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.models.BuildingModel;
import com.caltevan.models.MemberModel;
import com.caltevan.models.UserProfileModel;
import com.caltevan.utils.PingYinUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.tordabex.sandbox.ui.views.ContactView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class AddMemberViewHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * Section letter for names that are empty or whose pinyin does not begin with an ASCII letter.
     */
    protected static final String otherLetter = "#";

    protected ContactView bmv_item;
    protected View v_divider;
    protected AppCompatCheckBox cb_check;
    protected boolean isChecked;

    public AddMemberViewHolder(View parentView, BaseActivity activity) {
        super(parentView, activity);
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        bmv_item = (ContactView) view.findViewById(R.id.bmv_item);
        v_divider = view.findViewById(R.id.v_divider);
        cb_check = (AppCompatCheckBox) view.findViewById(R.id.cb_check);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        bmv_item.setOnClickListener(this);
        cb_check.setOnClickListener(this);
    }


    /**
     * Takes the first character of the pinyin and keeps its case. For example, pinyin "zhang"
     * gives "z", "Li" gives "L" and "3abc" gives "#". Because case is kept, updateView compares
     * letters with equalsIgnoreCase.
     */
    protected String getNameFirstLetter(String personaName) {
        if(TextUtils.isEmpty(personaName)) {
            return otherLetter;
        }
        String pinyin = PingYinUtil.getPingYin(personaName);
        if(TextUtils.isEmpty(pinyin)) {
            return otherLetter;
        } else {
            char firstLetter = pinyin.charAt(0);
            if(firstLetter >= 'a' && firstLetter <= 'z') {
                return String.valueOf(firstLetter);
            } else if(firstLetter >= 'A' && firstLetter <= 'Z') {
                return String.valueOf(firstLetter);
            } else {
                return otherLetter;
            }
        }
    }

    public void updateView(int position, MemberModel prevModel) {
        super.updateView();
        MemberModel model = getModel();
        // A missing model or profile gives a null name, which falls into the "#" section.
        UserProfileModel profile = model != null ? model.getProfile() : null;
        BuildingModel building = model != null ? model.getBuilding(): null;
        String profileName = profile != null ? profile.getName() : null;
        String nameFirstLetter = getNameFirstLetter(profileName);
        // With no previous row, this row always opens a section and shows its letter.
        if(prevModel == null) {
            ViewController.setVisibility(v_divider, View.VISIBLE);
            bmv_item.setIndicatorVisibility(View.VISIBLE);
            bmv_item.setIndicator(nameFirstLetter);
        } else {
            String prevName = prevModel.getName();
            String prevFirstLetter = getNameFirstLetter(prevName);
            // For example, previous "a" and current "A" count as the same section, so the divider
            // and indicator are hidden.
            if(!nameFirstLetter.equalsIgnoreCase(prevFirstLetter)) {
                ViewController.setVisibility(v_divider, View.VISIBLE);
                bmv_item.setIndicatorVisibility(View.VISIBLE);
                bmv_item.setIndicator(nameFirstLetter);
            } else {
                ViewController.setVisibility(v_divider, View.GONE);
                bmv_item.setIndicatorVisibility(View.GONE);
            }
        }
        bmv_item.updateView(profile, building);
        if (model.isChecked()) {
            cb_check.setChecked(true);
        } else {
            cb_check.setChecked(false);
        }
        // A member who already has a company overrides the model's flag: the box is forced on and
        // locked. Otherwise the box follows isChecked and is re-enabled, which undoes a lock left
        // over from a recycled row.
        if (model.isAlreadyHaveCompany()) {
            cb_check.setChecked(true);
            cb_check.setEnabled(false);
        } else {
            cb_check.setChecked(model.isChecked());
            cb_check.setEnabled(true);
        }

    }

    @Override
    public MemberModel getModel() {
        return (MemberModel) super.getModel();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Both the row and the checkbox toggle the model's flag, and the checkbox is then set to
        // match the model. A member who already has a company stays locked.
        switch (v.getId()) {
            case R.id.bmv_item:
            case R.id.cb_check:
                MemberModel model = getModel();
                if (model != null && !model.isAlreadyHaveCompany()) {
                    if (model.isChecked()) {
                        model.setIsChecked(false);
                        cb_check.setChecked(false);
                    } else {
                        model.setIsChecked(true);
                        cb_check.setChecked(true);
                    }
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
