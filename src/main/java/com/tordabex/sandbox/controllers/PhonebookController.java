/*
 * Collects phone numbers and email addresses from the contacts provider into PhoneBookModel
 * entries, filling one shared list from the phone table and then from the email table.
 */
package com.tordabex.sandbox.controllers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.caltevan.models.PhoneBookModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's contacts.
 */
public class PhonebookController {

    /**
     * One entry per phone number and one per email address of the device's contacts; empty
     * without the READ_CONTACTS permission.
     */
    public static List<PhoneBookModel> getPhoneContacts(Context context) {
        List<PhoneBookModel> contacts = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            // Phones are read first, so all number entries come before email entries.
            read(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, true, contacts);
            read(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Email.ADDRESS, false, contacts);
        }
        return contacts;
    }

    private static void read(Context context, Uri uri, String column, boolean isPhone, List<PhoneBookModel> contacts) {
        // Only the one column is fetched, with no filter or sort, so entries keep the provider's
        // order and repeats stay in.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        // The resolver may return null, and then this table adds nothing.
        if (cursor == null) {
            return;
        }
        try {
            int index = cursor.getColumnIndex(column);
            while (cursor.moveToNext()) {
                String value = cursor.getString(index);
                // Blank rows are skipped. A number like "+1 (555) 123-4567" is stored as
                // "+15551234567", and an email is only trimmed.
                if (!TextUtils.isEmpty(value)) {
                    // numbers are sent without spaces, dashes and brackets
                    contacts.add(isPhone ? new PhoneBookModel(value.replaceAll("[\\s()-]", ""), null)
                            : new PhoneBookModel(null, value.trim()));
                }
            }
        } finally {
            // The finally block releases the cursor even if reading a row throws.
            cursor.close();
        }
    }
}
