/*
 * Adds, changes or removes one experience or education entry of the user's profile. The arguments
 * built by makeArguments choose the kind, and a given model switches the screen to edit mode.
 * findViews fills the views from the model and shows the delete button only in edit mode. Dates
 * come from pickDate, which writes zero-padded year-month-day texts. Done checks those texts and
 * sends an add or modify request for the chosen kind, delete asks for confirmation first, and any
 * success goes back.
 */
package com.tordabex.sandbox.ui.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.models.ProfileInfoDetailModel;
import com.tordabex.sandbox.Constants;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.network.serverRequests.EducationRequests;
import com.tordabex.sandbox.network.serverRequests.ExperienceRequests;
import com.tordabex.sandbox.utils.VolleyUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Adds, changes or removes one experience or education of the current user: a start date, an
 * optional end date (none: still going on) and what it was.
 */
public class FragmentEditTimeInfo extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key for the kind; the model itself travels under Constants.FRAGMENT_OBJECT.
     */
    private static final String IS_EDUCATION = "is_education";

    private TextView tv_start_date;
    private TextView tv_end_date;
    private EditText et_detail;

    /**
     * False selects experience, which is also what happens when no arguments are given.
     */
    private boolean isEducation;
    // null when adding
    private ProfileInfoDetailModel model;

    /**
     * model null adds a new record.
     */
    public static Bundle makeArguments(boolean isEducation, ProfileInfoDetailModel model) {
        // The returned Bundle is meant as the fragment's arguments; onCreate reads it back.
        Bundle args = new Bundle();
        args.putBoolean(IS_EDUCATION, isEducation);
        args.putSerializable(Constants.FRAGMENT_OBJECT, model);
        return args;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_time_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            isEducation = args.getBoolean(IS_EDUCATION);
            // The cast expects whatever is stored under the key to be a ProfileInfoDetailModel or
            // null.
            model = (ProfileInfoDetailModel) args.getSerializable(Constants.FRAGMENT_OBJECT);
        }
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        tv_start_date = (TextView) view.findViewById(R.id.tv_start_date);
        tv_end_date = (TextView) view.findViewById(R.id.tv_end_date);
        et_detail = (EditText) view.findViewById(R.id.et_detail);
        et_detail.setHint(isEducation ? R.string.hint_education_detail : R.string.hint_experience_detail);
        if (model != null) {
            // A null end date leaves the end view empty, which Done treats as still going on.
            tv_start_date.setText(model.getStart_date());
            tv_end_date.setText(model.getEnd_date());
            et_detail.setText(model.getDetail());
        }
        // Delete is hidden when adding, since no record exists yet.
        ViewController.setVisible(model != null, view.findViewById(R.id.bt_delete));
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ViewController.setListener(tv_start_date, this);
        ViewController.setListener(tv_end_date, this);
        ViewController.setListener(rootView.findViewById(R.id.bt_delete), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title follows the kind.
        setTitle(isEducation ? R.string.title_education : R.string.title_experience);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_start_date:
            case R.id.tv_end_date:
                // Both date views share one picker, which writes back into whichever view was
                // clicked.
                pickDate((TextView) v);
                break;
            case R.id.bt_delete:
                new AlertDialog.Builder(context, R.style.SandboxDialogBox)
                        .setTitle(R.string.str_confirmation)
                        .setMessage(isEducation ? R.string.str_delete_education_message : R.string.str_delete_experience_message)
                        .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showWaitDialog();
                                if (isEducation) {
                                    // Here model is the record being edited, since the button only
                                    // shows in edit mode.
                                    EducationRequests.removeEducation(context, FragmentEditTimeInfo.this, model);
                                } else {
                                    ExperienceRequests.removeExperience(context, FragmentEditTimeInfo.this, model);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * A yyyy-MM-dd date picked into the view, starting from the date it shows.
     */
    private void pickDate(final TextView target) {
        Calendar calendar = Calendar.getInstance();
        // An empty view splits into a single part, so the picker opens on today.
        String[] shown = target.getText().toString().split("-");
        if (shown.length == 3) {
            try {
                // Every part is parsed before set runs, so one part that is not a number leaves
                // the calendar on today. Calendar months start at 0, so a shown month 3 is set as
                // 2, and the picker's answer is raised by one again below.
                calendar.set(Integer.parseInt(shown[0]), Integer.parseInt(shown[1]) - 1, Integer.parseInt(shown[2]));
            } catch (NumberFormatException e) {
                // not a date: start from today
            }
        }
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Locale.ENGLISH keeps the digits ASCII. The padding makes the texts sort as the
                // dates do: month 9 becomes "09" and so comes before "10".
                target.setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_selector_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.item_done) {
            return super.onOptionsItemSelected(item);
        }
        String start = tv_start_date.getText().toString();
        String end = tv_end_date.getText().toString();
        String detail = et_detail.getText().toString().trim();
        // Start and detail are required; an empty end date is allowed.
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(detail)) {
            SnackUtils.showSnackToast(parentView, R.string.str_time_info_required, false);
        } else if (!TextUtils.isEmpty(end) && end.compareTo(start) < 0) {
            // yyyy-MM-dd texts compare like the dates
            SnackUtils.showSnackToast(parentView, R.string.str_end_before_start, false);
        } else {
            showWaitDialog();
            // Adding turns an empty end into null. The modify calls below get the end text as it
            // is, empty included.
            if (model == null) {
                ProfileInfoDetailModel added = new ProfileInfoDetailModel();
                added.setStart_date(start);
                added.setEnd_date(TextUtils.isEmpty(end) ? null : end);
                added.setDetail(detail);
                if (isEducation) {
                    EducationRequests.addEducation(context, this, added);
                } else {
                    ExperienceRequests.addExperience(context, this, added);
                }
            } else if (isEducation) {
                EducationRequests.modifyEducation(context, this, model.getId(), start, end, detail);
            } else {
                ExperienceRequests.modifyExperience(context, this, model.getId(), start, end, detail);
            }
        }
        return true;
    }

    /**
     * Added, changed or removed: back to the profile.
     */
    @Override
    public void onSuccess(String tag, Object object, JSONArray response) {
        // Every tag is handled the same way.
        hideWaitDialog();
        activity.onBackPressed();
    }

    @Override
    public void onError(String tag, Object object, int errorCode, VolleyError error) {
        super.onError(tag, object, errorCode, error);
        // Shows the Volley error as a snack after the base handling.
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }
}
