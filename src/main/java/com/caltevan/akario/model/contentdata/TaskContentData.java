package com.caltevan.akario.model.contentdata;

import com.caltevan.utils.StringUtil;

import java.util.Map;

import org.json.JSONObject;

import tigase.jaxmpp.core.client.BareJID;

/**
 * Task share. Besides the base keys it reads and writes "assignee" (a bare JID) and "status".
 */
public class TaskContentData extends ContentData {

    private static final long serialVersionUID = -8034925413990911580L;

    private static final String ASSIGNEE = "assignee";
    private static final String STATUS = "status";

    // Kept as text so the item round-trips through Gson in the attachment and comment stores
    private String assignee;
    private StatusType status;

    public TaskContentData(JSONObject jsonObject) {
        super(jsonObject);
        setContentType(ContentType.TYPE_TASK);
    }

    @Override
    protected void parseJsonData(JSONObject jsonObject) {
        super.parseJsonData(jsonObject);
        if (jsonObject == null) {
            return;
        }
        assignee = jsonObject.isNull(ASSIGNEE) ? null : jsonObject.optString(ASSIGNEE);
        status = StatusType.getType(jsonObject.optString(STATUS, null));
    }

    @Override
    protected Map<String, Object> getContentDataMap() {
        Map<String, Object> map = super.getContentDataMap();
        if (assignee != null) {
            map.put(ASSIGNEE, assignee);
        }
        if (status != null) {
            map.put(STATUS, status.toString());
        }
        return map;
    }

    public BareJID getAssigneeBareJID() {
        return StringUtil.isNull(assignee) ? null : BareJID.bareJIDInstance(assignee);
    }

    public StatusType getStatus() {
        return status;
    }
}
