package com.caltevan.akario.db.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.caltevan.akario.db.TableOperator;

import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Base of the encrypted stores. Work is handed in as a TableOperator and runs on the open
 * database; anything it throws is logged under the model's log key and ends only that operation.
 * The database stays open between operations, so a read or write started from inside another
 * operation on the same thread joins it, and it is opened again after close().
 */
public abstract class DBModel extends SQLiteOpenHelper {

    private static final String TAG = "DBModel";
    private static final String KEY_PREFS = "akario.db";
    private static final String KEY_PASSPHRASE = "passphrase";

    private static String passphrase = null;

    private final Context context;

    public DBModel(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    protected abstract String getReadLogKey();

    protected abstract String getWriteLogKey();

    /**
     * Runs the work in a transaction: true when it completed, false (rolled back) when it threw.
     */
    public synchronized boolean writeOperator(TableOperator operator) {
        try {
            SQLiteDatabase db = getWritableDatabase(getPassphrase(context));
            db.beginTransaction();
            try {
                operator.doWork(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, getWriteLogKey() + " " + e, e);
            return false;
        }
    }

    public synchronized void readOperator(TableOperator operator) {
        try {
            operator.doWork(getReadableDatabase(getPassphrase(context)));
        } catch (Exception e) {
            Log.e(TAG, getReadLogKey() + " " + e, e);
        }
    }

    /**
     * One random key per installation, made on first use and kept in private preferences; all
     * stores share it.
     */
    private static synchronized String getPassphrase(Context context) {
        if (passphrase == null) {
            SQLiteDatabase.loadLibs(context);
            SharedPreferences preferences = context.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
            passphrase = preferences.getString(KEY_PASSPHRASE, null);
            if (passphrase == null) {
                passphrase = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_PASSPHRASE, passphrase).commit();
            }
        }
        return passphrase;
    }
}
