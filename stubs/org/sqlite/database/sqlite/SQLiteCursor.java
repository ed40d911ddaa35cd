/*
 * Stand-in for SQLite's own Android bindings (org.sqlite.database.sqlite): the cursor that
 * SQLiteDatabase.rawQuery returns, reading the rows of android.database.sqlite underneath.
 */
package org.sqlite.database.sqlite;

import android.database.Cursor;
import android.database.CursorWrapper;

public class SQLiteCursor extends CursorWrapper {

	SQLiteCursor(Cursor cursor) {
		super(cursor);
	}
}
