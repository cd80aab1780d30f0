/*
 * Feeds a conversation's messages to a RecyclerView, with a ChatMessageViewHolder for every row.
 * Holders receive the adapter itself and reach the owning FragmentChat through it. The same
 * fragment is also returned as the AvatarClickCallBackListener for avatar taps. The message list
 * is the caller's own, returned as is by getResourcesList.
 */
package com.tordabex.sandbox.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.RosterModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.fragments.FragmentChat;
import com.tordabex.sandbox.ui.viewHolders.BaseChatMessageViewHolder;
import com.tordabex.sandbox.ui.viewHolders.ChatMessageViewHolder;

import java.util.List;

/**
 * The messages of a conversation, oldest first.
 */
public class ChatRecyclerAdapter extends RecyclerView.Adapter<BaseChatMessageViewHolder> {

    public interface AvatarClickCallBackListener {
        void onAvatarClick(RosterModel rosterModel);
    }

    private final FragmentChat fragmentChat;
    private final List<ChatMessage> messages;

    public ChatRecyclerAdapter(FragmentChat fragmentChat, List<ChatMessage> messages) {
        this.fragmentChat = fragmentChat;
        this.messages = messages;
    }

    @Override
    public BaseChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one kind of row, so viewType is not consulted.
        return new ChatMessageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message, parent, false), this);
    }

    @Override
    public void onBindViewHolder(BaseChatMessageViewHolder holder, int position) {
        holder.updateView(getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public ChatMessage getItem(int position) {
        return messages.get(position);
    }

    public List<ChatMessage> getResourcesList() {
        return messages;
    }

    // the app has no security mode, so avatars always open the member
    public boolean isSecurity() {
        return false;
    }

    public FragmentChat getFragmentChat() {
        return fragmentChat;
    }

    public AvatarClickCallBackListener getAvatarClickCallBackListener() {
        // The fragment itself serves as the listener, which compiles only because FragmentChat
        // implements AvatarClickCallBackListener.
        return fragmentChat;
    }
}
