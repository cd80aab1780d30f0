package com.caltevan.akario.model.contentdata;

import org.json.JSONObject;

/**
 * Contact share: a member, named by the base id, title and preview.
 */
public class ContactContentData extends ContentData {

    private static final long serialVersionUID = 13588570049255L;

    public ContactContentData(JSONObject jsonObject) {
        super(jsonObject);
        setContentType(ContentType.TYPE_CONTACT);
    }
}
