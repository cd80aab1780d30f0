/*
 * Loads the signed-in user's full profile each time the screen resumes, saves the raw answer in
 * preferences and fills the form from it. Name, job title, phone, email, about-me, gender and
 * skills are copied into the fields only once, while experiences, educations, hobbies and
 * portfolio are redrawn from every answer. Skills are kept in an in-memory list, edited locally
 * and sent as one comma-joined string when Done is picked. Removing a record or a portfolio entry,
 * or adding a portfolio entry after an upload, uses its own request, and each of those success
 * callbacks fetches the profile again so the lists redraw.
 */
package com.tordabex.sandbox.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.contentdata.FileType;
import com.caltevan.akario.model.contentdata.TargetType;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.BasicInfoModel;
import com.caltevan.models.PortfolioModel;
import com.caltevan.models.ProfileInfoDetailModel;
import com.caltevan.models.UserProfileModel;
import com.caltevan.network.parsers.UserProfileParser;
import com.caltevan.utils.ImageController;
import com.caltevan.utils.MemberAvatarController;
import com.tordabex.sandbox.Constants;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.callbacks.DeleteSkillsInterface;
import com.tordabex.sandbox.callbacks.EditListInterface;
import com.tordabex.sandbox.callbacks.PortfolioDeleteInterface;
import com.tordabex.sandbox.controllers.MemberBackgroundController;
import com.tordabex.sandbox.network.serverRequests.EducationRequests;
import com.tordabex.sandbox.network.serverRequests.ExperienceRequests;
import com.tordabex.sandbox.network.serverRequests.PortfolioRequests;
import com.tordabex.sandbox.network.serverRequests.UserProfileRequests;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.ui.views.ImageGridProfilePropertyView;
import com.tordabex.sandbox.utils.VolleyUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edits the current user's profile. The basics and skills are saved with Done
 * (UserProfileRequests.modifyProfile); avatar and cover are picked among the stock images,
 * experiences, educations and hobbies on their own screens, and portfolio files change at once.
 */
public class FragmentEditUserProfile extends FragmentMedia implements View.OnClickListener,
        DeleteSkillsInterface, PortfolioDeleteInterface {

    private ImageView iv_cover;
    private ImageView iv_avatar;
    private EditText et_name;
    private EditText et_job_title;
    private RadioGroup rg_gender;
    private EditText et_phone;
    private EditText et_email;
    private EditText et_about_me;
    private EditText et_skill;
    private ViewGroup ll_skills;
    private ViewGroup ll_experiences;
    private ViewGroup ll_educations;
    private TextView tv_hobbies;
    private ImageGridProfilePropertyView sigiv_portfolio;

    /**
     * The edited skills, in display order and in the order they are joined for the request; the
     * add button refuses a skill that is already in the list.
     */
    private final List<String> skills = new ArrayList<>();
    // the fields are filled from the first answer only, so later refreshes keep the user's edits
    private boolean filled;

    /**
     * Both editors use TimeInfoEditor; the flag is false for experiences and true for educations,
     * and it picks the edit screen arguments, the confirmation text and the remove request.
     */
    private final EditListInterface experienceEditor = new TimeInfoEditor(false);
    private final EditListInterface educationEditor = new TimeInfoEditor(true);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_user_profile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment gets no onCreateOptionsMenu call, and the Done item that saves
        // the form never appears.
        setHasOptionsMenu(true);
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
        iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_job_title = (EditText) view.findViewById(R.id.et_job_title);
        rg_gender = (RadioGroup) view.findViewById(R.id.rg_gender);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_email = (EditText) view.findViewById(R.id.et_email);
        et_about_me = (EditText) view.findViewById(R.id.et_about_me);
        et_skill = (EditText) view.findViewById(R.id.et_skill);
        ll_skills = (ViewGroup) view.findViewById(R.id.ll_skills);
        ll_experiences = (ViewGroup) view.findViewById(R.id.ll_experiences);
        ll_educations = (ViewGroup) view.findViewById(R.id.ll_educations);
        tv_hobbies = (TextView) view.findViewById(R.id.tv_hobbies);
        sigiv_portfolio = (ImageGridProfilePropertyView) view.findViewById(R.id.sigiv_portfolio);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ViewController.setListener(iv_cover, this);
        ViewController.setListener(iv_avatar, this);
        ViewController.setListener(rootView.findViewById(R.id.bt_add_skill), this);
        ViewController.setListener(rootView.findViewById(R.id.bt_add_experience), this);
        ViewController.setListener(rootView.findViewById(R.id.bt_add_education), this);
        ViewController.setListener(rootView.findViewById(R.id.bt_edit_hobbies), this);
        // The portfolio grid reports add and delete taps back through onAddNewPortfolio and
        // onDeletePortfolio.
        sigiv_portfolio.setPortfolioDeleteInterface(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_edit_profile);
        // again on every resume: pictures, records and hobbies may have changed on their screens
        int userId = CurrentSession.getCurrentRestUserId();
        ImageController.setImageThumbnail(context, iv_avatar, MemberAvatarController.mediumUrl(userId), R.drawable.ic_default_avatar);
        ImageController.setImageThumbnail(context, iv_cover, MemberBackgroundController.mediumUrl(userId), R.drawable.bg_profile_cover);
        // The answer comes back in the JSONObject onSuccess under TAG_RETRIEVE_FULL_PROFILE, which
        // calls updateViews.
        UserProfileRequests.retrieveFullProfile(context, this, userId);
    }

    /**
     * No handler messages are acted on; every result here arrives through the request callbacks.
     */
    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * Runs after each profile fetch; the lists below are rebuilt every time, so records changed on
     * other screens show up on return.
     */
    private void updateViews(UserProfileModel profile) {
        if (!filled) {
            filled = true;
            et_name.setText(profile.getName());
            et_job_title.setText(profile.getJob_title());
            et_phone.setText(profile.getPhone());
            et_email.setText(profile.getEmail());
            et_about_me.setText(profile.getAbout_me());
            // If the gender matches neither constant, no button is checked, and Done then sends a
            // null gender.
            if (XMPPConstants.PARAM_MALE.equals(profile.getGender())) {
                rg_gender.check(R.id.rb_male);
            } else if (XMPPConstants.PARAM_FEMALE.equals(profile.getGender())) {
                rg_gender.check(R.id.rb_female);
            }
            // The list is replaced by the server's skills as split by
            // BaseProfileFragment.splitSkills.
            skills.clear();
            skills.addAll(BaseProfileFragment.splitSkills(profile.getSkills()));
            showSkills();
        }
        showTimeInfos(ll_experiences, profile.getExperiencesList(), experienceEditor);
        showTimeInfos(ll_educations, profile.getEducationsList(), educationEditor);
        // Hobby names are joined with a comma and a space, so "Chess" and "Golf" show as "Chess,
        // Golf", and an empty list leaves the text empty.
        List<String> hobbies = new ArrayList<>();
        for (BasicInfoModel hobby : profile.getHobbiesList()) {
            hobbies.add(hobby.getName());
        }
        tv_hobbies.setText(TextUtils.join(", ", hobbies));
        sigiv_portfolio.setList(profile.getPortfoliosList());
    }

    private void showSkills() {
        // The rows are rebuilt from the list on each change; each delete mark removes its skill by
        // value through onDelete.
        ll_skills.removeAllViews();
        for (final String skill : skills) {
            addEditRow(ll_skills, skill, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDelete(skill);
                }
            });
        }
    }

    /**
     * One row per model, in list order. A tap opens the record's editor, while the delete mark and
     * a long press both go to onProfileInfoLongClick, which asks for confirmation before the
     * remove request.
     */
    private void showTimeInfos(ViewGroup container, List<ProfileInfoDetailModel> models, final EditListInterface editor) {
        container.removeAllViews();
        for (final ProfileInfoDetailModel model : models) {
            View row = addEditRow(container, BaseProfileFragment.formatTimeInfo(context, model), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.onProfileInfoLongClick(model);
                }
            });
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.onProfileInfoDetailClick(model);
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    editor.onProfileInfoLongClick(model);
                    return true;
                }
            });
        }
    }

    /**
     * Adds a row showing text, with a delete mark calling onDelete; returns the row.
     */
    static View addEditRow(ViewGroup container, String text, View.OnClickListener onDelete) {
        // The row is inflated without attaching it, so the row itself is returned, and then it is
        // added by hand at the end of the container.
        View row = LayoutInflater.from(container.getContext()).inflate(R.layout.item_profile_edit_row, container, false);
        ((TextView) row.findViewById(R.id.tv_value)).setText(text);
        View iv_delete = row.findViewById(R.id.iv_delete);
        // A null listener hides the delete mark, which gives a read-only row.
        ViewController.setVisible(onDelete != null, iv_delete);
        iv_delete.setOnClickListener(onDelete);
        container.addView(row);
        return row;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_selector_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Done is handled here; every other item goes to the superclass.
        if (item.getItemId() != R.id.item_done) {
            return super.onOptionsItemSelected(item);
        }
        String name = text(et_name);
        // An empty name marks the field with an error and sends nothing. Returning true still
        // consumes the menu tap.
        if (TextUtils.isEmpty(name)) {
            et_name.setError(getString(R.string.str_name_required));
            return true;
        }
        // Stays null when neither gender button is checked.
        String gender = null;
        if (rg_gender.getCheckedRadioButtonId() == R.id.rb_male) {
            gender = XMPPConstants.PARAM_MALE;
        } else if (rg_gender.getCheckedRadioButtonId() == R.id.rb_female) {
            gender = XMPPConstants.PARAM_FEMALE;
        }
        // The dialog is hidden in the JSONArray onSuccess when TAG_MODIFY_PROFILE succeeds.
        showWaitDialog();
        // empty fields are left out of the patch; the skills are always sent, so all can be removed
        UserProfileRequests.modifyProfile(context, this, name, null, text(et_email), text(et_phone),
                text(et_about_me), text(et_job_title), gender, null, null, null, null,
                TextUtils.join(",", skills), null, null);
        return true;
    }

    private static String text(EditText editText) {
        // Trimming makes a field holding only spaces count as empty, both for the name check and
        // for the request.
        return editText.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // The trace enter and exit calls wrap the whole switch, so each click is recorded once.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_avatar:
                openStockImages(Constants.IMAGE_TYPE_AVATAR, FileType.Avatar);
                break;
            case R.id.iv_cover:
                openStockImages(Constants.IMAGE_TYPE_BACKGROUND, FileType.Background);
                break;
            case R.id.bt_add_skill:
                // Commas become spaces because skills are stored comma-joined; "a,b" would
                // otherwise come back as two skills. The duplicate check is exact and
                // case-sensitive, and the field is cleared whether or not the skill was added.
                String skill = text(et_skill).replace(",", " ").trim();
                if (!skill.isEmpty() && !skills.contains(skill)) {
                    skills.add(skill);
                    showSkills();
                }
                et_skill.setText(null);
                break;
            case R.id.bt_add_experience:
                openTimeInfo(false, null);
                break;
            case R.id.bt_add_education:
                openTimeInfo(true, null);
                break;
            case R.id.bt_edit_hobbies:
                // Hobbies are edited on their own screen, and the fetch in onResume shows the new
                // list on return.
                DetailActivityNoCollapsing.openWithFragment(activity, FragmentHobbies.class.getName(), null, true);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * The stock pictures; the picked one is uploaded as the user's avatar or cover.
     */
    private void openStockImages(int imageType, FileType fileType) {
        // These arguments tell the stock-image screen which picture kind to offer, that the target
        // is a person, and which file type to use for the upload.
        Bundle args = new Bundle();
        args.putInt(Constants.IMAGE_TYPE, imageType);
        args.putString(Constants.TARGET_TYPE, TargetType.Person.toString());
        args.putString(Constants.FILE_TYPE, fileType.toString());
        DetailActivityNoCollapsing.openWithFragment(activity, SandboxImagesFragment.class.getName(), args, true);
    }

    /**
     * A null model opens an empty form for a new record; a model opens that record for editing.
     */
    private void openTimeInfo(boolean isEducation, ProfileInfoDetailModel model) {
        DetailActivityNoCollapsing.openWithFragment(activity, FragmentEditTimeInfo.class.getName(),
                FragmentEditTimeInfo.makeArguments(isEducation, model), true);
    }

    @Override
    public void onDelete(String skill) {
        // Removes the first equal entry from the local list only; the server learns of it when
        // Done is picked.
        skills.remove(skill);
        showSkills();
    }

    @Override
    public void onSuccess(String tag, Object object, JSONObject response) {
        // Other object answers are ignored. A profile that fails to parse leaves the form as it is
        // and is not saved.
        if (UserProfileRequests.TAG_RETRIEVE_FULL_PROFILE.equals(tag)) {
            UserProfileModel profile = UserProfileParser.parseProfile(context, response);
            if (profile != null) {
                // The raw answer is stored under the profile's own user id, as a string.
                sandboxPreferences.saveUserProfile(context, String.valueOf(profile.getUser_id()), response);
                updateViews(profile);
            }
        }
    }

    @Override
    public void onSuccess(String tag, Object object, JSONArray response) {
        // A successful save closes the screen through the activity's back handling.
        if (UserProfileRequests.TAG_MODIFY_PROFILE.equals(tag)) {
            hideWaitDialog();
            activity.onBackPressed();
        } else if (ExperienceRequests.TAG_REMOVE.equals(tag) || EducationRequests.TAG_REMOVE.equals(tag)
                || PortfolioRequests.TAG_ADD.equals(tag) || PortfolioRequests.TAG_REMOVE.equals(tag)) {
            // Each of these changes the profile's lists on the server, so the profile is fetched
            // again to redraw them.
            hideWaitDialog();
            UserProfileRequests.retrieveFullProfile(context, this, CurrentSession.getCurrentRestUserId());
        }
    }

    @Override
    public void onError(String tag, Object object, int errorCode, VolleyError error) {
        super.onError(tag, object, errorCode, error);
        // The superclass handles the error first; then the error is logged and shown as a snackbar
        // on the parent view.
        VolleyUtils.showVolleyErrorLogAndSnack(context, parentView, error);
    }

    @Override
    public void onAddNewPortfolio(boolean isAdd) {
        // Opens the base class's chooser for the picture source.
        pictureSourcePickerDialog().show();
    }

    @Override
    public void onDeletePortfolio(final PortfolioModel portfolio) {
        // The remove request is sent only after the user confirms the dialog.
        confirm(R.string.str_delete_portfolio_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showWaitDialog();
                PortfolioRequests.removePortfolio(context, FragmentEditUserProfile.this, portfolio);
            }
        });
    }

    /**
     * Shared by the portfolio and record deletes; the cancel button has no listener, so it only
     * closes the dialog.
     */
    private void confirm(int messageRes, DialogInterface.OnClickListener onDelete) {
        new AlertDialog.Builder(context, R.style.SandboxDialogBox)
                .setTitle(R.string.str_confirmation)
                .setMessage(messageRes)
                .setPositiveButton(R.string.action_delete, onDelete)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void addNewFileAttachment(String path, String mimeType) {
        // The picture is uploaded against the current user as a person target, with the user id
        // passed both as a number and as a string, and with the Image file type.
        showWaitDialog(R.string.str_uploading_picture);
        int userId = CurrentSession.getCurrentRestUserId();
        sendFile(path, mimeType, TargetType.Person, userId, String.valueOf(userId), FileType.Image);
    }

    @Override
    protected void handleMediaUploadProgress(FileModel fileModel) {
    }

    /**
     * The uploaded picture becomes a portfolio entry of the user.
     */
    @Override
    protected void onUploadFinished(FileModel fileModel) {
        // This cast expects the model handed to this callback to be an UploadFileModel.
        UploadFileModel upload = (UploadFileModel) fileModel;
        File file = new File(upload.getFilePath());
        PortfolioModel portfolio = new PortfolioModel();
        portfolio.setContent(upload.getUrl());
        portfolio.setAttachment_type(upload.getMimeType());
        portfolio.setFile_name(file.getName());
        // The name and the size in bytes come from the local file, not from the server.
        portfolio.setSize((int) file.length());
        // The wait dialog from addNewFileAttachment stays up until TAG_ADD succeeds, which hides
        // it and fetches the profile again.
        PortfolioRequests.addPortfolios(context, this, Collections.singletonList(portfolio));
    }

    @Override
    protected void onUploadFailed(String errorMsg, FileModel fileModel) {
        // The wait dialog is hidden first, before the superclass handles the failure.
        hideWaitDialog();
        super.onUploadFailed(errorMsg, fileModel);
    }

    @Override
    protected void audioRecordTaskFinished() {
    }

    /**
     * Experiences or educations: a tap edits one, a long press or its delete mark removes it.
     */
    private class TimeInfoEditor implements EditListInterface {

        /**
         * True for educations and false for experiences.
         */
        private final boolean isEducation;

        TimeInfoEditor(boolean isEducation) {
            this.isEducation = isEducation;
        }

        @Override
        public void onProfileInfoDetailClick(ProfileInfoDetailModel model) {
            // Opens the edit screen with the existing record.
            openTimeInfo(isEducation, model);
        }

        @Override
        public void onProfileInfoLongClick(final ProfileInfoDetailModel model) {
            // The confirmation text follows the record kind.
            confirm(isEducation ? R.string.str_delete_education_message : R.string.str_delete_experience_message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The answer comes back under the matching TAG_REMOVE, which hides
                            // this dialog and fetches the profile again.
                            showWaitDialog();
                            if (isEducation) {
                                EducationRequests.removeEducation(context, FragmentEditUserProfile.this, model);
                            } else {
                                ExperienceRequests.removeExperience(context, FragmentEditUserProfile.this, model);
                            }
                        }
                    });
        }
    }
}
