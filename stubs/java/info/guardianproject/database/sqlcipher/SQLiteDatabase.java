/*
 * Stand-in for SQLCipher 1.x's info.guardianproject.database.sqlcipher.SQLiteDatabase: this
 * project's own small replacement, with only the members
 * es.raldetec.amplus.sqliteprovider.SQLiteConnector uses, handing on to Android's
 * android.database.sqlite.SQLiteDatabase.
 *
 * IT CANNOT ENCRYPT: the password is ignored and the database file is plain, unencrypted SQLite.
 * A file written by the real SQLCipher cannot be opened with it.
 */
package info.guardianproject.database.sqlcipher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;

public class SQLiteDatabase {

	private final android.database.sqlite.SQLiteDatabase mDb;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * SQLCipher loads its native libraries here; Android's SQLite needs none.
	 */
	public static void loadLibs(Context context) {
	}

	/**
	 * Opens the file, creating it when missing. The password is ignored: nothing is encrypted.
	 */
	public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
		// Takes Android's CursorFactory, where SQLCipher's method takes its own CursorFactory
		// type.
		return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
	}

	public boolean isOpen() {
		return mDb.isOpen();
	}

	public void close() {
		mDb.close();
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return mDb.rawQuery(sql, selectionArgs);
	}

	public void execSQL(String sql) {
		mDb.execSQL(sql);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mDb.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mDb.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return mDb.delete(table, whereClause, whereArgs);
	}
}
