/*
 * Maps a task or approval status to the string resource that shows it, with one case per known
 * status.
 */
package com.caltevan.akario.controller.contentdata;

import com.caltevan.R;
import com.caltevan.akario.model.contentdata.StatusType;

/**
 * Display text of a task or approval status.
 */
public class TaskModelController {

    /**
     * A missing status reads as open.
     */
    public static int getStatusStringId(StatusType statusType) {
        if (statusType == null) {
            return R.string.str_status_open;
        }
        switch (statusType) {
            case COMPLETED:
                return R.string.str_status_completed;
            case PENDING:
                return R.string.str_status_pending;
            case APPROVED:
                return R.string.str_status_approved;
            case REJECTED:
                return R.string.str_status_rejected;
            // Any other StatusType value falls back to the open text as well.
            default:
                return R.string.str_status_open;
        }
    }
}
