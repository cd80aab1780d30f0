/*
 * Binds one FeedModel to a card. The header shows the owner's name, avatar, job title, building
 * and time; below it come the message text, a preview of the first attachment, and like and
 * comment counts. The adapter's view type, read once in the constructor, decides whether the text
 * is cut to three lines. isDetail decides whether images load full size or as thumbnails.
 * updateView fills the views from getModel, and each listener registered in setListeners routes to
 * onClick, which picks an action by the clicked view's id. Because holders are reused, updateView
 * sets preview visibility on every path and restores margins it saved earlier.
 */
package com.tordabex.sandbox.modules.feeds.viewHolders;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.model.AttachmentItem;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.BuildingModel;
import com.caltevan.models.FeedModel;
import com.caltevan.models.UserProfileModel;
import com.caltevan.utils.BitmapUtils;
import com.caltevan.utils.ImageController;
import com.caltevan.utils.MemberAvatarController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.callbacks.KeyboardInterface;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.MediaController;
import com.tordabex.sandbox.controllers.MemberController;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.modules.feeds.adapters.UniversalFeedAdapter;
import com.tordabex.sandbox.network.serverRequests.FeedsRequests;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.tordabex.sandbox.ui.viewHolders.BaseViewHolder;
import com.tordabex.sandbox.ui.views.BasicFeedHeaderView;
import com.tordabex.sandbox.ui.views.FeedInfoView;
import com.tordabex.sandbox.utils.DateUtils;

import java.util.List;

/**
 * View holder that represents single feed view
 */
public class FeedViewHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * Set from outside and null until setKeyboardInterface is called; FeedHeaderViewHolder uses it
     * when the comments button is tapped.
     */
    protected KeyboardInterface keyboardInterface;

    protected View cv_root;
    protected BasicFeedHeaderView bfhv_item;
    protected TextView tv_content;
    protected ImageView iv_preview;
    protected ImageView iv_play_icon;
    private View rl_feed_preview;
    protected FeedInfoView fiv_likes;
    protected FeedInfoView fiv_comments;
    /**
     * Passed to every FeedsRequests call made here and read for its viewType; it must not be null,
     * as the constructor reads it.
     */
    protected final UniversalFeedAdapter adapter;
    /**
     * True makes attachment images load at full size instead of as thumbnails;
     * FeedHeaderViewHolder sets it.
     */
    protected boolean isDetail = false;
    private boolean likeInitiated = false;
    /**
     * Copied from the adapter at construction and used by updateView; the comments case in onClick
     * reads the adapter's current value instead.
     */
    private int viewType;
    /**
     * The left, top, right and bottom margins of tv_content as first seen. They are captured the
     * first time a post without attachments is bound, so a reused holder can put them back for a
     * post that has one. Null until then.
     */
    private int[] contentMargins;

    public FeedViewHolder(final View itemView,
            final BaseActivity activity,
            final UniversalFeedAdapter adapter) {

        super(itemView, activity);

        this.adapter = adapter;
        this.viewType = adapter.viewType;
        this.activity = activity;
    }

    public void setDetail(final boolean isDetail) {
        this.isDetail = isDetail;
    }

    public KeyboardInterface getKeyboardInterface() {
        return keyboardInterface;
    }

    public void setKeyboardInterface(final KeyboardInterface keyboardInterface) {
        this.keyboardInterface = keyboardInterface;
    }

    public BasicFeedHeaderView getBasicMemberView() {
        return bfhv_item;
    }

    public void setgetBasicMemberView(final BasicFeedHeaderView bfhv_item) {
        this.bfhv_item = bfhv_item;
    }

    @Override
    protected void findViews(View itemView) {
        super.findViews(itemView);

        cv_root = itemView.findViewById(R.id.cv_root);
        bfhv_item = (BasicFeedHeaderView) itemView.findViewById(R.id.bfhv_item);
        tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        iv_preview = (ImageView) itemView.findViewById(R.id.iv_preview);
        fiv_likes = (FeedInfoView) itemView.findViewById(R.id.fiv_likes);
        fiv_comments = (FeedInfoView) itemView.findViewById(R.id.fiv_comments);
        iv_play_icon = (ImageView) itemView.findViewById(R.id.iv_play_icon);
        rl_feed_preview = itemView.findViewById(R.id.rl_feed_preview);

    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // The views must already be set by findViews, and each listener routes to onClick, which
        // chooses an action by view id.
        bfhv_item.getIv_profile().setOnClickListener(this);
        bfhv_item.getTimeView().setOnClickListener(this);

        cv_root.setOnClickListener(this);
        fiv_likes.setOnClickListener(this);
        fiv_comments.setOnClickListener(this);
        iv_preview.setOnClickListener(this);
    }

    @Override
    public void updateView() {
        super.updateView();

        final FeedModel model = getModel();

        // With no model only the header is reset, to an empty name and a placeholder avatar URL;
        // the other views are left as they are.
        if (model == null) {
            bfhv_item.setName("");
            bfhv_item.setUserAvatarUrl("http://fake.jpg");
            bfhv_item.setDescVisibility(View.GONE);
            bfhv_item.setLocationVisibility(View.GONE);
        } else {
            final UserProfileModel user = model.getOwner();
            final String name = user.getName();

            bfhv_item.setName(name);
            bfhv_item.setUserAvatarUrl(MemberAvatarController.largeUrl(user.getUser_id()));

            final String desc = user.getJob_title();
            // TextUtils.isEmpty covers both null and "", so a missing job title hides the line
            // rather than showing a blank one.
            if (TextUtils.isEmpty(desc)) {
                bfhv_item.setDescVisibility(View.GONE);
            } else {
                bfhv_item.setDescVisibility(View.VISIBLE);
                bfhv_item.setDesc(desc);
            }

            String location = null;

            // The location is the owner's building name; a missing building or an empty name hides
            // the location line.
            final BuildingModel building = user.getBuilding();
            if (building != null) {
                location = building.getName();
            }

            if (TextUtils.isEmpty(location)) {
                bfhv_item.setLocationVisibility(View.GONE);
            } else {
                bfhv_item.setLocationVisibility(View.VISIBLE);
                bfhv_item.setLocation(location);
            }

            // The creation date arrives as an ISO 8601 string and is passed on as epoch
            // milliseconds.
            bfhv_item.setTime(DateUtils.getDateFromISO8601String(model.getCreation_date()).getTime());

            int owner_id = user != null ? user.getUser_id() : -1;
            // my_id is checked for null first because owner_id == my_id unboxes it. An unknown
            // session user therefore never sees the arrow. The same owner test gates the delete
            // dialog in onClick.
            Integer my_id = CurrentSession.getCurrentRestUserId();
            if (my_id != null && owner_id == my_id) {
                bfhv_item.displayTimeRightArrow();
            } else {
                bfhv_item.hideTimeRightArrow();
            }

            // view type 2 shows the full text
            if (viewType != UniversalFeedAdapter.TYPE_DETAIL) {
                // Only list rows get the limit; viewType is fixed per holder, so a holder built
                // for the detail type never does.
                ViewController.setMaxLines(tv_content, 3);
            }

            tv_content.setText(model.getContent().getMessage());

            fiv_comments.setValue(String.valueOf(model.getComments_count()));
            fiv_likes.setValue(String.valueOf(model.getLikes_count()));

            // A positive my_like_id means the current user has liked the post; the same test picks
            // unlike over like when fiv_likes is tapped.
            if (model.getMy_like_id() > 0) {
                fiv_likes.setValueIcon(R.drawable.ic_liked);
            } else {
                fiv_likes.setValueIcon(R.drawable.ic_like);
            }

            final List<AttachmentItem> attachmentItemList = model.getAttachments();
            // Only the first attachment is previewed, even when there are several.
            if (attachmentItemList != null && attachmentItemList.size() > 0) {

                ViewController.setVisibility(iv_preview, View.VISIBLE);
                ViewController.showView(rl_feed_preview);
                // Restores the margins saved by an earlier bind without attachments, undoing the
                // spacing set there.
                if (contentMargins != null) {
                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams) tv_content.getLayoutParams();
                    params.setMargins(contentMargins[0], contentMargins[1],
                            contentMargins[2], contentMargins[3]);
                    tv_content.setLayoutParams(params);
                }
                AttachmentItem item = attachmentItemList.get(0);

                final String type = item.getType();
                // An attachment without a type hides the preview area again, just after it was
                // shown above.
                if (TextUtils.isEmpty(type)) {
                    ViewController.hideView(rl_feed_preview);
                    ViewController.setVisibility(iv_preview, View.GONE);
                } else {
                    // Any type containing "video" takes this branch, and its preview comes from a
                    // base64 image on the attachment. If decoding yields null, the image view
                    // keeps its current bitmap.
                    if (type.contains("video")) {
                        Bitmap bitmap = BitmapUtils.base64ToBitmap(item.getPreView());

                        if (bitmap != null) {
                            iv_preview.setImageBitmap(bitmap);
                        }

                        ViewController.showView(iv_play_icon);
                    } else {
                        ViewController.hideView(iv_play_icon);
                        // The detail screen loads the full image; list rows load a thumbnail with
                        // a wide placeholder drawable.
                        if (isDetail) {
                            ImageController.setImageBitmap(activity, iv_preview, item.getUrl());
                        } else {
                            ImageController.setImageThumbnail(activity, iv_preview, item.getUrl(),
                                    R.drawable.ic_photo_placeholder_wide);
                        }
                    }
                }
            } else {
                ViewController.hideView(rl_feed_preview);
                ViewController.setVisibility(iv_preview, View.GONE);

                // getDimension returns pixels as a float and the cast truncates. If small_spacing
                // resolved to 8 px, the margins become 8 left, 16 top, 8 right and 16 bottom.
                final int margines =
                        (int) activity.getResources().getDimension(R.dimen.small_spacing);
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) tv_content.getLayoutParams();
                // Saved only once, so the values kept are the layout's own and not the ones set
                // below on an earlier bind.
                if (contentMargins == null) {
                    contentMargins = new int[] {params.leftMargin, params.topMargin,
                            params.rightMargin, params.bottomMargin};
                }
                params.setMargins(margines, margines * 2, margines, margines * 2);
                tv_content.setLayoutParams(params);
                tv_content.setText(model.getContent().getMessage());
            }
        }
    }

    @Override
    public FeedModel getModel() {
        return (FeedModel) super.getModel();
    }

    /**
     * The detail screen gets the model itself under "fragment_object", not just its id.
     */
    public void openModelDetailView() {
        Bundle args = new Bundle();
        args.putSerializable("fragment_object", getModel());

        // Shared-element transitions are only used from Lollipop on. There, six views (avatar,
        // name, text, preview, comments and likes) are paired with their transition names so they
        // animate into the detail screen. Older versions open it without these pairs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity,
                    bfhv_item.getAvatarViewPair(),
                    bfhv_item.getNameViewPair(),
                    new Pair<View, String>(tv_content, tv_content.getTransitionName()),
                    new Pair<View, String>(iv_preview, iv_preview.getTransitionName()),
                    new Pair<View, String>(fiv_comments, fiv_comments.getTransitionName()),
                    new Pair<View, String>(fiv_likes, fiv_likes.getTransitionName())
            );

            NavigationController.goToFragmentInDetailActivityWithNoCollapsing(activity, FragmentType.FEED,
                    args, options);
        } else {
            NavigationController.goToFragmentInDetailActivityWithNoCollapsing(activity, FragmentType.FEED, args);
        }
    }

    @Override
    public void onClick(final View view) {
        final FeedModel model;
        List<AttachmentItem> attachments;
        AttachmentItem attachment;

        switch (view.getId()) {
            case R.id.cv_root:
                openModelDetailView();
                break;

            case R.id.civ_profile_pic:
                model = getModel();

                // Opens the owner's profile; nothing happens if the holder has no model.
                if (model != null) {
                    MemberController.openMemberProfile(activity, model.getOwner(), null);
                }
                break;

            case R.id.tv_time:
                model = getModel();
                int current_id;

                UserProfileModel user = null;
                if (model != null) {
                    user = model.getOwner();
                }

                // The owner's id falls back to -1 without a model or owner, and the null check on
                // my_id comes before the unboxing comparison. Only the post's own author gets the
                // delete dialog.
                current_id = user != null ? user.getUser_id() : -1;
                Integer my_id = CurrentSession.getCurrentRestUserId();
                if (my_id != null && current_id == my_id) {
                    showDeletePostPopup(model.getId());
                }
                break;

            case R.id.fiv_likes:
                // Guests get a login prompt instead of a like request.
                if (activity instanceof BaseActivity && ((BaseActivity) activity).isGuestUser()) {
                    ((BaseActivity) activity).showLoginAlert(activity, null);
                    return;
                }

                model = getModel();
                // Once a request is sent the model is flagged, and further taps send nothing until
                // that flag is cleared on the model.
                if (!model.isLikeInitiated()) {
                    if (model.getMy_like_id() > 0) {
                        FeedsRequests.unlikeFeed(activity, adapter, model.getId());
                    } else {
                        FeedsRequests.likeFeed(activity, adapter, model.getId());
                    }
                    model.setLikeInitiated(true);
                }
                break;

            case R.id.fiv_comments:
                // In list rows this sets the preference to show the keyboard at start-up, then
                // opens the detail screen. Nothing happens if preferences is null, and nothing
                // happens for the detail type, which FeedHeaderViewHolder handles itself.
                if (adapter.viewType != UniversalFeedAdapter.TYPE_DETAIL) {
                    if (preferences != null) {
                        preferences.showKeyboardOnStarUp(true);
                        openModelDetailView();
                    }
                }
                break;

            case R.id.iv_preview:
                model = getModel();
                if (model == null) {
                    return;
                }

                attachments = model.getAttachments();
                // Only the first attachment is opened; with none, the tap is ignored.
                boolean fileAvailable = attachments != null && attachments.size() > 0;

                attachment = fileAvailable ? attachments.get(0) : null;

                if (attachment == null) {
                    return;
                }

                MediaController.openFileContentData(
                        attachment.getContentData(), attachment.getUploadFileModel(), activity);
                break;

        }
    }

    /**
     * Asks for confirmation before deleting. Only OK sends the delete request for feedId along
     * with the adapter, and both buttons dismiss the dialog.
     */
    private void showDeletePostPopup(final int feedId) {

        final AlertDialog.Builder builder =
                new AlertDialog.Builder(activity, R.style.SandboxDialogBox);
        builder.setTitle(R.string.action_delete);
        builder.setMessage(R.string.message_delete_post);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                FeedsRequests.deleteFeed(activity, adapter, feedId);
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }
}
