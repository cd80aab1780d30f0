/*
 * Binds an announcement card showing its title, date and description. Tapping the card opens the
 * announcement detail screen with the model in a Bundle. From Lollipop on, the title, date and
 * description views are passed as shared elements so the move can be animated.
 */
package com.tordabex.sandbox.ui.viewHolders;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.models.AnnouncementModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.utils.DateUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class AnnouncementViewHolder extends BaseViewHolder implements View.OnClickListener {
    private View cv_root;
    private TextView tv_name;
    private TextView tv_date;
    private TextView tv_description;

    public AnnouncementViewHolder(View view, Activity activity) {
        super(view, activity);
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        cv_root = view.findViewById(R.id.cv_root);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_description = (TextView) view.findViewById(R.id.tv_description);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ViewController.setListener(cv_root, this);
    }

    @Override
    public void updateView() {
        super.updateView();
        AnnouncementModel model = getModel();
        String date = null;
        String creationDate = model.getCreation_date();
        // An announcement created today shows only its time. Older ones show month and day,
        // formatted through the mont_date string resource.
        if(DateUtils.isToday(creationDate)){
            date = DateUtils.getTimeFromDate(creationDate);
        } else {
            date = activity.getString(R.string.mont_date, DateUtils.getDateMonth(creationDate), DateUtils.getDateDay(creationDate));
        }
        tv_name.setText(model.getTitle());
        tv_date.setText(date);
        tv_description.setText(model.getDescription());
    }

    @Override
    public AnnouncementModel getModel() {
        return (AnnouncementModel) super.getModel();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.cv_root: {
                Bundle bundle = new Bundle();
                // The detail screen receives the model under the "fragment_object" key.
                bundle.putSerializable("fragment_object", getModel());
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Each view is paired with its own transition name so that matching views
                        // on the detail screen can animate. The break skips the fallback
                        // navigation below.
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, new Pair<View, String>(tv_name, tv_name.getTransitionName()), new Pair<View, String>(tv_date, tv_date.getTransitionName()), new Pair<View, String>(tv_description, tv_description.getTransitionName()));
                        NavigationController.goToFragmentInDetailActivityWithNoCollapsing(activity, FragmentType.ANNOUNCEMENT, bundle, options);
                        break;
                    }
                }
                // Reached only below Lollipop, where scene transition options are unavailable; it
                // opens the same screen without animation.
                NavigationController.goToFragmentInDetailActivityWithNoCollapsing(activity, FragmentType.ANNOUNCEMENT, bundle);
                break;
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
