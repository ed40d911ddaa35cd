/*
 * Stand-in for SQLite's own Android bindings (org.sqlite.database.sqlite, loaded from libsqliteX),
 * which no registry here serves. It hands every call the app makes on to android.database.sqlite.
 */
package org.sqlite.database.sqlite;

import android.database.Cursor;

import java.io.File;

public class SQLiteDatabase {

	private final android.database.sqlite.SQLiteDatabase database;

	/**
	 * SQLite's own bindings run plain SQLite, whose lower() folds the ASCII letters only, and the
	 * app's search folds the Turkish letters itself after it. Android's build folds them the ICU
	 * way ('İ' becomes 'i' and a combining dot), so lower() is given back its plain SQLite meaning.
	 */
	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
		this.database = database;
		database.setCustomScalarFunction("lower", SQLiteDatabase::asciiLower);
	}

	private static String asciiLower(String text) {
		if (text == null)
			return null;
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
			if (chars[i] >= 'A' && chars[i] <= 'Z')
				chars[i] += 'a' - 'A';
		return new String(chars);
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
