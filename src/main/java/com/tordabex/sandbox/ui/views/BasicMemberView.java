/*
 * Inflates the layout chosen by getLayoutId into itself, vertically centred, and fills the avatar,
 * name and description. updateView builds all three from a profile and a building; the other
 * setters each change one part. The description line hides itself whenever its text is empty.
 */
package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.models.BuildingModel;
import com.caltevan.models.UserProfileModel;
import com.caltevan.utils.ImageController;
import com.caltevan.utils.MemberAvatarController;
import com.tordabex.sandbox.R;

/**
 * A member row: avatar, name and a one-line description (job title and building by default).
 */
public class BasicMemberView extends LinearLayout {

    private ImageView civ_profile_pic;
    private TextView tv_name;
    private TextView tv_desc;

    public BasicMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // getLayoutId is called from the constructor, so a subclass override runs before the
        // subclass's own fields are set. The layout it returns must contain the three ids looked
        // up below.
        inflate(context, getLayoutId(), this);
        civ_profile_pic = (ImageView) findViewById(R.id.civ_profile_pic);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
    }

    protected int getLayoutId() {
        return R.layout.view_basic_member;
    }

    /**
     * Shows the member; a null profile clears the row.
     */
    public void updateView(UserProfileModel profile, BuildingModel building) {
        // A building passed in wins over the profile's own building. With a null profile, a given
        // building still supplies the place.
        if (building == null && profile != null) {
            building = profile.getBuilding();
        }
        setName(profile == null ? null : profile.getName());
        String job = profile == null ? null : profile.getJob_title();
        String place = building == null ? null : building.getName();
        // For example, job Engineer and building North Tower give Engineer · North Tower. Only one
        // of them gives just that one, and neither gives null, which hides the line.
        showDesc(TextUtils.isEmpty(job) ? place : TextUtils.isEmpty(place) ? job : job + " · " + place);
        setUserAvatarUrl(profile == null ? null : MemberAvatarController.mediumUrl(profile.getUser_id()));
    }

    public void setName(String name) {
        ViewController.setText(tv_name, name);
    }

    public void setDesc(String desc) {
        showDesc(desc);
    }

    private void showDesc(String desc) {
        ViewController.setText(tv_desc, desc);
        ViewController.setVisible(!TextUtils.isEmpty(desc), tv_desc);
    }

    public void setDesc(int descRes) {
        // Goes through setDesc, so an empty resource string also hides the line.
        setDesc(getResources().getString(descRes));
    }

    public void setUserAvatarUrl(String url) {
        ImageController.setImageThumbnail(getContext(), civ_profile_pic, url, R.drawable.ic_default_avatar);
    }

    public void setUserAvatar(int imageRes) {
        // Sets the drawable directly, without the image loader that setUserAvatarUrl uses.
        civ_profile_pic.setImageResource(imageRes);
    }

    public Pair<View, String> getAvatarViewPair() {
        return new Pair<View, String>(civ_profile_pic, civ_profile_pic.getTransitionName());
    }
}
