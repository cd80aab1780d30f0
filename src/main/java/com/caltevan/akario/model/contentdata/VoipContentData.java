package com.caltevan.akario.model.contentdata;

import org.json.JSONObject;

/**
 * Voice call notice; the base message tells of the call.
 */
public class VoipContentData extends ContentData {

    private static final long serialVersionUID = 30834958171784L;

    public VoipContentData(JSONObject jsonObject) {
        super(jsonObject);
        setContentType(ContentType.TYPE_VOIP);
    }
}
