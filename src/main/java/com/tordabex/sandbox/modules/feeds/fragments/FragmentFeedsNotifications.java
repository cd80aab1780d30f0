/*
 * Lists likes and comments on the user's feeds, reading them from the local notification store and
 * showing them in reverse of stored order. The list reloads on every resume and on every CMD_FEED
 * message. findViews creates the adapter, which reads the shared notifications list by position.
 * loadNotifications refills that same list in place and then notifies the adapter, so the adapter
 * must exist before any load runs. Each row holder keeps the model it last bound, so that a tap
 * opens the detail screen for that row's feed id.
 */
package com.tordabex.sandbox.modules.feeds.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.controller.contentdata.ContentDataController;
import com.caltevan.akario.db.FeedsNotificationDB;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.FeedModel;
import com.caltevan.models.FeedNotificationModel;
import com.caltevan.utils.ImageController;
import com.caltevan.utils.MemberAvatarController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.ui.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Likes and comments on the user's feeds, newest first, from the local FeedsNotificationDB. A row
 * opens its feed.
 */
public class FragmentFeedsNotifications extends BaseFragment {

    /**
     * Final and refilled in place, so the adapter, which reads this list by index, always sees the
     * current contents.
     */
    private final List<FeedNotificationModel> notifications = new ArrayList<>();
    private NotificationsAdapter adapter;
    private View tv_empty_banner;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feeds_notifications;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        tv_empty_banner = view.findViewById(R.id.tv_empty_banner);
        RecyclerView rv_items = (RecyclerView) view.findViewById(R.id.rv_items);
        rv_items.setLayoutManager(new LinearLayoutManager(context));
        adapter = new NotificationsAdapter();
        rv_items.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_feed_notifications);
        loadNotifications();
    }

    private void loadNotifications() {
        // Clearing first means that with no baseActivity the list ends up empty and the banner
        // shows, rather than keeping stale rows.
        notifications.clear();
        if (baseActivity != null) {
            notifications.addAll(baseActivity.getFeedsNotificationDB().getAllFeedsNotifications());
        }
        // stored oldest first
        Collections.reverse(notifications);
        // The whole list is replaced, so the adapter is told the full data set changed. The banner
        // is visible exactly when there are no rows.
        adapter.notifyDataSetChanged();
        ViewController.setVisible(notifications.isEmpty(), tv_empty_banner);
    }

    /**
     * A notification arrived, or those of a deleted feed were dropped.
     */
    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored. A CMD_FEED always rereads the whole store rather than
        // patching single rows.
        if (msg.what == XMPPConstants.CMD_FEED) {
            loadNotifications();
        }
    }

    private class NotificationsAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NotificationViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_feed_notification, parent, false));
        }

        @Override
        public void onBindViewHolder(NotificationViewHolder holder, int position) {
            // The list has been reversed, so position 0 is the notification stored last.
            holder.bind(notifications.get(position));
        }

        @Override
        public int getItemCount() {
            return notifications.size();
        }
    }

    private class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView civ_profile_pic;
        private final TextView tv_name;
        private final TextView tv_action;
        private final TextView tv_content;
        private final TextView tv_time;
        /**
         * Reassigned on every bind because holders are recycled across positions; onClick acts on
         * whichever model was bound last.
         */
        private FeedNotificationModel model;

        NotificationViewHolder(View view) {
            super(view);
            civ_profile_pic = (ImageView) view.findViewById(R.id.civ_profile_pic);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_action = (TextView) view.findViewById(R.id.tv_action);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            view.setOnClickListener(this);
        }

        void bind(FeedNotificationModel model) {
            this.model = model;
            tv_name.setText(model.getAuthorName());
            ImageController.setImageThumbnail(context, civ_profile_pic,
                    MemberAvatarController.smallUrl(model.getAuthorId()), R.drawable.ic_default_avatar);
            String action = model.getAction();
            // The action is matched by containment, not equality. A null action, or any action not
            // containing LIKE, is shown as a comment, with an empty string used when the comment
            // text is empty.
            if (action != null && action.contains(FeedsNotificationDB.LIKE)) {
                tv_action.setText(R.string.str_liked_your_post);
            } else {
                tv_action.setText(getString(R.string.str_commented_format,
                        TextUtils.isEmpty(model.getComment()) ? "" : model.getComment()));
            }
            // the feed's content is ContentData text, or plain text
            tv_content.setText(TextUtils.isEmpty(model.getFeedContent()) ? null
                    : ContentDataController.createContentData(model.getFeedContent(), null, null).getMessage());
            // The ISO 8601 time is parsed to a Date and shown relative to now, for example "5
            // minutes ago".
            tv_time.setText(DateUtils.getRelativeTimeSpanString(com.tordabex.sandbox.utils.DateUtils
                    .getDateFromISO8601String(model.getTime()).getTime()));
        }

        @Override
        public void onClick(View v) {
            // Only the id is set on a fresh FeedModel. The feed screen receives it under
            // "fragment_object" without any of the notification's other fields.
            FeedModel feed = new FeedModel();
            feed.setId(model.getFeedId());
            Bundle args = new Bundle();
            args.putSerializable("fragment_object", feed);
            NavigationController.goToFragmentInDetailActivityWithNoCollapsing(context, FragmentType.FEED, args);
        }
    }
}
