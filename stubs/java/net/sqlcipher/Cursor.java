// Stand-in for SQLCipher for Android: its Cursor type, here a plain platform cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
