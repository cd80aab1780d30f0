/*
 * Lays out cells in rows of columnCount inside ll_grid_rows, each cell an avatar and an optional
 * name. notifyAdapter reads the items only through the protected hooks getCount, getName,
 * getAvatarUrl, getPlaceholderRes and onItemClick, so a subclass can grid another kind of item by
 * overriding them. The title comes from getTitleRes once, at construction.
 */
package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.models.MemberModel;
import com.caltevan.utils.ImageController;
import com.caltevan.utils.MemberAvatarController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.MemberController;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of member avatars (with names if asked) and a title on its left. Tapping a member opens
 * the profile. The grid is rebuilt by setBuddies and notifyAdapter; the other setters apply from
 * the next rebuild.
 */
public class BuddiesGridView extends LinearLayout {

    private TextView tv_grid_title;
    private LinearLayout ll_grid_rows;
    /**
     * Holds the caller's list itself, not a copy; changes to it show only after notifyAdapter
     * runs.
     */
    private List<MemberModel> buddies = new ArrayList<>();
    private int columnCount = 4;
    private boolean showNames = false;
    private int maxLines = 2;

    public BuddiesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_buddies_grid, this);
        tv_grid_title = (TextView) findViewById(R.id.tv_grid_title);
        ll_grid_rows = (LinearLayout) findViewById(R.id.ll_grid_rows);
        // getTitleRes is called during construction, before a subclass's field initialisers run,
        // so overrides must not read subclass fields.
        tv_grid_title.setText(getTitleRes());
    }

    public void showMemebersNames(boolean show) {
        showNames = show;
    }

    public void setColumnCount(int columnCount) {
        // Zero or less is ignored, which keeps the modulo in notifyAdapter from dividing by zero.
        if (columnCount > 0) {
            this.columnCount = columnCount;
        }
    }

    public void hideLeftSide(boolean hide) {
        ViewController.setVisible(!hide, tv_grid_title);
    }

    /**
     * Lines of each name.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setBuddies(List<MemberModel> buddies) {
        this.buddies = buddies != null ? buddies : new ArrayList<MemberModel>();
        notifyAdapter();
    }

    public void notifyAdapter() {
        // Every rebuild starts from scratch and inflates a new cell for each item.
        ll_grid_rows.removeAllViews();
        Context context = getContext();
        LinearLayout row = null;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            // A new row starts at each multiple of columnCount. With 4 columns, items 0 and 4 open
            // rows, so 5 items make 2 rows.
            if (i % columnCount == 0) {
                row = new LinearLayout(context);
                ll_grid_rows.addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            View cell = inflate(context, R.layout.item_grid_buddy, null);
            ImageView iv_avatar = (ImageView) cell.findViewById(R.id.iv_avatar);
            TextView tv_name = (TextView) cell.findViewById(R.id.tv_name);
            ImageController.setImageThumbnail(context, iv_avatar, getAvatarUrl(i), getPlaceholderRes());
            tv_name.setText(getName(i));
            tv_name.setMaxLines(maxLines);
            ViewController.setVisible(showNames, tv_name);
            // Copied to a final local so each listener keeps its own index.
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position);
                }
            });
            // Zero width with weight 1 gives every cell an equal share of the row.
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // empty cells keep the last row's columns as wide as the others
        for (int i = count; row != null && i % columnCount != 0; i++) {
            row.addView(new View(context), new LayoutParams(0, 0, 1f));
        }
    }

    protected int getTitleRes() {
        return R.string.str_members;
    }

    protected int getPlaceholderRes() {
        return R.drawable.ic_default_avatar;
    }

    protected int getCount() {
        return buddies.size();
    }

    protected String getName(int position) {
        return buddies.get(position).getName();
    }

    protected String getAvatarUrl(int position) {
        return MemberAvatarController.mediumUrl(buddies.get(position).getUser_id());
    }

    protected void onItemClick(int position) {
        MemberController.openMemberProfile(getContext(), buddies.get(position), null);
    }
}
