/*
 * Callback holding one unit of work run against an open database.
 */
package com.caltevan.akario.db;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class TableOperator {
    public abstract void doWork(SQLiteDatabase db);
}
