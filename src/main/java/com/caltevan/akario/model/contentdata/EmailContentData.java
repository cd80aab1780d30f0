/*
 * Email-share content that adds a link, a sender, to and cc address lists and an attachments flag
 * to the common content payload. The overridden parseJsonData runs during the base constructor,
 * and afterwards the type is forced to TYPE_EMAIL. toString starts from the base map and adds the
 * email keys.
 */
package com.caltevan.akario.model.contentdata;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailContentData extends ContentData {

    private String url;
    private String sender;
    /**
     * Null until parsed or set. A to or cc key that is present but fails to parse leaves an empty
     * or partly filled list instead.
     */
    private Collection<String> to;
    private Collection<String> cc;
    private boolean attachments;

    /**
     * The base constructor has already run the override below, and these fields have no
     * initializers, so the parsed values survive construction.
     */
    public EmailContentData(JSONObject jsonObject) {
        super(jsonObject);
        setContentType(ContentType.TYPE_EMAIL);
    }

    /**
     * Unlike the base toString, no mentions array is written. The message goes out twice, under
     * message from the base map and under content, so parseJsonData can read it back through
     * either key.
     */
    @Override
    public String toString() {
        final String CONTENT = "content";
        final String URL = "url";
        final String SENDER = "sender";
        final String ATTACHMENTS = "attachments";
        final String TO = "to";
        final String CC = "cc";

        JSONObject jsonObject = new JSONObject(getContentDataMap());
        if (StringUtil.notNull(message)) {
            try {
                jsonObject.put(CONTENT, message);
            } catch (JSONException c) {
                XMPPServiceController.printStackTrace(c);
            }
        }
        if (StringUtil.notNull(url)) {
            try {
                jsonObject.put(URL, url);
            } catch (JSONException u) {
                XMPPServiceController.printStackTrace(u);
            }
        }
        if (StringUtil.notNull(sender)) {
            try {
                jsonObject.put(SENDER, sender);
            } catch (JSONException s) {
                XMPPServiceController.printStackTrace(s);
            }
        }

        try {
            // Written on every call, and false when never set or parsed.
            jsonObject.put(ATTACHMENTS, attachments);
        } catch (JSONException a) {
            XMPPServiceController.printStackTrace(a);
        }

        // Recipient lists are written only when non-empty, so an empty list and null both leave
        // the key out.
        if (to != null && to.size() > 0) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (String t : to) {
                    jsonArray.put(t);
                }
                jsonObject.put(TO, jsonArray);
            } catch (JSONException t) {
                XMPPServiceController.printStackTrace(t);
            }
        }

        if (cc != null && cc.size() > 0) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (String t : cc) {
                    jsonArray.put(t);
                }
                jsonObject.put(CC, jsonArray);
            } catch (JSONException c) {
                XMPPServiceController.printStackTrace(c);
            }
        }

        return !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject);
    }

    @Override
    protected void parseJsonData(JSONObject jsonObject) {
        super.parseJsonData(jsonObject);
        if (jsonObject == null) {
            return;
        }

        // Read after the base parse, so a content value replaces one taken from message: message
        // "a" with content "b" leaves "b".
        final String CONTENT = "content";
        if (jsonObject.has(CONTENT)) {
            try {
                message = jsonObject.getString(CONTENT);
            } catch (JSONException ex) {
                XMPPServiceController.printStackTrace(ex);
            }
        }

        final String ATTACHMENTS = "attachments";
        if (jsonObject.has(ATTACHMENTS)) {
            try {
                // A getBoolean failure keeps the earlier flag and only logs.
                attachments = jsonObject.getBoolean(ATTACHMENTS);
            } catch (JSONException ex) {
                XMPPServiceController.printStackTrace(ex);
            }
        }

        final String URL = "url";
        if (jsonObject.has(URL)) {
            try {
                url = jsonObject.getString(URL);
            } catch (JSONException ex) {
                XMPPServiceController.printStackTrace(ex);
            }
        }

        final String SENDER = "sender";
        if (jsonObject.has(SENDER)) {
            try {
                sender = jsonObject.getString(SENDER);
            } catch (JSONException ex) {
                XMPPServiceController.printStackTrace(ex);
            }
        }

        final String TO = "to";
        if (jsonObject.has(TO)) {
            try {
                // The list is created before the array is fetched, so a to value that is not an
                // array still replaces any earlier list with an empty one.
                to = new ArrayList<>();
                JSONArray toArray = jsonObject.getJSONArray(TO);
                for (int i = 0; i < toArray.length(); i++) {
                    String t = toArray.getString(i);
                    to.add(t);
                }
            } catch (JSONException ex) {
                XMPPServiceController.printStackTrace(ex);
            }
        }

        final String CC = "cc";
        if (jsonObject.has(CC)) {
            try {
                cc = new ArrayList<>();
                JSONArray ccArray = jsonObject.getJSONArray(CC);
                for (int i = 0; i < ccArray.length(); i++) {
                    String t = ccArray.getString(i);
                    cc.add(t);
                }
            } catch (JSONException ex) {
                XMPPServiceController.printStackTrace(ex);
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public Collection<String> getTo() {
        return to;
    }

    public void setTo(Collection<String> to) {
        this.to = to;
    }

    public Collection<String> getCc() {
        return cc;
    }

    public void setCc(Collection<String> cc) {
        this.cc = cc;
    }

    public boolean isAttachments() {
        return attachments;
    }

    public void setAttachments(boolean attachments) {
        this.attachments = attachments;
    }

    private static final long serialVersionUID = -5433246646526403116L;
}
