package com.caltevan.akario.db.controller;

import android.content.Context;

import com.caltevan.akario.db.AttachmentService;
import com.caltevan.akario.model.AttachmentItem;

import java.util.Collection;

/**
 * Static helpers over the AttachmentService from DBController. Without a context to get a service
 * from they do nothing and return null.
 */
public class AttachmentDBController {

    public static void saveAttachmentsItemToDB(Context context, Collection<AttachmentItem> attachmentItems,
                                               Integer fid) {
        AttachmentService attachmentService = DBController.getAttachmentServices(context);
        if (attachmentService == null) {
            return;
        }
        attachmentService.saveAttachmentsItemToDB(attachmentItems, fid);
    }

    // Ids of the attachments stored for a feed
    public static Collection<String> getAttachmentIdsByFid(Context context, Integer fid) {
        AttachmentService attachmentService = DBController.getAttachmentServices(context);
        return attachmentService == null ? null : attachmentService.getAttachmentIds(fid);
    }

    // The stored attachment with this id
    public static AttachmentItem getAttachmentById(Context context, String attachmentId) {
        AttachmentService attachmentService = DBController.getAttachmentServices(context);
        return attachmentService == null ? null : attachmentService.getItemByAttachmentId(attachmentId);
    }
}
