/*
 * Routes saving, loading and deleting of HistoryRecordLabel objects to the shared
 * HistoryrecordlabelService obtained from DBController, keyed by a JID string, with false or null
 * returned when no service exists.
 */
package com.caltevan.akario.db.controller;

import android.content.Context;

import com.caltevan.akario.db.HistoryrecordlabelService;
import com.caltevan.akario.group_chats.model.HistoryRecordLabel;

public class HistoryrecordlabelDBController {

    public static boolean saveHistoryrecordlabelToDB(Context context, HistoryRecordLabel historyRecordLabel) {
        HistoryrecordlabelService historyrecordlabelService = DBController.getDbHistoryRecordLabels(context);
        // A null context and a null label both give false without reaching the service, so callers
        // cannot tell them apart from a failed save.
        if (historyrecordlabelService == null || historyRecordLabel == null) {
            return false;
        }
        return historyrecordlabelService.saveHistoryrecordLabelToDB(historyRecordLabel);
    }

    public static HistoryRecordLabel loadHistoryrecordlabelFromDB(Context context, String withJidString) {
        HistoryrecordlabelService historyrecordlabelService = DBController.getDbHistoryRecordLabels(context);
        // Returns null when the context is null, otherwise whatever the service returns for the
        // JID string.
        if (historyrecordlabelService == null) {
            return null;
        }
        return historyrecordlabelService.getHistoryrecordlabel(withJidString);
    }

    public static boolean deleteHistoryRecordLabelFromDB(Context context, String withJIDString) {
        HistoryrecordlabelService historyrecordlabelService = DBController.getDbHistoryRecordLabels(context);
        if (historyrecordlabelService == null) {
            return false;
        }
        // Returns the service's own result; false also stands for a missing service.
        return historyrecordlabelService.deleteHistoryrecordLabel(withJIDString);
    }
}
