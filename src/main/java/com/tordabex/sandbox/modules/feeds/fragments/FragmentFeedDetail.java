/*
 * Shows one feed with its comments, loads older comments on scroll, and sends new comments,
 * replies and deletions. items is shared with a detail-mode UniversalFeedAdapter: an optional feed
 * header at index 0, then comments newest first, and firstCommentPosition tells which layout
 * applies. Every resume refetches the feed and the first comment page, and later pages are
 * requested with the id of the last comment shown. Tapping a comment sets replyTo; the send button
 * reads it, and onHideKeyBoard clears it after a successful send. The request callbacks edit items
 * and the feed's comment count, then notify the adapter.
 */
package com.tordabex.sandbox.modules.feeds.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.FeedCommentModel;
import com.caltevan.models.FeedModel;
import com.caltevan.network.parsers.FeedParser;
import com.caltevan.utils.SandboxPreferences;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.callbacks.KeyboardInterface;
import com.tordabex.sandbox.callbacks.RecyclerViewOnItemClickInterface;
import com.tordabex.sandbox.modules.feeds.adapters.UniversalFeedAdapter;
import com.tordabex.sandbox.network.networkUtils.SnackUtils;
import com.tordabex.sandbox.network.serverRequests.FeedsRequests;
import com.tordabex.sandbox.ui.fragments.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One feed (the FeedModel under "fragment_object") and its comments, newest first. Tapping a
 * comment replies to its author; holding one's own comment (or any on one's own feed) deletes it.
 */
public class FragmentFeedDetail extends BaseFragment implements View.OnClickListener,
        KeyboardInterface, RecyclerViewOnItemClickInterface {

    /**
     * Starts as the passed feed and is swapped for the fetched one, so counts and ids follow the
     * server copy.
     */
    private FeedModel feed;
    /**
     * The feed (once its owner is known), then the comments.
     */
    private final List<Serializable> items = new ArrayList<>();
    /**
     * The comment being answered; null sends a plain comment.
     */
    private FeedCommentModel replyTo;
    /**
     * Set when a comment page comes back empty and cleared by a first-page reload; while set, no
     * more pages are requested.
     */
    private boolean endOfListReached;
    /**
     * True while a comment page request is out, so scrolling does not send a second one.
     */
    private boolean loadingComments;
    private UniversalFeedAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView rv_items;
    private EditText et_comment;
    private View bt_send;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            feed = (FeedModel) getArguments().getSerializable("fragment_object");
        }
        // Without arguments a new FeedModel is used, and its id goes into the requests.
        if (feed == null) {
            feed = new FeedModel();
        }
        // A feed without an owner is not shown until the fetch answers.
        if (feed.getOwner() != null) {
            items.add(feed);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feed_detail;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        rv_items = (RecyclerView) view.findViewById(R.id.rv_items);
        et_comment = (EditText) view.findViewById(R.id.et_comment);
        bt_send = view.findViewById(R.id.bt_send);
        layoutManager = new LinearLayoutManager(context);
        rv_items.setLayoutManager(layoutManager);
        // Both callbacks are set before setAdapter, so the header holder gets the keyboard
        // callback when it is created.
        adapter = new UniversalFeedAdapter(baseActivity, items, UniversalFeedAdapter.TYPE_DETAIL);
        adapter.setKeyboardInterface(this);
        adapter.setCommentsInterface(this);
        rv_items.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ViewController.setListener(bt_send, this);
        rv_items.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Pages only when the last item is a comment, no load is running, paging has not
                // ended and the last row is visible. Example: a header plus 20 comments gives
                // count 21; with row 20 visible, the request asks for comments after the id of
                // items[20].
                int count = layoutManager.getItemCount();
                Serializable last = count == 0 ? null : items.get(count - 1);
                if (!endOfListReached && !loadingComments && last instanceof FeedCommentModel
                        && layoutManager.findLastVisibleItemPosition() >= count - 1) {
                    // Set before sending; the comment callbacks clear it.
                    loadingComments = true;
                    FeedsRequests.getComments(context, FragmentFeedDetail.this, feed.getId(),
                            ((FeedCommentModel) last).getId());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_feed);
        // Both are refetched on every resume, and the comment page with key 0 replaces the current
        // comments.
        FeedsRequests.getFeed(context, this, feed.getId());
        FeedsRequests.getComments(context, this, feed.getId(), 0);
        // set by a feed row's comments counter
        SandboxPreferences preferences = new SandboxPreferences(context);
        if (preferences.isShowKeyboardOnStarUp()) {
            // Cleared before the keyboard is shown, so the keyboard opens once per setting.
            preferences.showKeyboardOnStarUp(false);
            onShowKeyBoard();
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_send) {
            String text = et_comment.getText().toString().trim();
            // Blank text is ignored, and the box keeps its text until a send succeeds.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            if (isGuestUser()) {
                showLoginAlert(null, null);
            } else if (replyTo != null && replyTo.getOwner() != null) {
                FeedsRequests.addReply(context, this, feed.getId(), text, replyTo.getOwner().getUser_id());
            } else {
                FeedsRequests.addComment(context, this, feed.getId(), text);
            }
        }
    }

    @Override
    public void onShowKeyBoard() {
        // Focus comes first so the soft keyboard opens for the comment box.
        et_comment.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(et_comment, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onHideKeyBoard() {
        // Resets the reply target, text and hint, so the next send is a plain comment.
        replyTo = null;
        et_comment.setText("");
        et_comment.setHint(R.string.hint_comment);
        ViewController.hideKeyboard(activity, et_comment);
    }

    /**
     * Replies to the comment's author.
     */
    @Override
    public void onRecyclerItemClick(View v, int position) {
        FeedCommentModel comment = (FeedCommentModel) items.get(position);
        // One's own comments and comments without an owner cannot be answered. position must index
        // items, which the adapter shares.
        if (comment.getOwner() == null || isMine(comment.getOwner().getUser_id())) {
            return;
        }
        replyTo = comment;
        et_comment.setHint(getString(R.string.hint_reply_to, comment.getOwner().getName()));
        onShowKeyBoard();
    }

    @Override
    public void onRecyclerItemLongPress(int position, Object obj) {
        final FeedCommentModel comment = (FeedCommentModel) obj;
        boolean myComment = comment.getOwner() != null && isMine(comment.getOwner().getUser_id());
        // The feed's owner may delete any comment on it.
        boolean myFeed = feed.getOwner() != null && isMine(feed.getOwner().getUser_id());
        if (!myComment && !myFeed) {
            return;
        }
        new AlertDialog.Builder(activity, R.style.SandboxDialogBox)
                .setTitle(R.string.action_delete)
                .setMessage(R.string.message_delete_comment)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The comment id is the key that the delete answer is matched against.
                        FeedsRequests.deleteComment(context, FragmentFeedDetail.this, feed.getId(),
                                comment.getId());
                    }
                })
                .show();
    }

    private boolean isMine(int userId) {
        // Compares against CurrentSession's REST user id.
        return userId == CurrentSession.getCurrentRestUserId();
    }

    private void changeCommentsCount(int delta) {
        // Clamped at 0. The header row is redrawn only if items[0] is this same feed object.
        feed.setComments_count(Math.max(0, feed.getComments_count() + delta));
        if (!items.isEmpty() && items.get(0) == feed) {
            adapter.notifyItemChanged(0);
        }
    }

    private int firstCommentPosition() {
        // 1 when a feed header occupies index 0, otherwise 0; comments always start at this index.
        return !items.isEmpty() && items.get(0) instanceof FeedModel ? 1 : 0;
    }

    @Override
    public void onSuccess(String tag, Object key, JSONObject response) {
        if (FeedsRequests.TAG_GET_FEED.equals(tag)) {
            FeedModel fresh = FeedParser.parseFeed(context, response);
            // An empty answer, or one without an owner, leaves the screen as it is.
            if (fresh == null || fresh.getOwner() == null) {
                return;
            }
            // The fetched feed replaces the old header or, on the first fetch, is put before the
            // comments.
            if (firstCommentPosition() == 1) {
                items.set(0, fresh);
            } else {
                items.add(0, fresh);
            }
            feed = fresh;
            adapter.notifyDataSetChanged();
        } else if (FeedsRequests.TAG_ADD_COMMENT.equals(tag) || FeedsRequests.TAG_ADD_REPLY.equals(tag)) {
            // The single comment is wrapped in an array so the list parser can read it, then put
            // at the top of the comments as the newest.
            List<FeedCommentModel> added = FeedParser.parseFeedCommentList(context,
                    new JSONArray().put(response));
            items.addAll(firstCommentPosition(), added);
            adapter.notifyDataSetChanged();
            changeCommentsCount(1);
            // A successful send clears the box and the reply target and closes the keyboard.
            onHideKeyBoard();
        } else if (FeedsRequests.TAG_DELETE_COMMENT.equals(tag)) {
            for (int i = 0; i < items.size(); i++) {
                Serializable item = items.get(i);
                // The request key, which is the deleted comment's id, is matched; only the first
                // match is removed.
                if (item instanceof FeedCommentModel && key.equals(((FeedCommentModel) item).getId())) {
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                    changeCommentsCount(-1);
                    break;
                }
            }
        }
    }

    @Override
    public void onSuccess(String tag, Object lastId, JSONArray response) {
        if (FeedsRequests.TAG_GET_COMMENTS.equals(tag)) {
            loadingComments = false;
            List<FeedCommentModel> comments = FeedParser.parseFeedCommentList(context, response);
            // Key 0 marks the first page: all comments are removed, the header stays and paging is
            // reset. Example: a header plus 20 comments clears items[1] through items[20].
            if (Integer.valueOf(0).equals(lastId)) {
                items.subList(firstCommentPosition(), items.size()).clear();
                endOfListReached = false;
            }
            // An empty page ends paging; a non-empty one is appended after the last comment.
            endOfListReached |= comments.isEmpty();
            items.addAll(comments);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(String tag, Object key, int errorCode, VolleyError error) {
        super.onError(tag, key, errorCode, error);
        if (FeedsRequests.TAG_GET_COMMENTS.equals(tag)) {
            // Cleared on failure so the next scroll can try again.
            loadingComments = false;
        }
        // Any failed request shows this message.
        SnackUtils.showSnackToast(parentView, R.string.str_request_failed, false);
    }

    @Override
    public void onNetworkUnAvailable(String tag, Object key, boolean isConnectedToInternet) {
        super.onNetworkUnAvailable(tag, key, isConnectedToInternet);
        if (FeedsRequests.TAG_GET_COMMENTS.equals(tag)) {
            // A missing connection also frees comment paging, without showing a message here.
            loadingComments = false;
        }
    }
}
