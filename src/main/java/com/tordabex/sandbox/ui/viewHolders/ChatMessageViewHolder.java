/*
 * Binds one ChatMessage to a recycled row that holds a centred event line and two prebuilt
 * MessageView halves, left and right. updateView handles group chat events first and returns
 * early. Otherwise it picks the half for the message's side, stores it in container, and fills the
 * sender name and avatar, the time or sending state, the delivery text and then the content.
 * setContent reads container, so it depends on updateView having chosen the side first. Because
 * holders are reused, every branch sets visibility, text and click handling explicitly instead of
 * relying on the previous binding.
 */
package com.tordabex.sandbox.ui.viewHolders;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevan.akario.controller.FileModelController;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.FileContentData;
import com.caltevan.akario.model.contentdata.LocationContentData;
import com.caltevan.akario.model.contentdata.PushToTalkContentData;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.ImageController;
import com.caltevan.utils.StringUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.EventMessageController;
import com.tordabex.sandbox.controllers.MediaController;
import com.tordabex.sandbox.ui.adapters.ChatRecyclerAdapter;

import java.io.File;

/**
 * A chat row: a group chat event as a centred line, or a message on the left (from others, with
 * the sender's name in a group) or on the right (mine, with its delivery state). Shared media
 * opens on a tap on the bubble.
 */
public class ChatMessageViewHolder extends BaseChatMessageViewHolder {

    private final TextView tv_event;
    private final MessageView leftView;
    private final MessageView rightView;
    private final TextView tv_delivery_status;
    /**
     * One listener serves both avatars; updateView swaps in the roster model it should open on
     * each binding.
     */
    private final AvatarOnClickListener avatarOnClickListener = new AvatarOnClickListener();

    public ChatMessageViewHolder(View view, ChatRecyclerAdapter chatRecyclerAdapter) {
        super(view, chatRecyclerAdapter);
        tv_event = (TextView) view.findViewById(R.id.tv_event);
        tv_delivery_status = (TextView) view.findViewById(R.id.tv_delivery_status);
        // Both halves are built and initialised once per holder, so binding only toggles and fills
        // them.
        leftView = new MessageView((ViewGroup) view.findViewById(R.id.ll_message_left), this);
        leftView.initMessageView();
        rightView = new MessageView((ViewGroup) view.findViewById(R.id.ll_message_right), this);
        rightView.initMessageView();
        leftView.sender_photo.setOnClickListener(avatarOnClickListener);
        rightView.sender_photo.setOnClickListener(avatarOnClickListener);
    }

    @Override
    public void updateView(ChatMessage chatMessage, int position) {
        super.updateView(chatMessage, position);

        boolean isEvent = chatMessage.isGroupChatEventMessage();
        ViewController.setVisible(isEvent, tv_event);
        if (isEvent) {
            leftView.setVisibility(false);
            rightView.setVisibility(false);
            EventMessageController.setGroupChatEventText(context, tv_event, chatMessage);
            // Returning here skips the side, status and content work, since both bubbles are
            // hidden.
            return;
        }

        boolean isFromMe = chatMessage.getIsFromMe();
        // The chosen half is stored before the setters below and before setContent, which all read
        // from it.
        container = isFromMe ? rightView : leftView;
        leftView.setVisibility(!isFromMe);
        rightView.setVisibility(isFromMe);

        setSendNameAvatar(getSenderBareJIDString(chatMessage), container.sender_photo, container.tv_sender_name);
        // names are needed only to tell the others of a group apart
        ViewController.setVisible(!isFromMe && chatMessage.isGroupMessage(), container.tv_sender_name);
        avatarOnClickListener.setRosterModel(getSenderRosterModel(isFromMe, chatMessage));
        setPhotoClickEnabled(container.sender_photo);

        if (isFromMe) {
            // For my messages, setUnSentViewVisible decides from the message what shows among the
            // error body, the sending indicator and the time.
            setUnSentViewVisible(chatMessage, rl_error_body, container.sent_process, container.message_time);
        } else {
            // a received message is never in progress, whatever its read state
            ViewController.setVisible(false, container.sent_process);
            ViewController.setVisible(true, container.message_time);
            setMessageTimeText(chatMessage, container.message_time);
        }
        // Received messages are given MESSAGE_STATUS_NONE in place of their own delivery status.
        setDeliveryStatusText(isFromMe ? chatMessage.getDeliveryStatus() : XMPPConstants.MESSAGE_STATUS_NONE);
        setContent(chatMessage);
    }

    // sent, delivered or read, under my messages
    private void setDeliveryStatusText(int status) {
        // Any status other than these three maps to 0, which hides the line and skips setText, so
        // a recycled row does not keep an older status text.
        int textRes = status == XMPPConstants.MESSAGE_STATUS_SENDED ? R.string.str_message_sent : status == XMPPConstants.MESSAGE_STATUS_RECEIVED ? R.string.str_message_delivered
                : status == XMPPConstants.MESSAGE_STATUS_READED ? R.string.str_message_read : 0;
        ViewController.setVisible(textRes != 0, tv_delivery_status);
        if (textRes != 0) {
            tv_delivery_status.setText(textRes);
        }
    }

    private void setContent(ChatMessage chatMessage) {
        View bubble = container.viewGroup.findViewById(R.id.ll_bubble);
        TextView tv_content = (TextView) container.viewGroup.findViewById(R.id.tv_chat_content);
        ImageView iv_content = (ImageView) container.viewGroup.findViewById(R.id.iv_chat_content);
        ContentData data = chatMessage.getContentData();

        String text = null;
        boolean showImage = false;
        // Checks run from the most specific content type down. Anything that is not voice, file or
        // location is shown as the message's plain text.
        if (data instanceof PushToTalkContentData) {
            text = context.getString(R.string.str_chat_voice);
        } else if (data instanceof FileContentData) {
            FileContentData fileData = (FileContentData) data;
            int mediaType = FileModelController.getMediaFileTypeFromMIME(fileData.getType());
            if (mediaType == FileModelController.MEDIA_IMAGE) {
                showImage = true;
                // Images show only a thumbnail with no text, so text stays null and the text view
                // is hidden below.
                ImageController.setImageThumbnail(context, iv_content, getImageSource(chatMessage.getFileModel(), fileData),
                        R.drawable.ic_default_picture);
            } else if (mediaType == FileModelController.MEDIA_VIDEO) {
                // A video shows its preview only when setSmallVideoPlayView reports that one was
                // set, and always shows the file name.
                showImage = MediaController.setSmallVideoPlayView(iv_content, fileData);
                text = fileData.getFilename();
            } else {
                // An audio file is labelled like a voice message; any other file type shows just
                // its name.
                text = mediaType == FileModelController.MEDIA_AUDIO ? context.getString(R.string.str_chat_voice)
                        : fileData.getFilename();
            }
        } else if (data instanceof LocationContentData) {
            String address = ((LocationContentData) data).getAddress();
            // A missing address falls back to the generic location label.
            text = StringUtil.isNull(address) ? context.getString(R.string.str_chat_location) : address;
        } else {
            text = chatMessage.getMessage();
        }

        ViewController.setVisible(showImage, iv_content);
        ViewController.setVisible(text != null, tv_content);
        // Set even when null, so a recycled row drops the previous message's text.
        tv_content.setText(text);
        // plain text keeps its links clickable; shared items open on the bubble
        boolean isShared = data instanceof FileContentData || data instanceof LocationContentData;
        if (isShared) {
            bubble.setOnClickListener(itemClickListener);
        } else {
            // setOnClickListener makes the view clickable even when given null, so clickability is
            // cleared afterwards to stop the bubble taking taps meant for links.
            bubble.setOnClickListener(null);
            bubble.setClickable(false);
            addLinks(tv_content);
        }
    }

    // the local copy when it is still on this device, else the download
    private String getImageSource(FileModel fileModel, FileContentData fileData) {
        String path = fileModel == null ? null : fileModel.getFilePath();
        // A file path that no longer exists on disk, or no FileModel at all, falls back to the
        // download URL.
        if (!StringUtil.isNull(path) && new File(path).exists()) {
            return Uri.fromFile(new File(path)).toString();
        }
        return fileData.getUrl();
    }
}
