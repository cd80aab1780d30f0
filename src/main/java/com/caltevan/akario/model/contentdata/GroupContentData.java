package com.caltevan.akario.model.contentdata;

import org.json.JSONObject;

/**
 * Group share: a group, named by the base id, title and preview.
 */
public class GroupContentData extends ContentData {

    private static final long serialVersionUID = 24480875021968L;

    public GroupContentData(JSONObject jsonObject) {
        super(jsonObject);
        setContentType(ContentType.TYPE_GROUP);
    }
}
