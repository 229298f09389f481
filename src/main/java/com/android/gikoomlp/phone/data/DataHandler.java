/*
 * Static helpers that run insert, update, delete and query on the SQLiteDatabase from
 * CacheDBManager's singleton, looked up again on each call. The write methods pass through
 * SQLite's own results: insert gives the new row id or -1, and update and delete give the number
 * of affected rows. select and isValueExits differ in who owns the cursor: select hands an open
 * cursor to the caller, which must close it, while isValueExits closes its own.
 */
package com.android.gikoomlp.phone.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.gikoomlp.cache.CacheDBManager;

/**
 * 对应用数据库（离线下载 download_table 等）的简单增删改查，数据库由 CacheDBManager 创建。
 */
public class DataHandler {

	private static SQLiteDatabase db(Context context) {
		return CacheDBManager.getInstance(context).getDatabase();
	}

	public static long insert(Context context, String table, ContentValues values) {
		return db(context).insert(table, null, values);
	}

	public static int update(Context context, String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return db(context).update(table, values, whereClause, whereArgs);
	}

	public static int delete(Context context, String table, String whereClause, String[] whereArgs) {
		return db(context).delete(table, whereClause, whereArgs);
	}

	public static int deleteAll(Context context, String table) {
		// A null where clause deletes every row and returns the number removed.
		return db(context).delete(table, null, null);
	}

	/**
	 * Returns null when no row matches; otherwise the cursor already stands on the first row.
	 */
	public static Cursor select(Context context, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		Cursor cursor = db(context).query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		// An empty result closes the cursor here, so callers only ever get, and close, cursors
		// that are not null.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		return cursor;
	}

	/** Whether any row of the table meets the given where clause. */
	public static boolean isValueExits(Context context, String where, String table) {
		// The table must have an id column, and the limit of "1" stops the query at the first
		// match.
		Cursor cursor = db(context).query(table, new String[] { "id" }, where, null, null, null, null, "1");
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}
}
