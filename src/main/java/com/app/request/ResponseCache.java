/*
 * Caches response text in SQLite, keyed by an API path and a request string. saveResponse first
 * tries an update on that pair and inserts a new row only when no row matched. loadResponse
 * returns the stored text for the pair, or null. getInstance gives one shared helper per process.
 */
package com.app.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.d.d.LogUtils;

public class ResponseCache extends SQLiteOpenHelper {
	private static final String TAG = ResponseCache.class.getSimpleName();

	private static final String DB_NAME = "requestResponseCache.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_NAME = "RequestResponseCache";

	private static final String COLUMN_API_PATH = "api_path";
	private static final String COLUMN_REQUEST = "request";
	private static final String COLUMN_RESPONSE = "response";

	/**
	 * Guarded by the synchronized getInstance; the public constructor can still create separate
	 * helpers.
	 */
	private static ResponseCache instance = null;

	public ResponseCache(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static synchronized ResponseCache getInstance(Context context) {
		if (instance == null) {
			instance = new ResponseCache(context);
		}
		return instance;
	}

	/**
	 *
	 * @param apiPath
	 * @param request
	 * @param response
	 * @return Number of changed rows, 1: for success; 0: for failure
	 */
	public int saveResponse(String apiPath, String request, String response) {
		// All three columns are NOT NULL, so nulls are refused here and return 0.
		if (apiPath == null || request == null || response == null) {
			return 0;
		}

		int cnt = 0;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_RESPONSE, response);
		LogUtils.debug(TAG, "Cache response:" + apiPath);
		// The composite primary key means at most one row matches, so cnt is 0 or 1.
		cnt = db.update(TABLE_NAME, cv, COLUMN_API_PATH + "=? AND " + COLUMN_REQUEST + "=?",
				new String[] { apiPath, request });

		if (cnt == 0) {// no column found
			LogUtils.debug(TAG, "Cache new response:" + apiPath);
			// The same ContentValues, which already hold the response, gains the key columns for
			// the insert.
			cv.put(COLUMN_API_PATH, apiPath);
			cv.put(COLUMN_REQUEST, request);
			long rowId = db.insert(TABLE_NAME, null, cv);
			// insert returns -1 on failure, which is reported as 0 rows.
			if (rowId < 0) {
				cnt = 0;
			} else {
				cnt = 1;
			}
		}
		return cnt;
	}

	public String loadResponse(String apiPath, String request) {
		if (apiPath == null || request == null) {
			return null;
		}
		String json = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_NAME, new String[] { COLUMN_RESPONSE }, COLUMN_API_PATH + "=? AND "
					+ COLUMN_REQUEST + "=?", new String[] { apiPath, request }, null, null, null);
			// The primary key allows at most one matching row, so only the first is read.
			if (cursor.moveToNext()) {
				LogUtils.debug(TAG, "Read response:" + apiPath);
				json = cursor.getString(cursor.getColumnIndex(COLUMN_RESPONSE));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return json;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// The primary key on (api_path, request) keeps each pair unique, which the
		// update-then-insert in saveResponse relies on.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (").append(COLUMN_API_PATH)
				.append(" TEXT NOT NULL,").append(COLUMN_REQUEST).append(" TEXT NOT NULL,").append(COLUMN_RESPONSE)
				.append(" TEXT NOT NULL,").append("PRIMARY KEY (").append(COLUMN_API_PATH).append(", ")
				.append(COLUMN_REQUEST).append(")").append(");");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
