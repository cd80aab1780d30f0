/*
 * Caches phone codes in a local SQLite table, one row per id and language, behind the
 * PhoneCodeStorage contract. Callers insert a parsed list, then read it back sorted by name or
 * delete it, each time scoped to one language. The overloads without a language take the current
 * app language from LanguageController. Writes replace on conflict, so reloading the same list
 * overwrites rows instead of duplicating them, and a schema version change drops the table with
 * its data.
 */
package com.tordabex.sandbox.modules.selectors.phoneCode.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.tordabex.sandbox.models.PhoneCode;
import com.tordabex.sandbox.network.networkUtils.LanguageController;
import com.tordabex.sandbox.storage.SandboxDB;
import com.tordabex.sandbox.utils.CollectionUtils;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class PhoneCodeDB extends SandboxDB implements PhoneCodeStorage {
    private static String TAG = PhoneCodeDB.class.getSimpleName();

    public static final String DB_XIEHE = "Xiehe-Phone-Codes.db";
    public static final String DB_PHONE_CODES_TABLE = "xiehe_phone_codes";
    public static final String PROPERTY_ID = "id";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_CODE = "code";
    public static final String PROPERTY_LANGUAGE = "language";

    /**
     * Kept only to look up the default language.
     */
    private Context context;

    public PhoneCodeDB(Context context) {
        super(context, DB_XIEHE, null);

        this.context = context;
    }

    private String getDefaultLanguage() {
        return LanguageController.getStrLanguage(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE pair lets an id appear once per language, e.g. id 5 stored under two
        // languages gives two rows.
        String sqlPhoneCodes = "CREATE TABLE IF NOT EXISTS " + DB_PHONE_CODES_TABLE
                + " (" +
                PROPERTY_ID + " INTEGER, " +
                PROPERTY_NAME + " VARCHAR(64), " +
                PROPERTY_CODE + " VARCHAR(8), " +
                PROPERTY_LANGUAGE + " VARCHAR(8), " +
                "UNIQUE (" + PROPERTY_ID + ", " + PROPERTY_LANGUAGE + ")" +
                ")";

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqlPhoneCodes);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqlPhoneCodes);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every cached row in every language and rebuilds an empty table, so the data must
        // be fetched again.
        String sqlDropTable = "DROP TABLE IF EXISTS " + DB_PHONE_CODES_TABLE;
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqlDropTable);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqlDropTable);
        }

        onCreate(db);
    }

    /**
     * Counts rows in every language, not just the default; the long count is cast to int.
     */
    public int getCount() {
        SQLiteDatabase db = getReadableDatabase();

        long count = DatabaseUtils.queryNumEntries(db, DB_PHONE_CODES_TABLE);
        return (int) count;
    }

    @Override
    public boolean insertItemArray(List<PhoneCode> phoneCodes) {
        String language = getDefaultLanguage();
        return insertItemArray(phoneCodes, language);
    }

    @Override
    public boolean insertItemArray(List<PhoneCode> phoneCodes, String language) {
        boolean isSuccess;
        // A list that CollectionUtils.isEmpty accepts reports failure without touching the
        // database.
        if (CollectionUtils.isEmpty(phoneCodes))
            isSuccess = false;
        else {
            isSuccess = true;

            for (int i = 0; i < phoneCodes.size(); i++) {
                PhoneCode phoneCode = phoneCodes.get(i);
                // A failure does not stop the loop: given three items with a null second one, the
                // first and third are stored and false is returned.
                if (!insertItem(phoneCode, language))
                    isSuccess = false;
            }
        }

        return isSuccess;
    }

    @Override
    public boolean insertItem(PhoneCode phoneCode, String language) {
        // Null is the only case reported as false; the result of the insert itself is not checked.
        if (phoneCode == null)
            return false;

        SQLiteDatabase db = getWritableDatabase();

        // The language is stored with each row so that query and clear can filter on it.
        ContentValues values = new ContentValues();
        values.put(PROPERTY_ID, phoneCode.getId());
        values.put(PROPERTY_NAME, phoneCode.getName());
        values.put(PROPERTY_CODE, phoneCode.getCode());
        values.put(PROPERTY_LANGUAGE, language);

        // CONFLICT_REPLACE replaces an existing row with the same id and language instead of
        // failing.
        if (!(db instanceof SQLiteDatabase)) {
            db.insertWithOnConflict(DB_PHONE_CODES_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            NBSSQLiteInstrumentation.insertWithOnConflict(db, DB_PHONE_CODES_TABLE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }

        return true;
    }

    @Override
    public List<PhoneCode> queryItems() {
        String language = getDefaultLanguage();
        return queryItems(language);
    }

    @Override
    public List<PhoneCode> queryItems(String language) {
        // Returned empty when the query throws, so callers cannot tell a failure from an empty
        // cache.
        List<PhoneCode> phoneCodes = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor res;

        try {
            String tableName = DB_PHONE_CODES_TABLE;
            // Null columns selects all of them, so the getColumnIndex calls below find id, name
            // and code.
            String[] columns = null;
            String where = PROPERTY_LANGUAGE + "=?";
            String[] values = {language};
            String groupBy = null;
            String having = null;
            String orderBy = PROPERTY_NAME;

            if (!(db instanceof SQLiteDatabase)) {
                res = db.query(tableName, columns, where, values, groupBy, having, orderBy);
            } else {
                res = NBSSQLiteInstrumentation.query(db, tableName, columns, where, values, groupBy, having,
                        orderBy);
            }
        } catch (Exception e) {
            return phoneCodes;
        }

        // Walks from the first row until it passes the last; with no matching rows, isAfterLast is
        // already true and the loop is skipped.
        res.moveToFirst();

        while (!res.isAfterLast()) {
            int id = res.getInt(res.getColumnIndex(PROPERTY_ID));
            String name = res.getString(res.getColumnIndex(PROPERTY_NAME));
            String code = res.getString(res.getColumnIndex(PROPERTY_CODE));

            // The language is not read back, so the returned models hold only id, name and code.
            PhoneCode phoneCode = new PhoneCode();
            phoneCode.setId(id);
            phoneCode.setName(name);
            phoneCode.setCode(code);

            phoneCodes.add(phoneCode);

            res.moveToNext();
        }

        res.close();

        return phoneCodes;
    }

    @Override
    public int clear() {
        String language = getDefaultLanguage();
        return clear(language);
    }

    @Override
    public int clear(String language) {
        SQLiteDatabase db = getWritableDatabase();

        // Returns the number of deleted rows, or 0 if the delete throws.
        int count = 0;

        try {
            // Deletes only rows in the given language; other languages stay cached.
            String where = PROPERTY_LANGUAGE + "=?";
            String[] args = {language};
            count = !(db instanceof SQLiteDatabase) ? db.delete(DB_PHONE_CODES_TABLE, where, args)
                    : NBSSQLiteInstrumentation.delete(db, DB_PHONE_CODES_TABLE, where, args);
        } catch (Exception e) {
        }

        return count;
    }
}
