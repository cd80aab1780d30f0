package com.caltevan.akario.model.contentdata;

import org.json.JSONObject;

/**
 * Approval share: a task whose assignee approves or rejects it.
 */
public class ApprovalContentData extends TaskContentData {

    private static final long serialVersionUID = 6622436128035709436L;

    public ApprovalContentData(JSONObject jsonObject) {
        super(jsonObject);
        setContentType(ContentType.TYPE_APPROVAL);
    }
}
