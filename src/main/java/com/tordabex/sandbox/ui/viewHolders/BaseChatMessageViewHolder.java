/*
 * Base holder for chat message rows. The constructor finds the views every row shares (error body,
 * date header and history button) and routes their clicks to this holder. updateView stores the
 * message and its position, then decides whether to show the date header by comparing the message
 * with the adapter's previous item, hands the content to an ItemClickListener and toggles the
 * history button. Subclasses use the protected helpers for delivery-status views, sender name and
 * avatar, links and roster models. A click reads the stored chatMessage and position, so
 * updateView must run before any click.
 */
package com.tordabex.sandbox.ui.viewHolders;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.xmpp.ConnectionController;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.UserProfileModel;
import com.caltevan.utils.DialogUtil;
import com.caltevan.utils.GetResourceUtil;
import com.caltevan.utils.ImageController;
import com.caltevan.utils.MemberAvatarController;
import com.caltevan.utils.SandboxPreferences;
import com.caltevan.utils.StringUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.adapters.ChatRecyclerAdapter;
import com.tordabex.sandbox.ui.adapters.ItemClickListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class BaseChatMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    /**
     * Hides RecyclerView.ViewHolder's own itemView field; getItemView and setItemView read and
     * write this copy only.
     */
    protected View itemView;
    protected Context context;
    protected SandboxPreferences sandboxPreferences;
    protected ChatRecyclerAdapter chatRecyclerAdapter;
    protected ItemClickListener itemClickListener;

    protected ChatMessage chatMessage;
    /**
     * Index passed to updateView; onClick uses it directly as an index into the adapter's resource
     * list and ignores negative values.
     */
    protected int position;

    protected View rl_error_body;
    protected View frame_date;
    protected TextView tv_date;
    protected Button btnRequestHistory;

    public ChatRecyclerAdapter getChatRecyclerAdapter () {
        return this.chatRecyclerAdapter;
    }
    public void setChatRecyclerAdapter(ChatRecyclerAdapter chatRecyclerAdapter) {
        this.chatRecyclerAdapter = chatRecyclerAdapter;
    }

    protected MessageView container;

    /**
     * Groups the views of one message bubble; the constructor only stores the group, so
     * initMessageView must run before any of the view fields are read.
     */
    class MessageView {
        ViewGroup viewGroup;
        TextView tv_sender_name;
        ImageView sender_photo;
        TextView message_time;
        ProgressBar sent_process;
        ContentData contentData;
        BaseChatMessageViewHolder parentView;

        public MessageView(ViewGroup viewGroup, BaseChatMessageViewHolder chatMessageViewtHolder) {
            this.viewGroup = viewGroup;
            this.parentView = chatMessageViewtHolder;
        }

        public void initMessageView() {
            tv_sender_name = (TextView) viewGroup.findViewById(R.id.tv_sender_name);
            sender_photo = (ImageView) viewGroup.findViewById(R.id.iv_chat_item_photo);
            message_time = (TextView) viewGroup.findViewById(R.id.tv_chat_item_time);
            sent_process = (ProgressBar) viewGroup.findViewById(R.id.sent_process);
        }

        public void setVisibility(boolean isVisibility) {
            // Acts on the whole group, not on single child views.
            ViewController.setVisible(isVisibility, viewGroup);
        }
    }

    public BaseChatMessageViewHolder(View view, ChatRecyclerAdapter chatRecyclerAdapter) {
        super(view);

        this.itemView = view;
        context = view.getContext();
        // Preferences are looked up per signed-in user, so sender profiles come from that user's
        // store.
        sandboxPreferences = SandboxPreferences.getInstance(context, CurrentSession.getCurrentUserUsername());
        setChatRecyclerAdapter(chatRecyclerAdapter);

        rl_error_body = view.findViewById(R.id.rl_error_body);
        frame_date = view.findViewById(R.id.frame_date);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        btnRequestHistory = (Button) view.findViewById(R.id.btn_request_history);

        itemClickListener = new ItemClickListener(context);
        // No null check here, so every layout using this holder must contain btn_request_history;
        // rl_error_body may be absent.
        btnRequestHistory.setOnClickListener(this);

        setUnSendClickListener(rl_error_body);
    }

    protected void setUnSendClickListener (View rl_error_body) {
        if (rl_error_body != null)  rl_error_body.setOnClickListener(this);
    }

    /**
     * For a non-null message exactly one of the three views is made visible: progress for
     * MESSAGE_STATUS_NONE, the unsent marker for MESSAGE_STATUS_UNSENDED, and the time for any
     * other status; a null message hides all three.
     */
    protected void setUnSentViewVisible(ChatMessage chatMessage, View unSentView, View sentProgressView, TextView timeView) {

        if (chatMessage == null)  {
            ViewController.setVisible(false, sentProgressView);
            ViewController.setVisible(false, unSentView);
            ViewController.setVisible(false, timeView);
            return;
        }

        int messageStatus = chatMessage.getDeliveryStatus();
        if (messageStatus == XMPPConstants.MESSAGE_STATUS_NONE) {
            ViewController.setVisible(false, unSentView);
            ViewController.setVisible(false, timeView);
            ViewController.setVisible(true, sentProgressView);

        } else if (messageStatus == XMPPConstants.MESSAGE_STATUS_UNSENDED) {
            ViewController.setVisible(true, unSentView);
            ViewController.setVisible(false, sentProgressView);
            ViewController.setVisible(false, timeView);

        } else {
            // The text is filled in before the view is shown, so a recycled row never briefly
            // shows the previous message's time.
            setMessageTimeText(chatMessage, timeView);
            ViewController.setVisible(false, sentProgressView);
            ViewController.setVisible(false, unSentView);
            ViewController.setVisible(true, timeView);
        }
    }

    /**
     * chatMessage must not be null, because its status and timestamp are read at once; the stored
     * fields are what onClick later relies on.
     */
    public void updateView(ChatMessage chatMessage, int position) {
        this.chatMessage = chatMessage;
        this.position = position;

        // setDateView reads adapter item position - 1, so position must match the adapter's own
        // indexing.
        setDateView(position, tv_date, chatMessage.getDeliveryStatus(), chatMessage.getTimeStampValue());
        itemClickListener.setData(chatMessage.getContentData());
        itemClickListener.setFileModel(chatMessage.getFileModel());

        if (chatMessage.isGepMessage()) {
            ViewController.setVisible(true, btnRequestHistory);
        } else {
            ViewController.setVisible(false, btnRequestHistory);
        }

    }

    protected void setSendNameAvatar(String senderJIDString, ImageView senderImageView, TextView senderTextView) {
        UserProfileModel userProfile;
        // When no profile is found for the JID, a placeholder with user id -1 is used, so the
        // avatar URL is built from -1 and ic_default_avatar is passed as the fallback image.
        userProfile = sandboxPreferences.getUserProfileWithJid(context, senderJIDString);

        if (userProfile == null) {
            userProfile = new UserProfileModel();
            userProfile.setUser_id(-1);
        }

        int id = userProfile.getUser_id();
        String avatarPath = MemberAvatarController.largeUrl(id);
        ImageController.setImageThumbnail(context, senderImageView, avatarPath, R.drawable.ic_default_avatar);
        ViewController.setText(senderTextView, userProfile.getName());
    }

    public View getItemView() {
        return itemView;
    }

    public void setItemView(View view) {
        itemView = view;
    }

    protected void setMessageTimeText(ChatMessage chatMessage, TextView timeTxtView) {
        // Both branches set the same StringUtil.formatTime text; the from-me branch only builds it
        // through a StringBuffer first.
        if (chatMessage.getIsFromMe() == true) {
            StringBuffer message_time = new StringBuffer();
            message_time.append(StringUtil.formatTime(chatMessage.getTimeStampValue()));
            timeTxtView.setText(message_time.toString());

        } else {
            timeTxtView.setText(StringUtil.formatTime(chatMessage.getTimeStampValue()));
        }
    }

    protected String getSenderBareJIDString(ChatMessage chatMessage) {
        String senderJid = null;
        // Own messages take the JID from the current session user rather than from the message
        // itself.
        if (chatMessage.getIsFromMe().booleanValue()) {
            senderJid = CurrentSession.getCurrentUser().getBareJIDString();
        } else {
            senderJid = chatMessage.getSenderBareJIDString();
        }
        return senderJid;
    }

    // Shows the date header only for the first message of a day
    private void setDateView(int position, TextView tv_date, final int deliveryStatus, long createdDatetime) {

        // A header date is set only when the timestamp is positive, the status is above
        // MESSAGE_STATUS_NONE, and the row is either first or on a different day from the previous
        // item. For example, a previous message at 23:50 and this one at 00:10 the next day gives
        // a header, while two messages on the same afternoon give none.
        if (tv_date != null) {

            String date = null;

            if (createdDatetime > 0) {
                if (deliveryStatus > XMPPConstants.MESSAGE_STATUS_NONE) {
                    if (position > 0) {
                        ChatMessage chatMessage = this.getChatRecyclerAdapter().getItem(position - 1);
                        if (!StringUtil.checkSameDay(chatMessage.getTimeStampValue(), createdDatetime)) {
                            date = StringUtil.formatDate(createdDatetime);
                        }
                    } else {
                        date = StringUtil.formatDate(createdDatetime);
                    }
                }
            }

            // Called even when date is null, so a recycled row hides a header left over from an
            // earlier binding.
            setDateText(tv_date, date);
        }
    }

    private void setDateText(TextView tv_date, String date) {
        if (tv_date != null) {
            // Visibility follows StringUtil.isNull(date); the text is set either way.
            ViewController.setVisible(!StringUtil.isNull(date), tv_date);
            tv_date.setText(date);
        }
    }

    protected void setPhotoClickEnabled(ImageView photoImageView) {
        if (photoImageView != null) {
            // The photo is disabled whenever the adapter reports security mode.
            photoImageView.setEnabled(!getChatRecyclerAdapter().isSecurity());
        }
    }

    protected void addLinks(TextView contentView) {
        if (contentView != null) {
            // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in
            // the text into clickable links.
            Linkify.addLinks(contentView, Linkify.ALL);
        }
    }

    @Override
    public void onClick(View v) {
        // The enter and exit trace calls bracket the switch; every break still reaches
        // onClickEventExit.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {

            case R.id.rl_error_body:
                // Uses the message stored by the last updateView call.
                reSendMessage(context, this.chatMessage);
                break;

            case R.id.btn_request_history : {

                // The refresh spans this message and the one right after it in the adapter list;
                // position 4, for example, sends messages 4 and 5. It stops when the next index is
                // past the end or either entry is null.
                int startPosition = position;
                if (startPosition < 0) break;

                int endPosition = startPosition + 1;
                ChatRecyclerAdapter chatRecyclerAdapter = getChatRecyclerAdapter();
                List<ChatMessage> messages = chatRecyclerAdapter.getResourcesList();
                // This also covers the last row, which has no following message.
                if (endPosition >= messages.size()) break;

                ChatMessage sMessage = messages.get(startPosition);
                ChatMessage eMessage = messages.get(endPosition);

                if (eMessage == null) break;
                if (sMessage == null) break;

                long startSendDateTime = sMessage.getTimeStampValue();
                long endSendDateTime = eMessage.getTimeStampValue();

                String startMessageId = sMessage.getMessageID();
                String endMessageId = eMessage.getMessageID();

                // Start timestamp and ID come from this row, end values from the next row, in that
                // order.
                chatRecyclerAdapter.getFragmentChat()
                        .requestRefresh(startSendDateTime, endSendDateTime, startMessageId, endMessageId);
                break;
            }

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Inner class, so the adapter and its callback are read from the outer holder at click time;
     * setRosterModel should be called before a click, since the stored model is passed to the
     * callback as is.
     */
    public class AvatarOnClickListener implements View.OnClickListener {
        private RosterModel rosterModel;

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            ChatRecyclerAdapter.AvatarClickCallBackListener clickCallBackListener = getChatRecyclerAdapter().getAvatarClickCallBackListener();
            // A missing callback makes the click a no-op, and the exit trace is still called
            // before returning.
            if (clickCallBackListener == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            clickCallBackListener.onAvatarClick(rosterModel);
            NBSEventTraceEngine.onClickEventExit();
        }

        public RosterModel getRosterModel() {
            return rosterModel;
        }

        public void setRosterModel(RosterModel rosterModel) {
            this.rosterModel = rosterModel;
        }
    }

    /**
     * Own messages map to the session user; others map to a new RosterModel built from the sender
     * JID with null as the second argument.
     */
    protected RosterModel getSenderRosterModel (boolean isFromMe, ChatMessage chatMessage){
        if (isFromMe) {
            return getLocalRosterModel(chatMessage);
        }  else {
            return getRemoteRosterModel(chatMessage);
        }
    }

    protected RosterModel getLocalRosterModel(ChatMessage chatMessage) {
        return CurrentSession.getCurrentUser();
    }

    protected RosterModel getRemoteRosterModel(ChatMessage chatMessage) {
        // A null message gives null rather than a model.
        return chatMessage == null ? null : new RosterModel(chatMessage.getSenderJID(), null);
    }

    //region resend message
    protected void reSendMessage(Context context, ChatMessage chatMessage) {
        // The listener resends the chatMessage parameter captured here, not the field, so
        // rebinding the holder while the dialog is open does not change which message is sent;
        // afterwards the whole adapter is refreshed.
        DialogUtil.buildAlertDialog(context, null, GetResourceUtil.getString(context, R.string.str_resend_title),
                GetResourceUtil.getString(context, R.string.str_resend_canel),
                GetResourceUtil.getString(context, R.string.str_resend_send),
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConnectionController.reSendChatMessage(chatMessage);
                        // The adapter field is read when the button is pressed, so it is
                        // null-checked then.
                        if(chatRecyclerAdapter != null) {
                            chatRecyclerAdapter.notifyDataSetChanged();
                        }
                    }
                }).show();
    }
    //endregion
}
