/*
 * Holds the shared-content payload of a chat message (title, message text, preview, id, a service
 * type and a list of mention ranges) and converts it to and from JSON. Input arrives either as raw
 * text or as a JSON object, and the constructors feed JSON through parseJsonData, which subclasses
 * override to read extra keys after calling this version. Output is built from getContentDataMap,
 * which subclasses reuse for their own toString, while this class's toString also adds the
 * mentions array. Subclasses set their contentType only after the super constructor has parsed, so
 * the default TYPE_MESSAGE stays only on direct instances.
 */
package com.caltevan.akario.model.contentdata;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.model.PointModel;
import com.caltevan.utils.MD5Util;
import com.caltevan.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentData implements Serializable {

    protected  static final String ID = "id";
    private String id;
    protected  static final String TITLE = "title";
    protected  static final String MESSAGE = "message";
    protected  static final String MENTIONS = "mentions";
    protected static final String PREVIEW = "preview";
    public static final String SERVICE = "service";
    /**
     * Service names written under the service key; toString returns the wire text, so TYPE_EMAIL
     * gives "EmailShare".
     */
    public static enum ContentType{

        TYPE_FILE ("FileShare"),
        TYPE_MESSAGE ("MessageShare"),
        TYPE_TASK ("TaskShare"),
        TYPE_APPROVAL ("ApprovalShare"),
        TYPE_LOCATION("LocationShare"),
        TYPE_CONTACT ("ContactShare"),
        TYPE_GROUP ("GroupShare"),
        TYPE_GROUPCHAT ("GroupChatShare"),
        TYPE_COMPANY ("CompanyShare"),
        TYPE_PUSH_TO_TALK ("PushToTalk"),
        TYPE_GROUPCHAT_EVENT("GroupChatEvent"),
        TYPE_EMAIL ("EmailShare"),
        TYPE_VOIP ("Voip");

        private final String text;

        private ContentType(final String text) {
            this.text = text;
        }

        /* (non-Javadoc)
         * @see java.lang.Enum#toString()
         */
        @Override
        public String toString() {
            return text;
        }

        /**
         * Overload taking a String, so a call with a String argument compares the wire text
         * case-sensitively instead of using Enum identity; "FileShare" matches TYPE_FILE but
         * "fileshare" does not.
         */
        public boolean equals(String _name) {
            return text == null ? false : text.equals(_name);
        }
    }   /* =================== ContentType =================== */

    protected String title;
    protected String message;
    private ContentType contentType = ContentType.TYPE_MESSAGE;
    private String preview;
    /**
     * Recomputed only by setPreview, so assigning preview directly leaves it as it was.
     */
    private String previewMD5 = null;
    /**
     * Parsing appends here; the initializer runs before the constructor body calls parseJsonData,
     * so the list exists by then.
     */
    private Collection<PointModel> pointModels = new ArrayList<>();

    private static final long serialVersionUID = 1876847731603536116L;

    public ContentData(String messageOrJsonString) {
        //property of contentdata can be different, because content data can be as message or as json string, that have object's properties for json object
        try {
            // Text that does not parse as a JSON object, and a null argument, drops to the catch
            // and is kept verbatim as the message, so "hi there" becomes the message with no title
            // or id.
            JSONObject jsonObject = new JSONObject(messageOrJsonString);
            parseJsonData(jsonObject);
        } catch (NullPointerException | JSONException e) {
            message = messageOrJsonString;
        }
    }

    /**
     * Each key is read in its own try, so a bad value skips only that key, and missing keys leave
     * fields untouched. Because this runs inside the constructor, subclass fields assigned in
     * overrides keep their values only while those fields have no initializers.
     */
    protected void parseJsonData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            if (jsonObject.has(ID)) {
                id = jsonObject.getString(ID);
            }
        } catch (JSONException ex) {
            //does not have ID or it's incorrect
        }
        try {
            if (jsonObject.has(MESSAGE)) {
                message = jsonObject.getString(MESSAGE);
            }
        } catch (JSONException ex) {
        }
        try {
            if (jsonObject.has(TITLE)) {
                title = jsonObject.getString(TITLE);
            }
        } catch (JSONException ex) {
        }
        try {
            if (jsonObject.has(PREVIEW)) {
                // Goes through setPreview so previewMD5 is recomputed for the new text.
                setPreview(jsonObject.getString(PREVIEW));
            }
        } catch (JSONException ex) {
        }
        try {
            if (jsonObject.has(MENTIONS)) {
                // The mentions value is fetched as a string and parsed again as a JSON array. Each
                // entry needs jid, start and len and is stored as the range start to start plus
                // len: start 3 and len 5 give 3 to 8. A failing entry stops the loop, but entries
                // added before it stay.
                JSONArray mentionsArray = NBSJSONArrayInstrumentation.init(jsonObject.getString(MENTIONS));
                for (int i = 0; i < mentionsArray.length(); i++) {
                    JSONObject mentionObject = mentionsArray.getJSONObject(i);
                    String mentionJIDString = mentionObject.getString("jid");
                    int startIndex = mentionObject.getInt("start");
                    int lenght = mentionObject.getInt("len");
                    PointModel pointModel = new PointModel(mentionJIDString, startIndex, startIndex + lenght);
                    pointModels.add(pointModel);
                }
            }
        } catch (JSONException ex) {
            XMPPServiceController.printStackTrace(ex);
        }
    }
     /* =================== Constructor =================== */

    public ContentData(String title, String message, String preview) {
        this.title = title;
        this.message = message;
        this.preview = preview;
    }

    //with JSONObject parsing
    public ContentData(JSONObject jsonObject) {
        parseJsonData(jsonObject);
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        previewMD5 = MD5Util.mmd5(preview);
        this.preview = preview;
    }

    public String getPreviewMD5() {
        return previewMD5;
    }

    /**
     * Puts service from the content type's wire text, and message, title and preview only where
     * StringUtil.notNull accepts them. Id and mentions never go in, so getContentJsonObject
     * carries no mentions while toString adds them.
     */
    protected Map<String, Object> getContentDataMap() {
        Map<String, Object> contentDataMap = new HashMap<>();
        if (contentType != null) {
            contentDataMap.put(SERVICE, contentType.toString());
        }
        if (StringUtil.notNull(message)) {
            contentDataMap.put(MESSAGE, message);
        }
        if (StringUtil.notNull(title)) {
            contentDataMap.put(TITLE, title);
        }
        if (StringUtil.notNull(preview)) {
            contentDataMap.put(PREVIEW, preview);
        }

        return contentDataMap;
    }

    public JSONObject getContentJsonObject() {
        JSONObject jsonObject = new JSONObject(getContentDataMap());
        return jsonObject;
    }

    /**
     * Copies the given elements into this object's own list, replacing earlier ones. Null just
     * empties it, and later changes to the passed collection do not reach this object.
     */
    public void setPointModels(Collection<PointModel> pointModels) {
        if (this.pointModels == null) {
            this.pointModels = new ArrayList<>();
        }
        this.pointModels.clear();

        if (pointModels != null) {
            this.pointModels.addAll(pointModels);
        }
    }

    public Collection<PointModel> getPointModels() {
        return this.pointModels;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject(getContentDataMap());
        if (pointModels != null && pointModels.size() > 0) {
            JSONArray mentionsJSONArray = new JSONArray();
            for (PointModel pointModel : pointModels) {
                JSONObject mentionObject = new JSONObject();
                try {
                    mentionObject.put("jid", pointModel.getBareJIDString());
                } catch (JSONException ex) {
                    XMPPServiceController.printStackTrace(ex);
                }
                try {
                    mentionObject.put("start", pointModel.getStartIndex());
                } catch (JSONException ex) {
                    XMPPServiceController.printStackTrace(ex);
                }
                try {
                    mentionObject.put("len", pointModel.getLenghth());
                } catch (JSONException ex) {
                    XMPPServiceController.printStackTrace(ex);
                }

                mentionsJSONArray.put(mentionObject);
            }

            try {
                jsonObject.put(MENTIONS, mentionsJSONArray);
            } catch (JSONException ex) {
                XMPPServiceController.printStackTrace(ex);
            }
            return !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject);
        }
        return !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject);
    }

    /**
     * Case-insensitive substring search over title and message using English lowercase rules, so
     * "HEL" matches the title "Hello world". A query that StringUtil.isNull treats as empty
     * matches every item; with a real query, an item lacking both title and message never matches.
     */
    public boolean match(String _x) {
        if (!StringUtil.isNull(_x)) {
            String x = _x.toLowerCase(Locale.ENGLISH);
            if (StringUtil.notNull(this.title)) {
                String t = this.title.toLowerCase(Locale.ENGLISH);
                if (t.contains(x)) return true;
            }
            if (StringUtil.notNull(this.message)) {
                String m = this.message.toLowerCase(Locale.ENGLISH);
                if (m.contains(x)) return true;
            }
            return false;
        } else return true;
    }

    public String getId() {
        return this.id;
    }

    /**
     * The id is stored as text, so both setId overloads write the same field and this converts it
     * back through StringUtil.
     */
    public Integer getIdInt() {
        return StringUtil.convertStringToInt(this.id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setId(Integer id) {
        this.id = StringUtil.convertIntToString(id);
    }
}   /* =================== END OF ContentData =================== */
