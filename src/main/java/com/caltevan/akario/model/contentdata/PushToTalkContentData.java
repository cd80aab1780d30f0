package com.caltevan.akario.model.contentdata;

import org.json.JSONObject;

/**
 * A recorded voice message: an audio file share played in place.
 */
public class PushToTalkContentData extends FileContentData {

    private static final long serialVersionUID = -1820407345287136427L;

    public PushToTalkContentData(JSONObject jsonObject) {
        super(jsonObject);
        setContentType(ContentType.TYPE_PUSH_TO_TALK);
    }
}
