// Stand-in for SQLCipher for Android: a platform SQLite cursor seen as SQLCipher's Cursor.
package net.sqlcipher.database;

import net.sqlcipher.Cursor;

class PlatformCursor extends android.database.CursorWrapper implements Cursor {
    PlatformCursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
