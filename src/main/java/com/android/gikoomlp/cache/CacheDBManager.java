/*
 * SQLite cache behind a process-wide singleton holding one lazily opened writable database. The
 * task and learning-record tables share syncList and queryList: each row holds one result's JSON,
 * keyed by account plus a second column and ordered by a pos counter. Detail and exam tables keep
 * one row per key by deleting and inserting inside one transaction. download_table is only created
 * here; getDatabase() hands the same connection to any other code that uses it.
 */
package com.android.gikoomlp.cache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.galnotec.cache.ExamCacheModel;
import com.android.gikoomlp.phone.entity.LearnRecordEntity;
import com.google.gson.Gson;

/**
 * 应用的 SQLite 缓存：
 * task_cache（任务列表，按账号和类型）、record_cache（学习档案，按账号和搜索词）、
 * detail_cache（课程章节）、exam_cache（离线保存的答卷）以及离线下载的 download_table。
 */
public class CacheDBManager {

	private static final String DB_NAME = "gikoo_cache.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_TASK = "task_cache";
	private static final String TABLE_RECORD = "record_cache";
	private static final String TABLE_DETAIL = "detail_cache";
	private static final String TABLE_EXAM = "exam_cache";
	public static final String TABLE_DOWNLOAD = "download_table";

	private static CacheDBManager instance;

	/**
	 * Built from the application context, so the singleton never holds on to the Activity that
	 * first asked for it.
	 */
	private final DBHelper helper;
	/**
	 * Opened on first use and reopened if it has been closed; each public method reaches it
	 * through getDatabase().
	 */
	private SQLiteDatabase db;
	private final Gson gson = new Gson();

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_TASK + " (account TEXT, type TEXT, task_id INTEGER, pos INTEGER, json TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_RECORD + " (account TEXT, search_key TEXT, task_id INTEGER, pos INTEGER, json TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_DETAIL + " (task_id TEXT, course_id TEXT, account TEXT, json TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_EXAM + " (result_id TEXT, exam_type TEXT, save_time INTEGER, content TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " (id INTEGER PRIMARY KEY AUTOINCREMENT, fvid TEXT, title TEXT,"
					+ " percent INTEGER DEFAULT 0, readcount INTEGER DEFAULT 0, filesize INTEGER DEFAULT 0, status TEXT,"
					+ " videoUrl TEXT, completeSize INTEGER DEFAULT 0, pic TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private CacheDBManager(Context context) {
		helper = new DBHelper(context.getApplicationContext());
	}

	public static synchronized CacheDBManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheDBManager(context);
		}
		return instance;
	}

	public synchronized void open() {
		if (db == null || !db.isOpen()) {
			// getWritableDatabase creates the tables through DBHelper.onCreate the first time the
			// file does not exist.
			db = helper.getWritableDatabase();
		}
	}

	/** The open database, shared with DataHandler for download_table. */
	public synchronized SQLiteDatabase getDatabase() {
		open();
		return db;
	}

	// ---------------------------------------------------------------- task list (T)

	/**
	 * Stores one page of the task list. A first page (no "previous") replaces what was cached for
	 * this account and type; later pages are appended, a task already cached keeps its place.
	 */
	public void syncT(JSONObject page, String account, String type) {
		syncList(TABLE_TASK, "type", page, account, type);
	}

	public List<LearnRecordEntity.Results> queryT(String account, String type, String offsetAndCount) {
		return queryList(TABLE_TASK, "type", account, type, offsetAndCount);
	}

	public void deleteT(String account, String type) {
		// Removes every cached page of one task list, so the next queryT for that account and type
		// returns an empty list.
		getDatabase().delete(TABLE_TASK, "account = ? AND type = ?", new String[] { nn(account), nn(type) });
	}

	/** Replaces the cached copy of one task (a single Results object) wherever it is listed. */
	public void singleSyncT(JSONObject task, String account) {
		// Update only: a task not yet cached for this account is not added. The row is matched by
		// optInt("id") as text, 0 when id is missing, and no type is in the filter, so every list
		// type holding the task gets the new JSON.
		if (task == null) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("json", task.toString());
		getDatabase().update(TABLE_TASK, cv, "account = ? AND task_id = ?",
				new String[] { nn(account), String.valueOf(task.optInt("id")) });
	}

	// ---------------------------------------------------------------- learning record (R)

	public void syncR(JSONObject page, String account, String searchKey) {
		syncList(TABLE_RECORD, "search_key", page, account, searchKey);
	}

	public List<LearnRecordEntity.Results> queryR(String account, String searchKey, String offsetAndCount) {
		return queryList(TABLE_RECORD, "search_key", account, searchKey, offsetAndCount);
	}

	// ---------------------------------------------------------------- course detail (D)

	public void syncD(String taskId, String courseId, String account, String json) {
		SQLiteDatabase d = getDatabase();
		String[] args = new String[] { nn(taskId), nn(courseId), nn(account) };
		// Delete and insert share one transaction, so a failure between them leaves the old row in
		// place instead of none.
		d.beginTransaction();
		try {
			d.delete(TABLE_DETAIL, "task_id = ? AND course_id = ? AND account = ?", args);
			ContentValues cv = new ContentValues();
			cv.put("task_id", args[0]);
			cv.put("course_id", args[1]);
			cv.put("account", args[2]);
			cv.put("json", json);
			d.insert(TABLE_DETAIL, null, cv);
			d.setTransactionSuccessful();
		} finally {
			d.endTransaction();
		}
	}

	public JSONObject queryD(String taskId, String courseId, String account) {
		Cursor c = getDatabase().query(TABLE_DETAIL, new String[] { "json" },
				"task_id = ? AND course_id = ? AND account = ?",
				new String[] { nn(taskId), nn(courseId), nn(account) }, null, null, null);
		try {
			if (c.moveToFirst()) {
				// Only the first matching row is read; null comes back when there is none or its
				// JSON cannot be parsed.
				return new JSONObject(c.getString(0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return null;
	}

	// ---------------------------------------------------------------- offline answers (E)

	/** Keeps one answer sheet for later; a sheet saved again replaces the older copy. */
	public void syncE(long saveTime, String resultId, String examType, String content) {
		SQLiteDatabase d = getDatabase();
		d.beginTransaction();
		try {
			// Deleting the same result_id and exam_type first keeps at most one saved sheet per
			// pair.
			d.delete(TABLE_EXAM, "result_id = ? AND exam_type = ?", new String[] { nn(resultId), nn(examType) });
			ContentValues cv = new ContentValues();
			cv.put("result_id", nn(resultId));
			cv.put("exam_type", nn(examType));
			cv.put("save_time", saveTime);
			cv.put("content", content);
			d.insert(TABLE_EXAM, null, cv);
			d.setTransactionSuccessful();
		} finally {
			d.endTransaction();
		}
	}

	public void deleteE(String resultId, String examType) {
		getDatabase().delete(TABLE_EXAM, "result_id = ? AND exam_type = ?", new String[] { nn(resultId), nn(examType) });
	}

	public List<ExamCacheModel> queryE() {
		List<ExamCacheModel> list = new ArrayList<ExamCacheModel>();
		Cursor c = getDatabase().query(TABLE_EXAM, new String[] { "save_time", "result_id", "exam_type", "content" },
				null, null, null, null, "save_time");
		try {
			while (c.moveToNext()) {
				list.add(new ExamCacheModel(c.getLong(0), c.getString(1), c.getString(2), c.getString(3)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---------------------------------------------------------------- clearing on logout

	/** Clears the cached course details. */
	public void clearD_table() {
		// Removes every account's rows, not just the current one.
		getDatabase().delete(TABLE_DETAIL, null, null);
	}

	/** Clears the other per-user list caches: tasks and learning records. */
	public void clearND_table() {
		SQLiteDatabase d = getDatabase();
		d.delete(TABLE_TASK, null, null);
		d.delete(TABLE_RECORD, null, null);
	}

	// ---------------------------------------------------------------- shared list logic

	private void syncList(String table, String keyColumn, JSONObject page, String account, String key) {
		if (page == null) {
			return;
		}
		JSONArray results = page.optJSONArray("results");
		// A missing "previous", an empty one or the text "null" (what optString returns for a JSON
		// null) all mark the first page.
		String previous = page.optString("previous", "");
		boolean firstPage = TextUtils.isEmpty(previous) || "null".equals(previous);
		String where = "account = ? AND " + keyColumn + " = ?";
		String[] whereArgs = new String[] { nn(account), nn(key) };

		SQLiteDatabase d = getDatabase();
		d.beginTransaction();
		try {
			if (firstPage) {
				// A first page rebuilds this account and key's list from scratch, so tasks that
				// have left the server list are dropped.
				d.delete(table, where, whereArgs);
			}
			int pos = 0;
			// New rows continue after the highest pos still stored; MAX over no rows is NULL, so a
			// fresh list starts at 0. Example: rows at pos 0 to 9 and a page of 10 where 2 tasks
			// are already cached gives 2 JSON updates in place and 8 inserts at pos 10 to 17.
			Cursor c = d.query(table, new String[] { "MAX(pos)" }, where, whereArgs, null, null, null);
			try {
				if (c.moveToFirst() && !c.isNull(0)) {
					pos = c.getInt(0) + 1;
				}
			} finally {
				c.close();
			}
			for (int i = 0; results != null && i < results.length(); i++) {
				JSONObject item = results.optJSONObject(i);
				if (item == null) {
					continue;
				}
				// Items without a numeric id all share task_id 0, and each one updates that row
				// instead of adding a new one.
				String taskId = String.valueOf(item.optInt("id"));
				ContentValues cv = new ContentValues();
				cv.put("json", item.toString());
				// Update first; only when no row for this task exists is a full row inserted with
				// the next pos.
				int updated = d.update(table, cv, where + " AND task_id = ?",
						new String[] { whereArgs[0], whereArgs[1], taskId });
				if (updated == 0) {
					cv.put("account", whereArgs[0]);
					cv.put(keyColumn, whereArgs[1]);
					cv.put("task_id", item.optInt("id"));
					cv.put("pos", pos++);
					d.insert(table, null, cv);
				}
			}
			d.setTransactionSuccessful();
		} finally {
			d.endTransaction();
		}
	}

	private List<LearnRecordEntity.Results> queryList(String table, String keyColumn, String account, String key,
			String offsetAndCount) {
		List<LearnRecordEntity.Results> list = new ArrayList<LearnRecordEntity.Results>();
		Cursor c = getDatabase().query(table, new String[] { "json" }, "account = ? AND " + keyColumn + " = ?",
				new String[] { nn(account), nn(key) }, null, null, "pos", limit(offsetAndCount));
		try {
			while (c.moveToNext()) {
				list.add(gson.fromJson(c.getString(0), LearnRecordEntity.Results.class));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** "offset,count" as given by the callers, rebuilt from parsed numbers. */
	private static String limit(String offsetAndCount) {
		if (offsetAndCount == null) {
			return null;
		}
		String[] parts = offsetAndCount.split(",");
		if (parts.length == 2) {
			return Integer.parseInt(parts[0].trim()) + "," + Integer.parseInt(parts[1].trim());
		}
		return String.valueOf(Integer.parseInt(parts[0].trim()));
	}

	/**
	 * A null account or key is stored and matched as the empty string, so selection arguments are
	 * never null.
	 */
	private static String nn(String s) {
		return s == null ? "" : s;
	}
}
