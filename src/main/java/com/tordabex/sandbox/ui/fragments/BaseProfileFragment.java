/*
 * findViews hides the page and wraps the header in a ProfileHeader. A subclass then sets `profile`
 * and calls updateViews, which passes getUserID to the header for the pictures and turns each
 * model field into display text before handing it to its section. Skills go through splitSkills
 * and dated entries through formatTimeInfo; both are static, so they need no fragment instance.
 * Answers to a subclass's JSONObject requests land in onSuccess, which here only closes the wait
 * dialog.
 */
package com.tordabex.sandbox.ui.fragments;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.models.BasicInfoModel;
import com.caltevan.models.BuildingModel;
import com.caltevan.models.ProfileInfoDetailModel;
import com.caltevan.models.UserProfileModel;
import com.caltevan.utils.ImageController;
import com.caltevan.utils.MemberAvatarController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.MediaController;
import com.tordabex.sandbox.controllers.MemberBackgroundController;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.ui.views.IconGridProfileProperty;
import com.tordabex.sandbox.ui.views.ImageGridProfilePropertyView;
import com.tordabex.sandbox.ui.views.TextProfileProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows one user's profile: cover, avatar, name and job, contact details, about, skills, hobbies,
 * experiences, educations and portfolio. Subclasses load `profile` and call updateViews(); the
 * sections without a value are hidden, and so is the whole page until there is a profile.
 */
public abstract class BaseProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set by subclasses and read only by updateViews, so a change shows only after another call to
     * it.
     */
    protected UserProfileModel profile;
    protected ProfileHeader fip_header;
    protected View ll_main_container;
    /**
     * Hidden unless a subclass shows it.
     */
    protected View bt_edit;

    private TextProfileProperty itv_phone;
    private TextProfileProperty itv_email;
    private TextProfileProperty itv_building;
    private TextProfileProperty itv_about_me;
    private TextProfileProperty itv_skills;
    private IconGridProfileProperty igv_hobbies;
    private TextProfileProperty itv_experiences;
    private TextProfileProperty itv_educations;
    private ImageGridProfilePropertyView sigiv_portfolio;

    /**
     * Whose profile this is; the header pictures are this user's.
     */
    protected abstract int getUserID();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_profile;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        ll_main_container = view.findViewById(R.id.ll_main_container);
        // Hidden from the start so that an empty page is not seen before the first profile
        // arrives.
        ViewController.hideView(ll_main_container);
        fip_header = new ProfileHeader(view.findViewById(R.id.fip_header));
        bt_edit = view.findViewById(R.id.bt_edit);
        itv_phone = (TextProfileProperty) view.findViewById(R.id.itv_phone);
        itv_email = (TextProfileProperty) view.findViewById(R.id.itv_email);
        itv_building = (TextProfileProperty) view.findViewById(R.id.itv_building);
        itv_about_me = (TextProfileProperty) view.findViewById(R.id.itv_about_me);
        itv_skills = (TextProfileProperty) view.findViewById(R.id.itv_skills);
        igv_hobbies = (IconGridProfileProperty) view.findViewById(R.id.igv_hobbies);
        itv_experiences = (TextProfileProperty) view.findViewById(R.id.itv_experiences);
        itv_educations = (TextProfileProperty) view.findViewById(R.id.itv_educations);
        sigiv_portfolio = (ImageGridProfilePropertyView) view.findViewById(R.id.sigiv_portfolio);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * Draws `profile`; without one the page stays hidden.
     */
    protected void updateViews() {
        // This also covers a call made before findViews, when the container is still null.
        if (profile == null || ll_main_container == null) {
            ViewController.hideView(ll_main_container);
            return;
        }
        ViewController.showView(ll_main_container);
        // The pictures come from getUserID, not from the profile; the name and job title come from
        // the profile.
        fip_header.setUser(getUserID(), profile.getName(), profile.getJob_title());
        setProperty(itv_phone, profile.getPhone());
        setProperty(itv_email, profile.getEmail());
        BuildingModel building = profile.getBuilding();
        // A profile without a building passes null, which hides that section.
        setProperty(itv_building, building == null ? null : building.getName());
        setProperty(itv_about_me, profile.getAbout_me());
        // For example, the skills " java, ,kotlin " become ["java", "kotlin"] and show as "java,
        // kotlin". No skills give an empty text, which hides the section.
        setProperty(itv_skills, TextUtils.join(", ", splitSkills(profile.getSkills())));
        // Each entry becomes one line, and an empty or null list yields an empty text and a hidden
        // section.
        setProperty(itv_experiences, formatTimeInfos(context, profile.getExperiencesList()));
        setProperty(itv_educations, formatTimeInfos(context, profile.getEducationsList()));

        // Hobbies are shown by name only, and the list is rebuilt on each call.
        List<String> hobbies = new ArrayList<>();
        if (profile.getHobbiesList() != null) {
            for (BasicInfoModel hobby : profile.getHobbiesList()) {
                hobbies.add(hobby.getName());
            }
        }
        igv_hobbies.setData(hobbies);
        ViewController.setVisible(!hobbies.isEmpty(), igv_hobbies);
        sigiv_portfolio.setList(profile.getPortfoliosList());
        // A null or empty portfolio list hides the grid, after that list has still been handed to
        // it.
        ViewController.setVisible(profile.getPortfoliosList() != null && !profile.getPortfoliosList().isEmpty(),
                sigiv_portfolio);
    }

    private static void setProperty(TextProfileProperty property, String value) {
        // Visibility is set before the value, and the value is set even when empty, so a section
        // hidden now no longer holds an older text.
        ViewController.setVisible(!TextUtils.isEmpty(value), property);
        property.setValue(value);
    }

    /**
     * The profile's skills are one comma separated text.
     */
    public static List<String> splitSkills(String skills) {
        List<String> list = new ArrayList<>();
        if (skills != null) {
            for (String skill : skills.split(",")) {
                // A trailing comma or "a,,b" leaves empty parts, and these are skipped.
                if (!skill.trim().isEmpty()) {
                    list.add(skill.trim());
                }
            }
        }
        return list;
    }

    /**
     * "start - end: detail" (end "present" when open), one per line.
     */
    public static String formatTimeInfo(Context context, ProfileInfoDetailModel model) {
        // An empty or null end date means the entry is still open. A start, no end and a detail
        // fill str_time_info_format with the start, the str_present text and the detail.
        String end = TextUtils.isEmpty(model.getEnd_date()) ? context.getString(R.string.str_present) : model.getEnd_date();
        return context.getString(R.string.str_time_info_format, model.getStart_date(), end, model.getDetail());
    }

    private static String formatTimeInfos(Context context, List<ProfileInfoDetailModel> models) {
        List<String> lines = new ArrayList<>();
        if (models != null) {
            for (ProfileInfoDetailModel model : models) {
                lines.add(formatTimeInfo(context, model));
            }
        }
        // The lines are joined with newlines, with no trailing one.
        return TextUtils.join("\n", lines);
    }

    /**
     * A hidden wait dialog is the base's part of every answer.
     */
    @Override
    public void onSuccess(String tag, Object extraData, JSONObject response) {
        // Only the dialog is handled here; a subclass that overrides this parses the answer and
        // can call super to close the dialog.
        hideWaitDialog();
    }

    /**
     * The top of the page: cover and avatar pictures, name and job title.
     */
    public static class ProfileHeader implements View.OnClickListener {

        private final ImageView iv_cover;
        private final ImageView iv_avatar;
        private final TextView tv_name;
        private final TextView tv_job_title;
        /**
         * This is -1 until setUser runs, and onClick ignores taps while it is negative.
         */
        private int userId = -1;

        public ProfileHeader(View header) {
            iv_cover = (ImageView) header.findViewById(R.id.iv_cover);
            iv_avatar = (ImageView) header.findViewById(R.id.iv_avatar);
            tv_name = (TextView) header.findViewById(R.id.tv_name);
            tv_job_title = (TextView) header.findViewById(R.id.tv_job_title);
        }

        /**
         * When enabled, a tap on the avatar or the cover shows it full size.
         */
        public void enableCoverAndAvatarPreview(boolean enable) {
            // Passing false removes the listeners, so taps on the pictures then do nothing.
            iv_cover.setOnClickListener(enable ? this : null);
            iv_avatar.setOnClickListener(enable ? this : null);
        }

        public void setUser(int userId, String name, String jobTitle) {
            this.userId = userId;
            Context context = iv_avatar.getContext();
            // Both pictures are loaded by user id at medium size, with default drawables passed
            // along.
            ImageController.setImageThumbnail(context, iv_avatar, MemberAvatarController.mediumUrl(userId), R.drawable.ic_default_avatar);
            ImageController.setImageThumbnail(context, iv_cover, MemberBackgroundController.mediumUrl(userId), R.drawable.bg_profile_cover);
            tv_name.setText(name);
            // An empty job title hides its line.
            ViewController.setText(tv_job_title, jobTitle);
            ViewController.setVisible(!TextUtils.isEmpty(jobTitle), tv_job_title);
        }

        @Override
        public void onClick(View v) {
            if (userId < 0) {
                return;
            }
            // Any view other than the avatar is treated as the cover, and the large-size url is
            // shown.
            String url = v == iv_avatar ? MemberAvatarController.largeUrl(userId) : MemberBackgroundController.largeUrl(userId);
            // Opens FragmentShowMedia in a detail activity with only the url and the image media
            // type.
            DetailActivityNoCollapsing.openWithFragment(v.getContext(), FragmentShowMedia.class.getName(),
                    FragmentShowMedia.createShowMediaFragmentBundle(url, null, MediaController.MEDIA_TYPE_IMAGE, null, null), true);
        }
    }
}
