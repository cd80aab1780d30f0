/*
 * Fills a news row from an XML layout where this view is the root. Its children exist only once
 * inflation finishes, so the setters work only after onFinishInflate has run.
 */
package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.utils.ImageController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.utils.DateUtils;

/**
 * A news row of the community home (root of item_news): thumbnail, title and date.
 */
public class NewsView extends LinearLayout {

    private ImageView iv_avatar;
    private TextView tv_title;
    private TextView tv_date;

    /**
     * No inflation here, because the children come from the layout that declares this view.
     */
    public NewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up here because they are not yet added when the constructor runs.
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_date = (TextView) findViewById(R.id.tv_date);
    }

    public void setTitle(String title) {
        ViewController.setText(tv_title, title);
    }

    /**
     * Takes the ISO 8601 creation date and shows its day, e.g. 2016-05-26.
     */
    public void setDate(String creationDate) {
        ViewController.setText(tv_date, DateUtils.getCalendarDay(creationDate));
    }

    public void setAvatar(String url) {
        // The wide photo placeholder is passed as the fallback image.
        ImageController.setImageThumbnail(getContext(), iv_avatar, url, R.drawable.ic_photo_placeholder_wide);
    }
}
