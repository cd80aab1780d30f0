package com.caltevan.akario.model.contentdata;

import org.json.JSONObject;

/**
 * Group-chat share: a chat room, named by the base id, title and preview.
 */
public class GroupChatContentData extends ContentData {

    private static final long serialVersionUID = 6874144956057L;

    public GroupChatContentData(JSONObject jsonObject) {
        super(jsonObject);
        setContentType(ContentType.TYPE_GROUPCHAT);
    }
}
