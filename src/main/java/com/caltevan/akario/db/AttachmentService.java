/*
 * Stores and reloads attachment items in the attachments_data table, tagging each row with the
 * current user's bare JID and a numeric fId so that reads only see that user's rows for one fId.
 * On save, an item's ContentData is serialised to JSON with Gson and stored with its runtime class
 * name and content type; on load, those two columns pick the class Gson deserialises into. Every
 * database access is wrapped in a TableOperator and run through AttachmentDB's writeOperator or
 * readOperator while holding a lock on that AttachmentDB object. The public methods are thin
 * wrappers around the private insert and query helpers.
 */
package com.caltevan.akario.db;

import android.content.ContentValues;
import android.content.Context;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.db.models.AttachmentDB;
import com.caltevan.akario.model.AttachmentItem;
import com.caltevan.akario.model.contentdata.ApprovalContentData;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.FileContentData;
import com.caltevan.akario.model.contentdata.LocationContentData;
import com.caltevan.akario.model.contentdata.TaskContentData;
import com.caltevan.common.CurrentSession;
import com.caltevan.utils.StringUtil;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AttachmentService {

    /**
     * Obtained from AttachmentDB.getInstance in the constructor; it runs the TableOperators and is
     * also the lock that every insert and query helper synchronises on.
     */
    private AttachmentDB mAttachmentDB;

    /** SQL statements */
    static final String getSavedAttachmentItemModelsQuery="SELECT * "+
            "FROM attachments_data " +
            "WHERE localuser_jid = ? "+
            " AND fId = ?";
    static final String getSavedAttachmentItemModelsByAttachmentIdQuery="SELECT * "+
            "FROM attachments_data " +
            "WHERE localuser_jid = ? "+
            " AND itemId = ?";
    /**
     * Selects only itemId, so getSavedAttachmentIds reads the id from column 0.
     */
    static final String getSavedAttachmentItemIdsQuery="SELECT itemId "+
            "FROM attachments_data " +
            "WHERE localuser_jid = ? "+
            " AND fId = ?";

    /** CONTENT VALUES */
    private static final ContentValues contentValues = new ContentValues();

    /**
     * Returns false only for a null collection and true otherwise, including for an empty one,
     * without checking the result of each insert. Each item is inserted separately, taking the
     * lock and running its own write operation.
     */
    public boolean saveAttachmentsItemToDB(Collection<AttachmentItem> attchments, Integer fId){
        boolean isSuccess;
        if (attchments == null){
            isSuccess=false;
        } else{
            for (AttachmentItem attachmentItem: attchments){
                saveAttachmentItemToDB(attachmentItem,fId);
            }
            isSuccess=true;
        }
        return isSuccess;
    }

    /**
     * Map keys are ignored; only the values are saved, under the item ids they report themselves.
     */
    public boolean saveAttachmentsItemToDB(Map<String, AttachmentItem> attchments, Integer fId){
        boolean isSuccess;
        if (attchments == null){
            isSuccess=false;
        } else{
            Collection<AttachmentItem> attchmentsCollection = attchments.values();
            saveAttachmentsItemToDB(attchmentsCollection,fId);
            isSuccess=true;

        }
        return isSuccess;
    }

    /**
     * The returned map is keyed by each row's itemId and is empty, not null, when nothing is
     * stored for the current user and fId.
     */
    public Map<String, AttachmentItem> loadItemsFromDB(Integer fId) {
        XMPPServiceController.showLog("LOADING ATTACHMENTS MODELS FROM DB");
        Map<String, AttachmentItem> savedFeeds = getSavedItemModels(fId);
        return savedFeeds;
    }

    public boolean saveAttachmentItemToDB(AttachmentItem item, Integer fId){
        return insertItemModel(item, fId);
    }

    public Collection<String> getAttachmentIds(Integer fId){
        return getSavedAttachmentIds(fId);
    }

    /**
     * Returns null when no row has this itemId for the current user.
     */
    public AttachmentItem getItemByAttachmentId(String attachmentId){
        AttachmentItem items = getSavedItemByAttachmentId(attachmentId);
        return items;
    }

    public AttachmentService(Context context){
        mAttachmentDB = AttachmentDB.getInstance(context);
    }

    /**
     * Holding the AttachmentDB lock keeps concurrent inserts from interleaving their use of the
     * shared static ContentValues in saveAttachmentItemModel. The boolean result comes from
     * writeOperator, not from saveAttachmentItemModel.
     */
    private boolean insertItemModel(final AttachmentItem item, final Integer fId) {
        synchronized (mAttachmentDB){
            TableOperator insertOperator = new TableOperator() {

                @Override
                public void doWork(SQLiteDatabase db) {
                    saveAttachmentItemModel(db, item, fId);
                }
            };

            XMPPServiceController.showLog("Insert Attachment Model");
            return mAttachmentDB.writeOperator(insertOperator);
        }

    }

    /**
     * A null item returns false without touching the database; otherwise true is returned once
     * insertWithOnConflict has been called.
     */
    protected boolean saveAttachmentItemModel(SQLiteDatabase db, AttachmentItem item, Integer fId){

        boolean flag=false;

        if (item == null){
            return flag;
        }

        String LocalJID = CurrentSession.getCurrentUser().getBareJIDString();
        // contentValues is one static instance shared by every AttachmentService, so it is cleared
        // first to stop columns of the previous row leaking into this one.
        contentValues.clear();
        contentValues.put("localuser_jid", LocalJID);
        contentValues.put("itemId", item.getId());
        contentValues.put("fId", StringUtil.convertIntToString(fId));

        //serialize content model to string
        String contentModelString = "";
        String contentTypeName=null;
        ContentData cd = item.getContentData();
        if (cd != null){
            // The JSON is produced from the runtime subclass and its class name is stored. A
            // TaskContentData, for example, is written with all of its own fields and can be
            // rebuilt as the same class.
            Gson gson = new Gson();
            Class cls = cd.getClass();
            Object obj = cls.cast(cd);
            contentModelString = NBSGsonInstrumentation.toJson(gson, obj);
            ContentData.ContentType contentType = cd.getContentType();
            if (contentType != null){
                contentTypeName = contentType.toString();
            }
            // When the item has no ContentData, content_class_name is left out, content_value is
            // an empty string and content_type is null. Such a row loads back as an item with null
            // content, because the reader needs a class name.
            contentValues.put("content_class_name", cls.getName());
        }

        contentValues.put("content_value", contentModelString);
        contentValues.put("content_type", contentTypeName);

        // If the row clashes with a uniqueness constraint on the table, the existing row is
        // replaced rather than the insert failing, so saving the same item again overwrites it.
        db.insertWithOnConflict("attachments_data", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        flag = true;
        return flag;
    }

    private Map<String, AttachmentItem> getSavedItemModels(final Integer fId) {
        synchronized (mAttachmentDB){
            // Filled inside doWork and returned after readOperator finishes; the map is local to
            // this call.
            final Map<String, AttachmentItem> itemsMap = new HashMap<>();
            TableOperator readOperator = new TableOperator() {

                @Override
                public void doWork(SQLiteDatabase db) {
                    String LocalJID = CurrentSession.getCurrentUser().getBareJIDString();
                    Cursor c = db.rawQuery(getSavedAttachmentItemModelsQuery, new String[]{LocalJID, StringUtil.convertIntToString(fId)});
                    // Each row is read inside its own try block. A row whose class cannot be
                    // loaded or whose JSON does not parse is logged and skipped, and the other
                    // rows still load.
                    if (c.moveToFirst()) {
                        do {
                            try {

                                String contentTypeString;
                                String contentAsString;
                                String itemKey;
                                String contentClassName;
                                Type contentType = null;
                                ContentData contentModel = null;

                                contentAsString = c.getString(c.getColumnIndex("content_value"));
                                contentClassName = c.getString(c.getColumnIndex("content_class_name"));
                                itemKey = c.getString(c.getColumnIndex("itemId"));
                                // content_type decides the Gson target for four kinds: approval,
                                // task, file and location. For example, a row whose content_type
                                // equals TYPE_TASK's string deserialises as TaskContentData even
                                // if content_class_name names another class, though that class
                                // name must still load.
                                contentTypeString = c.getString(c.getColumnIndex("content_type"));

                                //get type
                                if (ContentData.ContentType.TYPE_APPROVAL.toString().equals(contentTypeString)){
                                    contentType = ApprovalContentData.class;
                                } else if (ContentData.ContentType.TYPE_TASK.toString().equals(contentTypeString)){
                                    contentType = TaskContentData.class;
                                } else if (ContentData.ContentType.TYPE_FILE.toString().equals(contentTypeString)){
                                    contentType = FileContentData.class;
                                } else if (ContentData.ContentType.TYPE_LOCATION.toString().equals(contentTypeString)){
                                    contentType = LocationContentData.class;
                                }

                                //deserialize string to content data;
                                Gson gson = new Gson();
                                // The Gson target comes from content_type; a null or unrecognised
                                // type falls back to the class loaded here. Class.forName throws
                                // ClassNotFoundException for an unknown name, and that row is then skipped.
                                if (contentAsString != null && StringUtil.notNull(contentClassName)){
                                    Class cls = Class.forName(contentClassName);
                                    if (cls != null){
                                        if (contentType == null)
                                            contentType = cls;
                                        // If Gson cannot parse the JSON into the chosen type it
                                        // throws, and the surrounding catch skips the row.
                                        contentModel = (ContentData) NBSGsonInstrumentation.fromJson(gson, contentAsString, contentType);
                                    }
                                }

                                AttachmentItem aItem = new AttachmentItem(itemKey,contentModel,null);

                                // Rows sharing an itemId overwrite each other, so the last one
                                // returned by the cursor wins.
                                itemsMap.put(itemKey, aItem);

                            } catch (Exception e) {
                                XMPPServiceController.printStackTrace(e);
                            }
                        } while (c.moveToNext());

                    }
                    // The cursor is closed after the loop whether or not any rows matched.
                    c.close();
                }
            };

            mAttachmentDB.readOperator(readOperator);

            return itemsMap;
        }
    }

    /**
     * Every matching row is collected and deserialised as in getSavedItemModels, but only the
     * first in cursor order is returned; no matching row gives null.
     */
    private AttachmentItem getSavedItemByAttachmentId(final String attachmentId) {
        synchronized (mAttachmentDB){
            final Collection<AttachmentItem> attachments = new ArrayList<AttachmentItem>();
            TableOperator readOperator = new TableOperator() {

                @Override
                public void doWork(SQLiteDatabase db) {
                    String LocalJID = CurrentSession.getCurrentUser().getBareJIDString();
                    Cursor c = db.rawQuery(getSavedAttachmentItemModelsByAttachmentIdQuery, new String[]{LocalJID, attachmentId});
                    if (c.moveToFirst()) {
                        do {
                            try {

                                String contentTypeString;
                                String contentAsString;
                                String itemKey;
                                String contentClassName;
                                Type contentType = null;
                                ContentData contentModel = null;

                                contentAsString = c.getString(c.getColumnIndex("content_value"));
                                contentClassName = c.getString(c.getColumnIndex("content_class_name"));
                                itemKey = c.getString(c.getColumnIndex("itemId"));
                                contentTypeString = c.getString(c.getColumnIndex("content_type"));

                                //get type
                                if (ContentData.ContentType.TYPE_APPROVAL.toString().equals(contentTypeString)){
                                    contentType = ApprovalContentData.class;
                                } else if (ContentData.ContentType.TYPE_TASK.toString().equals(contentTypeString)){
                                    contentType = TaskContentData.class;
                                } else if (ContentData.ContentType.TYPE_FILE.toString().equals(contentTypeString)){
                                    contentType = FileContentData.class;
                                } else if (ContentData.ContentType.TYPE_LOCATION.toString().equals(contentTypeString)){
                                    contentType = LocationContentData.class;
                                }

                                //deserialize string to content data;
                                Gson gson = new Gson();
                                // A null content_value or a missing class name leaves the item's
                                // content null, while the item itself is still returned.
                                if (contentAsString != null && StringUtil.notNull(contentClassName)){
                                    Class cls = Class.forName(contentClassName);
                                    if (cls != null){
                                        if (contentType == null)
                                            contentType = cls;
                                        contentModel = (ContentData) NBSGsonInstrumentation.fromJson(gson, contentAsString, contentType);
                                    }
                                }

                                AttachmentItem aItem = new AttachmentItem(itemKey,contentModel,null);

                                attachments.add(aItem);

                            } catch (Exception e) {
                                XMPPServiceController.printStackTrace(e);
                            }
                        } while (c.moveToNext());

                    }
                    c.close();
                }
            };

            mAttachmentDB.readOperator(readOperator);
            AttachmentItem item = null;
            if (attachments != null && attachments.size()>0){
                // Only the first element is returned; any further rows that matched are discarded.
                item =  attachments.iterator().next();
            }
            return item;
        }
    }

    /**
     * Returns the itemId of every row for the current user and fId in cursor order, duplicates
     * included, and an empty list when none match.
     */
    private Collection<String> getSavedAttachmentIds(final Integer fId) {
        synchronized (mAttachmentDB){
            final Collection<String> attachmentIds = new ArrayList<String>();
            TableOperator readOperator = new TableOperator() {

                @Override
                public void doWork(SQLiteDatabase db) {
                    String LocalJID = CurrentSession.getCurrentUser().getBareJIDString();
                    Cursor c = db.rawQuery(getSavedAttachmentItemIdsQuery, new String[]{LocalJID, StringUtil.convertIntToString(fId)});
                    if (c.moveToFirst()) {
                        do {
                            try {


                                String attachmentId = c.getString(0);

                                attachmentIds.add(attachmentId);

                            } catch (Exception e) {
                                XMPPServiceController.printStackTrace(e);
                            }
                        } while (c.moveToNext());

                    }
                    c.close();
                }
            };

            mAttachmentDB.readOperator(readOperator);

            return attachmentIds;
        }
    }
}
