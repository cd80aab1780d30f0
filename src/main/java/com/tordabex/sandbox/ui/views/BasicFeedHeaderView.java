/*
 * Inflates the feed header layout into itself and offers setters that fill the avatar, name,
 * description, location and time. The avatar and time views are returned as plain Views for
 * callers to use. The arrow is shown or hidden only when the caller asks. The two Pair getters
 * pair a view with its transition name for shared-element transitions.
 */
package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.utils.ImageController;
import com.tordabex.sandbox.R;

/**
 * Header of a feed card: the author's avatar, name, job and building, and the post time. The
 * arrow next to the time marks the user's own post, whose time opens the delete dialog.
 */
public class BasicFeedHeaderView extends LinearLayout {

    private ImageView civ_profile_pic;
    private TextView tv_name;
    private TextView tv_desc;
    private TextView tv_location;
    private TextView tv_time;
    private View iv_time_arrow;

    public BasicFeedHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_basic_feed_header, this);
        civ_profile_pic = (ImageView) findViewById(R.id.civ_profile_pic);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_time_arrow = findViewById(R.id.iv_time_arrow);
    }

    public View getIv_profile() {
        return civ_profile_pic;
    }

    public View getTimeView() {
        return tv_time;
    }

    public void setName(String name) {
        ViewController.setText(tv_name, name);
    }

    public void setUserAvatarUrl(String url) {
        ImageController.setImageThumbnail(getContext(), civ_profile_pic, url, R.drawable.ic_default_avatar);
    }

    /**
     * Takes one of the View visibility constants, for example View.GONE.
     */
    public void setDescVisibility(int visibility) {
        ViewController.setVisibility(tv_desc, visibility);
    }

    public void setLocationVisibility(int visibility) {
        ViewController.setVisibility(tv_location, visibility);
    }

    public void setDesc(String desc) {
        ViewController.setText(tv_desc, desc);
    }

    public void setLocation(String location) {
        ViewController.setText(tv_location, location);
    }

    /**
     * Shows the time relative to now, e.g. "5 minutes ago".
     */
    public void setTime(long time) {
        // A minimum resolution of one minute means spans are reported in minutes or coarser units;
        // for example, a time two hours back reads as two hours ago.
        tv_time.setText(DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS));
    }

    public void displayTimeRightArrow() {
        // Only toggles the arrow; nothing here links it to the time view's click handling.
        ViewController.showView(iv_time_arrow);
    }

    public void hideTimeRightArrow() {
        ViewController.hideView(iv_time_arrow);
    }

    public Pair<View, String> getAvatarViewPair() {
        // getTransitionName returns null when no transition name is set, so the pair's second
        // value can be null.
        return new Pair<View, String>(civ_profile_pic, civ_profile_pic.getTransitionName());
    }

    public Pair<View, String> getNameViewPair() {
        return new Pair<View, String>(tv_name, tv_name.getTransitionName());
    }
}
