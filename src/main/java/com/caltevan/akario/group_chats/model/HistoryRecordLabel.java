package com.caltevan.akario.group_chats.model;

/**
 * Whether the archived history with one peer or room has been fetched completely.
 */
public class HistoryRecordLabel {

    private final String withJidString;
    private final boolean completed;

    public HistoryRecordLabel(String withJidString, boolean completed) {
        this.withJidString = withJidString;
        this.completed = completed;
    }

    public String getWithJidString() {
        return withJidString;
    }

    public boolean isCompleted() {
        return completed;
    }
}
