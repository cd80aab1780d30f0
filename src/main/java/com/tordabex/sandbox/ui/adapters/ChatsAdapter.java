/*
 * Lists conversations in a RecyclerView, each row showing an avatar, a name, a preview of the last
 * message, its time and an unread badge. Group chats use a fixed group avatar and their own
 * display name. One-to-one chats look up the stored profile of the other user by JID and fall back
 * to the chat's display name when none is stored. A tap opens the chat through ChatController; a
 * long press on a one-to-one chat asks for confirmation, then removes it from the current session
 * and the shared list and reports it through ChatInterface.
 */
package com.tordabex.sandbox.ui.adapters;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevan.akario.controller.FileModelController;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.ChatModel;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.FileContentData;
import com.caltevan.akario.model.contentdata.LocationContentData;
import com.caltevan.akario.model.contentdata.PushToTalkContentData;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.UserProfileModel;
import com.caltevan.utils.ImageController;
import com.caltevan.utils.MemberAvatarController;
import com.caltevan.utils.StringUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.ChatController;
import com.tordabex.sandbox.controllers.EventMessageController;
import com.tordabex.sandbox.ui.activities.BaseActivity;
import com.tordabex.sandbox.ui.views.TextViewWithCircle;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * Rows of the chat list: avatar, name, last message with its time and the unread count. A tap
 * opens the chat; a long press offers to delete a one-to-one chat with its messages.
 */
public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ChatViewHolder> {

    public interface ChatInterface {
        /**
         * Receives the removed model after a chat has been deleted, so the owner can react to it.
         */
        void onDeleteChat(ChatModel chatModel);
    }

    private final BaseActivity baseActivity;
    private final List<ChatModel> chats;
    /**
     * May be null; deletion then happens without any report.
     */
    private final ChatInterface chatInterface;

    public ChatsAdapter(BaseActivity baseActivity, List<ChatModel> chats, ChatInterface chatInterface) {
        this.baseActivity = baseActivity;
        this.chats = chats;
        this.chatInterface = chatInterface;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_chat_list, parent, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        holder.bind(chats.get(position));
    }

    @Override
    public int getItemCount() {
        return chats == null ? 0 : chats.size();
    }

    private void confirmDelete(final ChatModel chatModel) {
        new AlertDialog.Builder(baseActivity, R.style.SandboxDialogBox)
                .setMessage(R.string.str_delete_chat_message)
                .setPositiveButton(R.string.str_delete_chat, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The session record is removed by bare JID first, then the same model is
                        // taken out of the list this adapter shares with its caller.
                        CurrentSession.removeChatModel(baseActivity, chatModel.getBareJID());
                        chats.remove(chatModel);
                        if (chatInterface != null) {
                            chatInterface.onDeleteChat(chatModel);
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * The text shown for a message in the list: event text, a label for shared media, or the
     * message itself.
     */
    private String getMessagePreview(ChatMessage chatMessage) {
        ContentData data = chatMessage.getContentData();
        // Event messages are checked first, so a group event is described by its event text
        // whatever its content data holds.
        if (chatMessage.isGroupChatEventMessage()) {
            return EventMessageController.getGroupChatEventText(baseActivity, chatMessage);
        } else if (data instanceof PushToTalkContentData) {
            return baseActivity.getString(R.string.str_chat_voice);
        } else if (data instanceof FileContentData) {
            // The MIME type picks the label: an image gives the picture label, a video the video
            // label, audio the voice label, and any other type the generic file label.
            int mediaType = FileModelController.getMediaFileTypeFromMIME(((FileContentData) data).getType());
            return baseActivity.getString(mediaType == FileModelController.MEDIA_IMAGE ? R.string.str_chat_picture
                    : mediaType == FileModelController.MEDIA_VIDEO ? R.string.str_chat_video
                    : mediaType == FileModelController.MEDIA_AUDIO ? R.string.str_chat_voice : R.string.str_chat_file);
        } else if (data instanceof LocationContentData) {
            return baseActivity.getString(R.string.str_chat_location);
        }
        // Plain text messages, and any content type not matched above, show their own message
        // text.
        return chatMessage.getMessage();
    }

    class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final ImageView iv_avatar;
        private final TextView tv_name;
        private final TextView tv_time;
        private final TextView tv_last_message;
        private final TextViewWithCircle twc_unread;
        /**
         * The chat currently bound, read by the click handlers; it changes each time the row is
         * rebound to another chat.
         */
        private ChatModel chatModel;

        ChatViewHolder(View view) {
            super(view);
            iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_last_message = (TextView) view.findViewById(R.id.tv_last_message);
            twc_unread = (TextViewWithCircle) view.findViewById(R.id.twc_unread);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        void bind(ChatModel chatModel) {
            this.chatModel = chatModel;
            if (chatModel instanceof GroupChatModel) {
                iv_avatar.setImageResource(R.drawable.ic_default_group_avatar);
                tv_name.setText(chatModel.getDisplayName());
            } else {
                UserProfileModel profile = baseActivity.getSandboxPreferences()
                        .getUserProfileWithJid(baseActivity, chatModel.getJIDString());
                // Without a stored profile, the user id passed for the avatar address is -1, and
                // the name falls back to the chat's display name.
                ImageController.setImageThumbnail(baseActivity, iv_avatar,
                        MemberAvatarController.smallUrl(profile == null ? -1 : profile.getUser_id()),
                        R.drawable.ic_default_avatar);
                tv_name.setText(profile == null ? chatModel.getDisplayName() : profile.getName());
            }

            ChatMessage last = chatModel.getLastChatMessage();
            // A chat with no messages blanks both fields, which also clears text left over from
            // the row's previous chat.
            if (last == null) {
                tv_last_message.setText("");
                tv_time.setText("");
            } else {
                ViewController.setText(tv_last_message, getMessagePreview(last));
                long time = last.getTimeStampValue();
                // A message from today shows its time of day, and one from any earlier day shows
                // its date instead.
                tv_time.setText(StringUtil.checkSameDay(time, System.currentTimeMillis())
                        ? StringUtil.formatTime(time) : StringUtil.formatDate(time));
            }

            int unread = chatModel.getUnreadMessageCount();
            // The badge text is capped: 5 shows "5", 150 shows "99+", and with 0 the badge is
            // hidden.
            twc_unread.setValue(unread > 99 ? "99+" : String.valueOf(unread));
            ViewController.setVisible(unread > 0, twc_unread);
        }

        @Override
        public void onClick(View v) {
            // The open-chat call is bracketed by the trace engine's enter and exit hooks.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            ChatController.openChat(baseActivity, chatModel);
            NBSEventTraceEngine.onClickEventExit();
        }

        // group chats are left from their detail screen, not deleted here
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed, and no dialog is shown.
            if (chatModel instanceof GroupChatModel) {
                return false;
            }
            confirmDelete(chatModel);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
