/*
 * Stores user-made routes in one SQLite table and converts between its rows and RouteVO objects.
 * Each row keeps a label, a sublabel filled with the UTC time at insert, the route's marker ids
 * joined into one comma-separated string, and a color. Routes read back carry the negated row id,
 * so db_id 5 becomes route id -5, and deleteRoute negates it again to find the row.
 * convertArrayToString and convertStringToArray are the pair that write and read the marker
 * column.
 */
package de.belrivik.reddot.droid.routes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.belrivik.reddot.droid.data.vo.map.RouteVO;
import de.belrivik.reddot.droid.util.Helper;

import java.util.ArrayList;

/**
 * Creates a local SQLite Database for Custom Routes
 * The Database holds the label of the created route, the sublabel which is the creation date of the route, the markers of the route and the color.
 */
public class CustomRoutesDbOpenHelper extends SQLiteOpenHelper
{
	/**
	 * Raising this makes the framework call onUpgrade on existing databases; the step from 3 to 4
	 * there adds the color column.
	 */
	private static final int    DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "customRoutes.db";
	private static final String TABLE_CUSTOMROUTES = "customRoutes";
	private static final String KEY_DB_ID = "db_id";
	private static final String KEY_LABEL = "label";
	private static final String KEY_SUBLABEL = "sublabel";
	private static final String KEY_MARKERS = "markers";
	private static final String KEY_COLOR = "color";

	public CustomRoutesDbOpenHelper(final Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db)
	{
		// Column order here is the order getAllRoutes and getRoute read by index: 0 db_id, 1
		// label, 2 sublabel, 3 markers, 4 color. The upgrade path appends color last as well, so
		// the indices hold for both.
		final String CREATE_CUSTOM_ROUTES_TABLE = "CREATE TABLE " + TABLE_CUSTOMROUTES + "(" + KEY_DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_LABEL + " VARCHAR(255)" + ", " + KEY_SUBLABEL + " VARCHAR(255)" + ", " + KEY_MARKERS + " VARCHAR(255)" + ", " + KEY_COLOR + " INTEGER" + ")";
		db.execSQL(CREATE_CUSTOM_ROUTES_TABLE);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
	{
		// Only an upgrade from exactly 3 to 4 alters the table; any other version pair leaves the
		// schema as it is.
		if(oldVersion == 3 && newVersion == 4) {
			final String alter = "ALTER TABLE " + TABLE_CUSTOMROUTES + " ADD COLUMN " + KEY_COLOR + " INTEGER";
			db.execSQL(alter);
		}
	}

	public void addCustomRoute(final RouteVO routeVO)
	{
		final SQLiteDatabase db = getWritableDatabase();
		final ContentValues values = new ContentValues();
		values.put(KEY_LABEL, routeVO.label);
		// The sublabel is not taken from routeVO; it is the insert time from Helper.getUTCTime.
		values.put(KEY_SUBLABEL, Helper.getUTCTime());
		// Markers {3, 17, 42} are stored as the text "3,17,42".
		values.put(KEY_MARKERS, convertArrayToString(routeVO.markers));
		values.put(KEY_COLOR, routeVO.color);
		db.insert(TABLE_CUSTOMROUTES, null, values);
		db.close();
	}

	public ArrayList<RouteVO> getAllRoutes()
	{
		final ArrayList<RouteVO> routes = new ArrayList<>();
		final String selectQuery = "SELECT  * FROM " + TABLE_CUSTOMROUTES;
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.rawQuery(selectQuery, null);
		if(cursor.moveToFirst()) {
			do {
				final RouteVO routeVO = new RouteVO();
				// Ids are negated on the way out, so db_id 5 becomes -5; deleteRoute multiplies by
				// -1 again to address the row.
				routeVO.id = (cursor.getInt(0)) * -1;
				routeVO.label = cursor.getString(1);
				routeVO.sublabel = cursor.getString(2);
				routeVO.markers = convertStringToArray(cursor.getString(3));
				routeVO.color = cursor.getInt(4);
				routes.add(routeVO);
			} while(cursor.moveToNext());
		}
		cursor.close();
		return routes;
	}

	public ArrayList<Integer> getAllMarkerIDs() {
		final ArrayList<Integer> markerIds = new ArrayList<>();
		// Flattens the markers of every route in row order; an id used by two routes appears
		// twice.
		final ArrayList<RouteVO> routes = getAllRoutes();
		for(RouteVO route : routes) {
			for(Integer markerId : route.markers) {
				markerIds.add(markerId);
			}
		}
		return markerIds;
	}

	/**
	 * The id is compared directly with db_id, so callers pass the positive row id, not the negated
	 * RouteVO.id. Returns null when no row matches.
	 */
	public RouteVO getRoute(final int id)
	{
		RouteVO routeVO;
		final SQLiteDatabase db = getReadableDatabase();
		final Cursor cursor = db.query(TABLE_CUSTOMROUTES, new String[] {
				KEY_DB_ID, KEY_LABEL, KEY_SUBLABEL, KEY_MARKERS, KEY_COLOR
		}, KEY_DB_ID + "=?", new String[] { String.valueOf(id) }, null, null, null, null);
		if(cursor == null) {
			routeVO = null;
		} else {
			cursor.moveToFirst();
			// A count of zero means no row has this id, so null is returned instead of reading an
			// empty cursor.
			if(cursor.getCount() <= 0) {
				routeVO = null;
			} else {
				routeVO = new RouteVO();
				routeVO.id = (cursor.getInt(0)) * -1;
				routeVO.label = cursor.getString(1);
				routeVO.sublabel = cursor.getString(2);
				routeVO.markers = convertStringToArray(cursor.getString(3));
				routeVO.color = cursor.getInt(4);
			}
			cursor.close();
		}
		return routeVO;

	}


	public void deleteRoute(final RouteVO routeVO)
	{
		final SQLiteDatabase db = getWritableDatabase();
		// Undoes the negation from getAllRoutes, e.g. route id -5 deletes the row with db_id 5.
		db.delete(TABLE_CUSTOMROUTES, KEY_DB_ID + " = ?", new String[] { String.valueOf(routeVO.id * -1) });
		db.close();
	}

	public void clearRoutes()
	{
		final SQLiteDatabase db = getWritableDatabase();
		// The where clause "1" is true for every row, so all routes are removed.
		db.delete(TABLE_CUSTOMROUTES, "1", null);
		db.close();
	}

	public int getCount()
	{
		final String countQuery = "SELECT * FROM " + TABLE_CUSTOMROUTES;
		final SQLiteDatabase db = getReadableDatabase();
		final Cursor cursor = db.rawQuery(countQuery, null);
		// The count comes from fetching every row and reading the cursor's size.
		final int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public static String convertArrayToString(final Integer[] array)
	{
		String joined = "";
		for(int i = 0; i < array.length; i++) {
			joined = joined + array[i];
			// Do not append comma at the end of last element
			if(i < array.length - 1) {
				joined = joined + ",";
			}
		}
		return joined;
	}

	/**
	 * Inverse of convertArrayToString: "3,17,42" becomes {3, 17, 42}, and "" an empty array. Each
	 * part must parse as an int, or Integer.parseInt throws NumberFormatException.
	 */
	public static Integer[] convertStringToArray(String joined)
	{
		// The empty string is handled apart because "".split(",") yields one empty part, which
		// parseInt would reject.
		String[] parts = joined.isEmpty() ? new String[0] : joined.split(",");
		Integer[] numbers = new Integer[parts.length];
		int i = 0;
		for(String number : parts) {
			numbers[i++] = Integer.parseInt(number);
		}
		return numbers;
	}

}
