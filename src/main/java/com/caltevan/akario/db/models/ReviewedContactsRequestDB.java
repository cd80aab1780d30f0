package com.caltevan.akario.db.models;

import android.content.Context;

/**
 * Members whose contact request the user has already reviewed, by user id: they no longer count
 * as new requests. Rows belong to the current user.
 */
public class ReviewedContactsRequestDB extends UserItemsDB {

    public ReviewedContactsRequestDB(Context context) {
        super(context, "reviewed_contacts_request");
    }

    public boolean exist(int id) {
        return existItem(id);
    }

    // Marks the member's request as reviewed
    public boolean insertInvitation(int id) {
        return insertItem(id);
    }

    public boolean deleteInvitation(int id) {
        return deleteItem(id);
    }
}
