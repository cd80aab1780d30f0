/*
 * Extends the contact row with a check box that mirrors the MemberModel's checked flag. updateView
 * copies the flag into the box on every binding, so reused rows show the right state. onClick
 * toggles the flag on the model and reports the change to the MembersInterface, if one was given.
 */
package com.tordabex.sandbox.ui.viewHolders;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;

import com.caltevan.models.MemberModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.callbacks.MembersInterface;
import com.tordabex.sandbox.modules.buddies.adapters.ContactsAdapter;
import com.tordabex.sandbox.modules.buddies.viewHolders.ContactViewHolder;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * A contact row with a check box: a tap on the row or the box picks or unpicks the contact and
 * tells the MembersInterface.
 */
public class CreateChatViewHolder extends ContactViewHolder {

    private AppCompatCheckBox cb_check;
    private final MembersInterface membersInterface;

    public CreateChatViewHolder(View view, BaseActivity activity, ContactsAdapter adapter, MembersInterface membersInterface) {
        super(view, activity, adapter);
        this.membersInterface = membersInterface;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        cb_check = (AppCompatCheckBox) view.findViewById(R.id.cb_check);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        cb_check.setOnClickListener(this);
    }

    @Override
    public void updateView(int replayPos, MemberModel prevModel) {
        super.updateView(replayPos, prevModel);
        MemberModel model = getModel();
        // A row without a model shows as unchecked.
        cb_check.setChecked(model != null && model.isChecked());
    }

    @Override
    public void onClick(View v) {
        // The enter and exit trace calls bracket the whole handler; every path through it stays
        // between them.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        MemberModel model = getModel();
        // Clicks on any other view registered with this listener are ignored here.
        if (model != null && (v == bmv_item || v == cb_check)) {
            boolean checked = !model.isChecked();
            model.setIsChecked(checked);
            // The box flips itself when tapped; setting it from the model keeps box and model
            // equal, whichever view was tapped.
            cb_check.setChecked(checked);
            if (membersInterface != null) {
                if (checked) {
                    membersInterface.onAddMember(model);
                } else {
                    membersInterface.onDeleteMember(model);
                }
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
