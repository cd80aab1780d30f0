package com.tordabex.sandbox.controllers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.caltevan.akario.model.ChatModel;
import com.caltevan.common.CurrentSession;
import com.caltevan.models.UserProfileModel;

import tigase.jaxmpp.core.client.BareJID;

/**
 * Opens conversations.
 */
public class ChatController {

    /**
     * Opens the one-to-one chat with this user, registering the chat first when there is none
     * yet. A profile without a JID opens nothing.
     */
    public static void openChat(Context context, UserProfileModel profile) {
        if (profile == null || TextUtils.isEmpty(profile.getJid())) {
            return;
        }
        String bareJid = BareJID.bareJIDInstance(profile.getJid()).toString();
        ChatModel chatModel = CurrentSession.getSingeChatModelByBareJIDString(bareJid);
        if (chatModel == null) {
            chatModel = new ChatModel();
            chatModel.setJID(BareJID.bareJIDInstance(bareJid));
            chatModel.setDisplayName(profile.getName());
            CurrentSession.putSingeChat(context, chatModel);
        }
        openChat(context, chatModel);
    }

    /**
     * The chat screen (FragmentType.CHAT) with the single or group chat under "fragment_object".
     */
    public static void openChat(Context context, ChatModel chatModel) {
        if (context == null || chatModel == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable("fragment_object", chatModel);
        NavigationController.goToFragmentInDetailActivityWithNoCollapsing(context, FragmentType.CHAT, args);
    }
}
