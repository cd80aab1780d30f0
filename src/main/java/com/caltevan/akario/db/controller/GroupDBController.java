/*
 * Static wrappers that fetch the shared GroupService through DBController and forward group-chat
 * load, save, remove and clear calls to it, returning null or doing nothing when no service exists
 * because the context was null.
 */
package com.caltevan.akario.db.controller;

import android.content.Context;

import com.caltevan.akario.db.GroupService;
import com.caltevan.akario.group_chats.model.GroupChatModel;
import com.caltevan.akario.model.RosterModel;

import java.util.ArrayList;
import java.util.Collection;

public class GroupDBController {

    public static Collection<GroupChatModel> loadGroupModelsFromDB(Context context) {
        GroupService groupService = DBController.getDbGroupModels(context);
        if (groupService == null) {
            return null;
        }
        // The service's result is copied into a new ArrayList that the caller owns.
        Collection<GroupChatModel> groupChatModels = new ArrayList<>();
        groupChatModels.addAll(groupService.loadGroupModelsFromDB());
        return groupChatModels;
    }

    public static void saveGroupModelToDB(Context context, GroupChatModel rosterModel) {
        GroupService groupService = DBController.getDbGroupModels(context);
        if (groupService == null) {
            return;
        }
        groupService.saveGroupChatModelToDB(rosterModel);
    }

    public static void removeGroupModelFromDB(Context context, RosterModel rosterModel) {
        // Delegates by the entry's bare JID string; the model is dereferenced before any check, so
        // it must not be null.
        removeGroupModelFromDB(context, rosterModel.getBareJIDString());
    }

    /**
     * Removal is keyed on a bare JID string, the same key the RosterModel overload supplies.
     */
    public static void removeGroupModelFromDB(Context context, String JID) {
        GroupService groupService = DBController.getDbGroupModels(context);
        if (groupService == null) {
            return;
        }
        groupService.removeGroupModelFromDB(JID);
    }

    public static void clearGroupModelsFromDB(Context context) {
        GroupService groupService = DBController.getDbGroupModels(context);
        if (groupService == null) {
            return;
        }
        groupService.clearGroupModels();
    }
}
