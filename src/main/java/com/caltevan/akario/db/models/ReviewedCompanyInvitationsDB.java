package com.caltevan.akario.db.models;

import android.content.Context;

/**
 * Companies whose invitation the user has already answered, by company id: their invitation push
 * is not shown again. Rows belong to the current user.
 */
public class ReviewedCompanyInvitationsDB extends UserItemsDB {

    public ReviewedCompanyInvitationsDB(Context context) {
        super(context, "reviewed_company_invitations");
    }

    public boolean exist(int id) {
        return existItem(id);
    }

    // Marks the company's invitation as answered
    public boolean insertId(int id) {
        return insertItem(id);
    }

    public boolean deleteId(int id) {
        return deleteItem(id);
    }
}
