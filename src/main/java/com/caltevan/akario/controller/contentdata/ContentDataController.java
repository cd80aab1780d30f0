/*
 * Turns message payload strings and JSON objects into ContentData objects, picking a subclass from
 * the JSON's "service" field, and answers small questions about payloads, such as whether the
 * current user is a task's assignee. createContentData(String, ...) parses the text and hands the
 * JSON to createContentData(JSONObject, String). That method asks getContentType(JSONObject) for
 * the type and builds the matching subclass; any failure on that path falls back to a plain-text
 * ContentData. checkIsJsonString tries a JSON array parse and then an object parse, and
 * createMessageContentData uses it to choose which ContentData constructor receives the raw text.
 * All methods are static and keep no state.
 */
package com.caltevan.akario.controller.contentdata;

import com.caltevan.akario.model.PointModel;
import com.caltevan.akario.model.contentdata.ApprovalContentData;
import com.caltevan.akario.model.contentdata.CompanyContentData;
import com.caltevan.akario.model.contentdata.ContactContentData;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.ContentData.ContentType;
import com.caltevan.akario.model.contentdata.EmailContentData;
import com.caltevan.akario.model.contentdata.FileContentData;
import com.caltevan.akario.model.contentdata.GroupChatContentData;
import com.caltevan.akario.model.contentdata.GroupChatEventData;
import com.caltevan.akario.model.contentdata.GroupContentData;
import com.caltevan.akario.model.contentdata.LocationContentData;
import com.caltevan.akario.model.contentdata.PushToTalkContentData;
import com.caltevan.akario.model.contentdata.TaskContentData;
import com.caltevan.akario.model.contentdata.VoipContentData;
import com.caltevan.common.CurrentSessionController;
import com.caltevan.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

import tigase.jaxmpp.core.client.BareJID;

public class ContentDataController {

    /**
     * Only a TaskContentData can yield true, by passing its assignee JID to
     * CurrentSessionController.isMe; null or any other subclass gives false.
     */
    public static boolean isAssignee(ContentData cd){
        boolean isResult = false;
        if (cd != null){
            if (cd instanceof TaskContentData){
                TaskContentData tcd = (TaskContentData) cd;
                BareJID asignee = tcd.getAssigneeBareJID();
                isResult = CurrentSessionController.isMe(asignee);
            }
        }
        return isResult;
    }

    /**
     * Point models are attached only on the fallback path; when the text parses and a subclass is
     * built, pointModels is not used. Because Exception is caught, an exception thrown by a
     * subclass constructor also ends in the fallback. For example, msg "hello" fails the parse and
     * becomes new ContentData("hello").
     */
    public static ContentData createContentData(String msg, Collection<PointModel> pointModels, String messageType) {
        ContentData contentData;
        try {
            JSONObject contentJson = NBSJSONObjectInstrumentation.init(msg);
            contentData = createContentData(contentJson,messageType);
        } catch (Exception e) {
            contentData = new ContentData(msg);
            if (pointModels != null && pointModels.size()>0){
                contentData.setPointModels(pointModels);
            }
        }
        return contentData;
    }


    /**
     * Text that parses as a JSON array or object goes in as the middle argument of the
     * three-argument constructor, and anything else goes to the one-argument constructor. Point
     * models are attached only when the collection is non-empty.
     */
    public static ContentData createMessageContentData(String msg, Collection<PointModel> pointModels){
        ContentData cd;
        boolean isContentDataJSON = checkIsJsonString(msg);
        if (isContentDataJSON){
            cd = new ContentData(null,msg,null);
        }else{
            cd = new ContentData(msg);
        }
        if (pointModels != null && pointModels.size()>0){
            cd.setPointModels(pointModels);
        }
        return cd;
    }



    /**
     * Array is tried before object, so "[1,2]" returns true on the first check and "{}" on the
     * second; only a JSONException counts as a failed parse.
     */
    public static boolean checkIsJsonString(String msg){
        boolean isJsonObject = checkStringIsJsonArr(msg);
        if (!isJsonObject){
            isJsonObject = checkStringIsJsonObject(msg);
        }
        return isJsonObject;
    }


    private static boolean checkStringIsJsonObject(String msg){
        boolean isJsonObject = false;
        try {
            NBSJSONObjectInstrumentation.init(msg);
            isJsonObject = true;
        } catch (JSONException e) {
            //NOT OBJECT
        }
        return isJsonObject;
    }

    private static boolean checkStringIsJsonArr(String msg){
        boolean isJsonObject = false;
        try {
            NBSJSONArrayInstrumentation.init(msg);
            isJsonObject = true;
        } catch (JSONException e) {
            //NOT ARRAY
        }

        return isJsonObject;
    }

    public static ContentData createContentData(JSONObject contentJson, String messageType) {

        // A null type, from a missing "service" key or an unrecognised value, matches none of the
        // branches and reaches the final fallback.
        ContentType contentType = getContentType(contentJson);

        // The chain is checked in order and the first match wins. A group chat event becomes
        // GroupChatEventData only when messageType is "event" or "guestchat". With messageType
        // "chat", for example, that JSON falls past every remaining check and ends as a
        // ContentData built from the JSON's text, the same as an unknown service.
        return ContentType.TYPE_FILE.equals(contentType) ? new FileContentData(contentJson)
                : ContentType.TYPE_TASK.equals(contentType) ? new TaskContentData(contentJson)
                : ContentType.TYPE_APPROVAL.equals(contentType) ? new ApprovalContentData(contentJson)
                : ContentType.TYPE_LOCATION.equals(contentType) ? new LocationContentData(contentJson)
                : ContentType.TYPE_CONTACT.equals(contentType) ? new ContactContentData(contentJson)
                : ContentType.TYPE_GROUP.equals(contentType) ? new GroupContentData(contentJson)
                : ContentType.TYPE_GROUPCHAT.equals(contentType) ? new GroupChatContentData(contentJson)
                : ContentType.TYPE_COMPANY.equals(contentType) ? new CompanyContentData(contentJson)
                : ContentType.TYPE_PUSH_TO_TALK.equals(contentType) ? new PushToTalkContentData(contentJson)
                : ("event".equals(messageType) || "guestchat".equals(messageType)) && ContentType.TYPE_GROUPCHAT_EVENT.equals(contentType) ? new GroupChatEventData(contentJson)
                : ContentType.TYPE_EMAIL.equals(contentType) ? new EmailContentData(contentJson)
                : ContentType.TYPE_MESSAGE.equals(contentType) ? new ContentData(contentJson)
                : ContentType.TYPE_VOIP.equals(contentType) ? new VoipContentData(contentJson)
                : new ContentData(null, contentJson instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(contentJson) : contentJson.toString(), null);
    }

    /**
     * Empty input and text that is not a JSON object both give TYPE_MESSAGE, while a valid object
     * is resolved by the JSONObject overload and can give null. For example, "hello" yields
     * TYPE_MESSAGE, but "{}" yields null because it has no "service" key.
     */
    public static ContentType getContentType(String contentTypeString) {
        ContentType contentType;
        if (StringUtil.isNull(contentTypeString)) {
            contentType = ContentType.TYPE_MESSAGE;
        } else {
            JSONObject contentJson;
            try {
                contentJson = NBSJSONObjectInstrumentation.init(contentTypeString);
            } catch (JSONException e1) {
                contentType = ContentType.TYPE_MESSAGE;
                return contentType;
            }
            contentType = getContentType(contentJson);
        }
        return contentType;
    }

    /**
     * Returns null for a null object, a missing "service" key, an empty service value, or a value
     * that matches none of the constants, so callers must handle null. Each constant is compared
     * against the service string in turn and the first match is kept.
     */
    public static ContentType getContentType(JSONObject contentJson) {
        ContentType contentType = null;
        if (contentJson != null) {
            String service;
            try {
                service = contentJson.getString("service");
            } catch (JSONException e) {
                return contentType;
            }
            if (!StringUtil.isNull(service)) {
                if (ContentType.TYPE_FILE.equals(service)) {
                    contentType = ContentType.TYPE_FILE;
                } else if (ContentType.TYPE_MESSAGE.equals(service)) {
                    contentType = ContentType.TYPE_MESSAGE;
                } else if (ContentType.TYPE_TASK.equals(service)) {
                    contentType = ContentType.TYPE_TASK;
                } else if (ContentType.TYPE_APPROVAL.equals(service)) {
                    contentType = ContentType.TYPE_APPROVAL;
                } else if (ContentType.TYPE_LOCATION.equals(service)) {
                    contentType = ContentType.TYPE_LOCATION;
                } else if (ContentType.TYPE_CONTACT.equals(service)) {
                    contentType = ContentType.TYPE_CONTACT;
                } else if (ContentType.TYPE_GROUP.equals(service)) {
                    contentType = ContentType.TYPE_GROUP;
                } else if (ContentType.TYPE_COMPANY.equals(service)) {
                    contentType = ContentType.TYPE_COMPANY;
                } else if (ContentType.TYPE_GROUPCHAT.equals(service)) {
                    contentType = ContentType.TYPE_GROUPCHAT;
                } else if (ContentType.TYPE_PUSH_TO_TALK.equals(service)) {
                    contentType = ContentType.TYPE_PUSH_TO_TALK;
                } else if (ContentType.TYPE_GROUPCHAT_EVENT.equals(service)) {
                    contentType = ContentType.TYPE_GROUPCHAT_EVENT;
                } else if (ContentType.TYPE_EMAIL.equals(service)) {
                    contentType = ContentType.TYPE_EMAIL;
                } else if (ContentType.TYPE_VOIP.equals(service)) {
                    contentType = ContentType.TYPE_VOIP;
                } else if (ContentType.TYPE_MESSAGE.equals(service)) {
                    contentType = ContentType.TYPE_MESSAGE;
                }
            }
        }
        return contentType;
    }
}
