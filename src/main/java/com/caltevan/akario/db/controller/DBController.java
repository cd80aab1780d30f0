/*
 * Hands out one shared service object per application context for each kind of stored data,
 * creating it on first request and caching it in a static map so later callers reuse the same
 * instance. Every getter returns null for a null context, swaps the given context for its
 * application context, and then looks up or builds the service. The controllers in this package
 * reach their services only through these getters. Only the message getter does its lookup and
 * insert under a lock; the others read and write their plain HashMaps without one.
 */
package com.caltevan.akario.db.controller;

import android.content.Context;

import com.caltevan.akario.db.AttachmentService;
import com.caltevan.akario.db.ChatModelService;
import com.caltevan.akario.db.CommentService;
import com.caltevan.akario.db.CompanyMemberService;
import com.caltevan.akario.db.GroupService;
import com.caltevan.akario.db.HistoryrecordlabelService;
import com.caltevan.akario.db.ItemService;
import com.caltevan.akario.db.ListService;
import com.caltevan.akario.db.MessageService;

import java.util.HashMap;
import java.util.Map;

public class DBController {
    /**
     * Keyed by application context, so activities and services of the same app share one entry;
     * being static, the maps keep their services for the life of the process, and no code here
     * removes an entry.
     */
    private static Map<Context, ListService> dbListModels = new HashMap<>();
    private static Map<Context, ItemService> dbItemModels = new HashMap<>();
    private static Map<Context, MessageService> dbMessageModels = new HashMap<>();
    private static Map<Context, GroupService> dbGroupModels = new HashMap<>();
    private static Map<Context, HistoryrecordlabelService> dbHistoryRecordLabelModels = new HashMap<>();
    private static Map<Context, ChatModelService> chatModels = new HashMap<>();
    private static Map<Context, CompanyMemberService> companyMemberModels = new HashMap<>();
    private static Map<Context, AttachmentService> attachmentModels = new HashMap<>();
    private static Map<Context, CommentService> commentsModels = new HashMap<>();

    /**
     * Returns null for a null context, otherwise the ListService cached for its application
     * context, built with that application context on first request.
     */
    public static ListService getDbListModels(Context context) {
        if (context == null) {
            return null;
        }
        // Using the application context is what makes the cache hit for callers that pass
        // different activity or service contexts; keying on the raw context would build a new
        // service for each of them.
        context = context.getApplicationContext();
        ListService model = dbListModels.get(context);
        // The first request for this context constructs the service and stores it; later requests
        // return the stored instance.
        if (model == null) {
            model = new ListService(context);
            dbListModels.put(context, model);
        }
        return model;
    }

    public static ItemService getDbItemModels(Context context) {
        if (context == null) {
            return null;
        }
        context = context.getApplicationContext();
        ItemService model = dbItemModels.get(context);
        if (model == null) {
            model = new ItemService(context);
            dbItemModels.put(context, model);
        }
        return model;
    }

    public static MessageService getDbMessageModels(Context context) {
        if(context == null) {
            return null;
        }
        // The context is normalised before the lock is taken, so the key used inside matches the
        // one every other caller uses.
        context = context.getApplicationContext();
        // The get and the put run under one lock on the map, so two threads asking at once cannot
        // each construct a MessageService; MessageDBController then locks on the returned instance
        // for most of its calls.
        synchronized (dbMessageModels) {
            MessageService model = dbMessageModels.get(context);
            if(model == null) {
                model = new MessageService(context);
                dbMessageModels.put(context, model);
            }
            return model;
        }
    }

    /**
     * GroupDBController reaches GroupService only through this getter, so all its calls share one
     * instance per application.
     */
    public static GroupService getDbGroupModels(Context context) {
        if (context == null) {
            return null;
        }
        context = context.getApplicationContext();
        GroupService model = dbGroupModels.get(context);
        if (model == null) {
            model = new GroupService(context);
            dbGroupModels.put(context, model);
        }
        return model;
    }

    /**
     * HistoryrecordlabelDBController gets its service here; a null return makes those callers
     * answer false or null.
     */
    public static HistoryrecordlabelService getDbHistoryRecordLabels(Context context) {
        if (context == null) {
            return null;
        }
        context = context.getApplicationContext();
        HistoryrecordlabelService model = dbHistoryRecordLabelModels.get(context);
        if (model == null) {
            model = new HistoryrecordlabelService(context);
            dbHistoryRecordLabelModels.put(context, model);
        }
        return model;
    }

    public static ChatModelService getChatModels (Context context) {
        if (context == null) {
            return null;
        }
        context = context.getApplicationContext();
        ChatModelService model = chatModels.get(context);
        if (model == null) {
            model = new ChatModelService(context);
            chatModels.put(context, model);
        }
        return model;
    }

    public static CompanyMemberService getCompanyMemberModels (Context context) {
        if (context == null) {
            return null;
        }
        context = context.getApplicationContext();
        CompanyMemberService model = companyMemberModels.get(context);
        if (model == null) {
            model = new CompanyMemberService(context);
            companyMemberModels.put(context, model);
        }
        return model;
    }

    public static AttachmentService getAttachmentServices(Context context) {
        if (context == null) {
            return null;
        }

        context = context.getApplicationContext();
        AttachmentService service = attachmentModels.get(context);

        if (service == null) {
            service = new AttachmentService(context);
            attachmentModels.put(context, service);
        }

        return service;
    }

    public static CommentService getCommentServices(Context context) {
        if (context == null) {
            return null;
        }

        context = context.getApplicationContext();
        CommentService service = commentsModels.get(context);

        if (service == null) {
            service = new CommentService(context);
            commentsModels.put(context, service);
        }

        return service;
    }
}
