package com.caltevan.akario.model.contentdata;

import org.json.JSONObject;

/**
 * Company share: a company, named by the base id, title and preview.
 */
public class CompanyContentData extends ContentData {

    private static final long serialVersionUID = 4448022397519L;

    public CompanyContentData(JSONObject jsonObject) {
        super(jsonObject);
        setContentType(ContentType.TYPE_COMPANY);
    }
}
