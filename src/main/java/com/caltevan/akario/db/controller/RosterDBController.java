/*
 * Stores roster entries through the shared ItemService from DBController, passing the same fixed
 * type string on every save, load and remove so all of them address one set of items. Loads narrow
 * the service's untyped objects down to RosterModel instances, and single saves key each entry by
 * its bare JID string. Every method returns false, null or nothing when no service exists.
 */
package com.caltevan.akario.db.controller;

import android.content.Context;

import com.caltevan.akario.db.ItemService;
import com.caltevan.akario.model.RosterModel;
import com.caltevan.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RosterDBController {
    /**
     * Every call in this class passes this value; changing it would leave roster items saved under
     * the old value unreachable through these methods.
     */
    private static final String ROSTER_DB_TYPE = "roster_db_type";

    /**
     * Hands the whole collection and the roster type to saveDirectionNameList; returns false when
     * no service exists, otherwise the service's own result.
     */
    public static boolean saveDirectionNames(Context context, Collection<RosterModel> directionRosterModels) {
        ItemService rosterService = DBController.getDbItemModels(context);
        if (rosterService == null) {
            return false;
        }
        return rosterService.saveDirectionNameList(directionRosterModels, ROSTER_DB_TYPE);
    }

    public static List<RosterModel> loadRosterModelsFromDB(Context context) {
        ItemService rosterService = DBController.getDbItemModels(context);
        if (rosterService == null) {
            return null;
        }
        List<RosterModel> rosterModels = new ArrayList<>();
        // Objects of other classes stored under this type are skipped, so the list holds only
        // RosterModel instances; it may be empty but is non-null whenever a service exists.
        for (Object objectModel : rosterService.loadItemsFromDB(ROSTER_DB_TYPE)) {
            if (objectModel instanceof RosterModel) {
                rosterModels.add((RosterModel)objectModel);
            }
        }
        return rosterModels;
    }

    public static RosterModel loadRosterModelFromDB(Context context, String jid) {
        ItemService rosterService = DBController.getDbItemModels(context);
        if (rosterService == null) {
            return null;
        }
        Object rosterModel = rosterService.loadItemFromDB(jid, ROSTER_DB_TYPE);
        // Anything that is not a RosterModel, null included, yields null.
        return rosterModel instanceof RosterModel ? (RosterModel)rosterModel : null;
    }

    public static void saveRosterModelToDB(Context context, RosterModel rosterModel) {
        ItemService rosterService = DBController.getDbItemModels(context);
        if (rosterService == null) {
            return;
        }

        // A null model, or one whose bare JID string StringUtil.isNull rejects, is dropped without
        // saving, because that string is the item id the service stores it under.
        if (rosterModel == null) {
            return;
        }
        String itemId = rosterModel.getBareJIDString();
        if (StringUtil.isNull(itemId)) {
            return;
        }
        rosterService.saveItemToDB(rosterModel, ROSTER_DB_TYPE, itemId);
    }

    public static void removeRosterModelFromDB(Context context, RosterModel rosterModel) {
        // The model is dereferenced for its bare JID before any check, so it must not be null.
        removeRosterModelFromDB(context, rosterModel.getBareJIDString());
    }

    public static void removeRosterModelFromDB(Context context, String JID) {
        ItemService rosterService = DBController.getDbItemModels(context);
        if (rosterService == null) {
            return;
        }
        // Removal uses the same JID key and type string that saveRosterModelToDB stores the entry
        // under.
        rosterService.removeItemFromDB(JID, ROSTER_DB_TYPE);
    }
}
