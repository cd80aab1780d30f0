/*
 * Turns a shared list of feeds and comments into RecyclerView rows and keeps those rows in step
 * with the answers to requests the rows send. The row kind comes from the item's class and the
 * adapter's mode: comments get a CommentViewHolder, and other items get a feed row in list mode or
 * a header in detail mode. The list belongs to the fragment that passes it in. Both that fragment
 * and these callbacks change it, so each change here is followed by the matching notify call.
 * Request answers find their feed by the request key, which must be an Integer feed id.
 */
package com.tordabex.sandbox.modules.feeds.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.caltevan.models.FeedCommentModel;
import com.caltevan.models.FeedModel;
import com.caltevan.models.UserProfileModel;
import com.caltevan.utils.ImageController;
import com.caltevan.utils.MemberAvatarController;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.callbacks.KeyboardInterface;
import com.tordabex.sandbox.callbacks.RecyclerViewOnItemClickInterface;
import com.tordabex.sandbox.controllers.MemberController;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.modules.feeds.viewHolders.FeedHeaderViewHolder;
import com.tordabex.sandbox.modules.feeds.viewHolders.FeedViewHolder;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.network.serverRequests.FeedsRequests;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.tordabex.sandbox.ui.viewHolders.BaseViewHolder;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feed rows of a list, or on the detail screen the feed as header followed by its comments. It is
 * the callback of the like, unlike and delete requests the feed rows send.
 */
public class UniversalFeedAdapter extends RecyclerView.Adapter<BaseViewHolder>
        implements NetworkResponseInterface {

    /**
     * Mode for plain feed lists; any mode other than TYPE_DETAIL gives the same feed rows.
     */
    public static final int TYPE_LIST = 1;
    /**
     * The detail screen: full text, the feed as header, comments below.
     */
    public static final int TYPE_DETAIL = 2;

    /**
     * Row types returned by getItemViewType, separate from the TYPE_ mode constants above;
     * onCreateViewHolder picks a holder from them.
     */
    private static final int ROW_FEED = 0;
    private static final int ROW_HEADER = 1;
    private static final int ROW_COMMENT = 2;

    /**
     * Mode, TYPE_LIST or TYPE_DETAIL; getItemViewType reads it, and so does the delete answer,
     * which closes the screen in detail mode.
     */
    public int viewType;
    private final BaseActivity activity;
    /**
     * The caller keeps this same list and may change it, and must then notify this adapter.
     */
    private final List<Serializable> items;
    /**
     * Handed to each header holder when it is created, so it must be set before the first header
     * is made.
     */
    private KeyboardInterface keyboardInterface;
    private RecyclerViewOnItemClickInterface commentsInterface;

    /**
     * items holds FeedModels, and on the detail screen FeedCommentModels after the feed.
     */
    public UniversalFeedAdapter(BaseActivity activity, List<Serializable> items, int viewType) {
        this.activity = activity;
        this.items = items;
        this.viewType = viewType;
    }

    /**
     * Told when the header's comments counter is tapped.
     */
    public void setKeyboardInterface(KeyboardInterface keyboardInterface) {
        this.keyboardInterface = keyboardInterface;
    }

    /**
     * Told when a comment is tapped (click) or held (long press, with the comment).
     */
    public void setCommentsInterface(RecyclerViewOnItemClickInterface commentsInterface) {
        this.commentsInterface = commentsInterface;
    }

    @Override
    public int getItemViewType(int position) {
        // A comment is recognised by its class in either mode; in detail mode every other item is
        // shown as the header.
        if (items.get(position) instanceof FeedCommentModel) {
            return ROW_COMMENT;
        }
        return viewType == TYPE_DETAIL ? ROW_HEADER : ROW_FEED;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int rowType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (rowType == ROW_COMMENT) {
            return new CommentViewHolder(inflater.inflate(R.layout.item_feed_comment, parent, false));
        }
        View view = inflater.inflate(R.layout.item_feed, parent, false);
        // Only headers get the keyboard callback, and setting it later does not reach headers
        // already made.
        if (rowType == ROW_HEADER) {
            FeedHeaderViewHolder holder = new FeedHeaderViewHolder(view, activity, this);
            holder.setKeyboardInterface(keyboardInterface);
            return holder;
        }
        return new FeedViewHolder(view, activity, this);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The model must be set before updateView, which reads it.
        holder.setModel(items.get(position));
        holder.updateView();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Linear search by id that skips comments and returns -1 when nothing matches. The key is
     * compared with Integer.equals, so only an Integer equal to the feed id matches; a key of
     * another type, such as a Long, never does.
     */
    private int findFeed(Object feedId) {
        for (int i = 0; i < items.size(); i++) {
            Serializable item = items.get(i);
            if (item instanceof FeedModel && Integer.valueOf(((FeedModel) item).getId()).equals(feedId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onSuccess(String tag, Object feedId, String response) {
        // Only a delete is handled here; other string answers are ignored.
        if (FeedsRequests.TAG_DELETE_FEED.equals(tag)) {
            int position = findFeed(feedId);
            if (position >= 0) {
                items.remove(position);
                notifyItemRemoved(position);
            }
            // its notifications go too
            activity.updateFeedDBonDeleteFeed((Integer) feedId);
            // On the detail screen the deleted feed was the header, so the screen is closed.
            if (viewType == TYPE_DETAIL) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Array answers carry nothing this adapter uses.
     */
    @Override
    public void onSuccess(String tag, Object feedId, JSONArray response) {
    }

    /**
     * A like answers the new like {id}; an unlike clears it.
     */
    @Override
    public void onSuccess(String tag, Object feedId, JSONObject response) {
        int position = findFeed(feedId);
        // Answers for feeds no longer in the list are dropped.
        if (position < 0) {
            return;
        }
        FeedModel feed = (FeedModel) items.get(position);
        if (FeedsRequests.TAG_LIKE_FEED.equals(tag)) {
            // Example: likes_count 4 and an answer {id: 57} give my_like_id 57 and 5 likes.
            feed.setMy_like_id(JsonUtils.getInt(response, "id"));
            feed.setLikes_count(feed.getLikes_count() + 1);
        } else if (FeedsRequests.TAG_UNLIKE_FEED.equals(tag)) {
            feed.setMy_like_id(0);
            // Clamped so a count already at 0 stays 0 instead of going to -1.
            feed.setLikes_count(Math.max(0, feed.getLikes_count() - 1));
        } else {
            // Other JSON answers leave the feed, its likeInitiated flag and its row as they are.
            return;
        }
        // Cleared only after the counts are applied, so the redraw that follows shows both.
        feed.setLikeInitiated(false);
        notifyItemChanged(position);
    }

    @Override
    public void onError(String tag, Object feedId, int errorCode, VolleyError e) {
        // Any failed request lands here with its key, whatever its tag.
        requestFailed(feedId, R.string.str_request_failed);
    }

    @Override
    public void onNetworkUnAvailable(String tag, Object feedId, boolean isConnectedToInternet) {
        requestFailed(feedId, R.string.connection_not_avalible);
    }

    /**
     * Clears likeInitiated on the keyed feed if it is still listed, then shows the message on the
     * activity's main layout.
     */
    private void requestFailed(Object feedId, int message) {
        int position = findFeed(feedId);
        if (position >= 0) {
            ((FeedModel) items.get(position)).setLikeInitiated(false);
        }
        SnackUtils.showSnackToast(activity.getMain_layout(), message, false);
    }

    /**
     * A comment: author, time and text; a reply names whom it answers.
     */
    private class CommentViewHolder extends BaseViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        private ImageView civ_profile_pic;
        private TextView tv_name;
        private TextView tv_time;
        private TextView tv_content;

        CommentViewHolder(View view) {
            // Uses the adapter's activity. As an inner class it reads commentsInterface at click
            // time, so a later setCommentsInterface still applies.
            super(view, UniversalFeedAdapter.this.activity);
        }

        @Override
        protected void findViews(View view) {
            civ_profile_pic = (ImageView) view.findViewById(R.id.civ_profile_pic);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
        }

        @Override
        protected void setListeners() {
            // Taps and long presses on the whole row go to the comments callback; the avatar has
            // its own tap.
            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
            civ_profile_pic.setOnClickListener(this);
        }

        @Override
        public void updateView() {
            FeedCommentModel comment = (FeedCommentModel) getModel();
            UserProfileModel author = comment.getOwner();
            // An unknown author gives a null name and the default avatar.
            String name = author != null ? author.getName() : null;
            if (comment.isReply()) {
                // For a reply, the shown name is the format string filled with the author's name
                // and getReply_to.
                name = activity.getString(R.string.str_reply_to_format, name, comment.getReply_to());
            }
            tv_name.setText(name);
            ImageController.setImageThumbnail(activity, civ_profile_pic,
                    author != null ? MemberAvatarController.smallUrl(author.getUser_id()) : null,
                    R.drawable.ic_default_avatar);
            // The ISO 8601 creation date is parsed to a Date and shown relative to now, for
            // example "5 minutes ago".
            tv_time.setText(DateUtils.getRelativeTimeSpanString(com.tordabex.sandbox.utils.DateUtils
                    .getDateFromISO8601String(comment.getCreation_date()).getTime()));
            // Only the message part of the content is shown; a comment with no content shows empty
            // text.
            tv_content.setText(comment.getContent() != null ? comment.getContent().getMessage() : null);
        }

        @Override
        public void onClick(View v) {
            // The avatar opens the author's profile. Any other view is the row, and its adapter
            // position is passed on; that position counts the header.
            if (v == civ_profile_pic) {
                MemberController.openMemberProfile(activity, ((FeedCommentModel) getModel()).getOwner(), null);
            } else if (commentsInterface != null) {
                commentsInterface.onRecyclerItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (commentsInterface != null) {
                commentsInterface.onRecyclerItemLongPress(getAdapterPosition(), getModel());
            }
            // Returning true consumes the long press even when no callback is set, so no click
            // follows it.
            return true;
        }
    }
}
