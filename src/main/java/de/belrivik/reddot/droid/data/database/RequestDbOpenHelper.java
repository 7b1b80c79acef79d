/*
 * Stores one integer last-refresh timestamp per request URL in a SQLite table with id, url and
 * lastrefresh columns. updateUrl calls exists and then updates or inserts, getTimestamp reads the
 * value back, and clear and count work on the whole table. Each method gets its database handle
 * from this helper.
 */
package de.belrivik.reddot.droid.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RequestDbOpenHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "requests.db";
	private static final String TABLE_REQUEST = "requests";

	// Table column names
	private static final String KEY_ID = "id";
	private static final String KEY_URL = "url";
	private static final String KEY_LASTREFRESH = "lastrefresh";

	public RequestDbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_REQUEST_TABLE = "CREATE TABLE " +
				TABLE_REQUEST + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_URL + " TEXT,"
				+ KEY_LASTREFRESH + " INTEGER" + ")";

		db.execSQL(CREATE_REQUEST_TABLE);
	}

	/**
	 * Any version change throws away every stored timestamp, because the table is dropped and
	 * rebuilt empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop old table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_REQUEST);

		// Create new table
		onCreate(db);
	}

	/**
	 * Returns 0 for a URL with no row, so a stored 0 looks the same as a missing entry. Example:
	 * after updateUrl("a", 200) it returns 200 for "a" and 0 for "b".
	 */
	public int getTimestamp(String url) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_REQUEST, new String[]{KEY_URL, KEY_LASTREFRESH}, KEY_URL + "=?",
				new String[]{url}, null, null, null, null);
		int value = 0;

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Index 1 is lastrefresh, because the projection lists url first.
				value = cursor.getInt(1);
			}
			cursor.close();
		}

		return value;
	}

	public void updateUrl(String url, int timestamp) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_URL, url);
		values.put(KEY_LASTREFRESH, timestamp);

		// The url column has no unique constraint, so this check is what keeps one row per URL: a
		// second call for "a" updates the row instead of adding another.
		if (exists(url)) {
			// updating row
			db.update(TABLE_REQUEST, values, KEY_URL + " = ?",
					new String[]{url});
		} else {
			// Inserting Row
			db.insert(TABLE_REQUEST, null, values);
		}

		db.close();
	}

	public void clear() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A where clause of "1" matches every row.
		db.delete(TABLE_REQUEST, "1", null);
		db.close();
	}

	public boolean exists(String url) {
		String countQuery = "SELECT * FROM " + TABLE_REQUEST + " WHERE " + KEY_URL + "=?";
		SQLiteDatabase db = this.getReadableDatabase();
		// String.valueOf turns a null url into the text "null", and that text is what gets
		// matched.
		Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(url)});

		int count = cursor.getCount();
		cursor.close();

		return count > 0;
	}

	public int count() {
		String countQuery = "SELECT * FROM " + TABLE_REQUEST;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);

		int count = cursor.getCount();
		cursor.close();
		db.close();

		return count;
	}
}
