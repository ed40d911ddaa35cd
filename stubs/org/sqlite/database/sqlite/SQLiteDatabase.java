/*
 * Stand-in for SQLite's own Android bindings (org.sqlite.database.sqlite, loaded from libsqliteX),
 * which no registry here serves. It hands every call the app makes on to android.database.sqlite.
 */
package org.sqlite.database.sqlite;

import android.database.Cursor;

import java.io.File;

public class SQLiteDatabase {

	private final android.database.sqlite.SQLiteDatabase database;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
		this.database = database;
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
		return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return new SQLiteCursor(database.rawQuery(sql, selectionArgs));
	}

	public void execSQL(String sql, Object[] bindArgs) {
		database.execSQL(sql, bindArgs);
	}

	public boolean isOpen() {
		return database.isOpen();
	}

	public void close() {
		database.close();
	}
}
