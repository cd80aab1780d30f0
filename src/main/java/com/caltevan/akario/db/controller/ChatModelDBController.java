/*
 * Loads, saves and removes stored chat models through the service that DBController provides for a
 * context. A missing service is checked on every call, so callers need no null checks of their
 * own.
 */
package com.caltevan.akario.db.controller;

import android.content.Context;

import com.caltevan.akario.db.ChatModelService;
import com.caltevan.akario.model.ChatModel;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Static helpers over the ChatModelService from DBController. Without a context to get a service
 * from they do nothing, and a load gives an empty list.
 */
public class ChatModelDBController {

    public static Collection<ChatModel> loadChatModelsFromDB(Context context) {
        // A fresh list on each call, so callers may change it. It stays empty when there is no
        // service.
        Collection<ChatModel> chatModels = new ArrayList<>();
        ChatModelService chatModelService = DBController.getChatModels(context);
        if (chatModelService != null) {
            chatModels.addAll(chatModelService.loadChatModelsFromDB());
        }
        return chatModels;
    }

    public static void saveChatModelToDB(Context context, ChatModel chatModel) {
        ChatModelService chatModelService = DBController.getChatModels(context);
        // A null chat model is dropped here, so the service never receives one.
        if (chatModelService == null || chatModel == null) {
            return;
        }
        chatModelService.saveChatModelToDB(chatModel);
    }

    public static void removeChatModelFromDB(Context context, String bareJID) {
        ChatModelService chatModelService = DBController.getChatModels(context);
        if (chatModelService == null) {
            return;
        }
        chatModelService.removeChatModelFromDB(bareJID);
    }
}
