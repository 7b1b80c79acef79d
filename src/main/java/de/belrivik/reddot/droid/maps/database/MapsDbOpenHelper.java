/*
 * Stores map markers in a local SQLite table so they can be bulk-loaded, looked up by id and
 * counted. Each row holds an id, latitude, longitude and the group and icon written as strings.
 * Reads turn those strings back into values through MarkerGroup.getById and MarkerIcon.getById, so
 * the round trip relies on getById accepting what toString produced. The read methods take columns
 * by position 0 to 4, which matches the column order declared in onCreate. Most write methods
 * close the connection when they finish.
 */
package de.belrivik.reddot.droid.maps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import de.belrivik.reddot.droid.data.vo.map.MarkerItemVO;
import de.belrivik.reddot.droid.data.vo.map.MarkersVO;
import de.belrivik.reddot.droid.maps.MarkerGroup;
import de.belrivik.reddot.droid.maps.MarkerIcon;

public class MapsDbOpenHelper extends SQLiteOpenHelper{

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "maps.db";

    // Markers table name
    private static final String TABLE_MARKER = "marker";

    // Markers Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    private static final String KEY_GROUP = "markerGroup";
    private static final String KEY_ICON = "markerIcon";

    public MapsDbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the cursor indices 0 to 4 that the readers below use, so
        // inserting a column in the middle would shift them. Because id is INTEGER PRIMARY KEY,
        // ids are unique.
        String CREATE_MARKER_TABLE = "CREATE TABLE " + TABLE_MARKER + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_LAT + " REAL,"
                + KEY_LNG + " REAL,"
                + KEY_GROUP + " TEXT,"
                + KEY_ICON + " TEXT" + ")";
        db.execSQL(CREATE_MARKER_TABLE);
    }

    /**
     * Ignores oldVersion and newVersion, so any version change leaves an empty marker table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
// Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MARKER);

// Create tables again
        onCreate(db);
    }

    /**
     * Inserts one row under the caller's id. SQLiteDatabase.insert reports an error such as an
     * already used id by returning -1 instead of throwing, and that result is dropped, so the
     * existing row stays unchanged.
     */
    public void addMarker(MarkerItemVO marker) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, marker.id);
        values.put(KEY_LAT, marker.lat);
        values.put(KEY_LNG, marker.lng);
        // The group and icon must be non-null because toString is called on them.
        values.put(KEY_GROUP, marker.group.toString());
        values.put(KEY_ICON, marker.icon.toString());

// Inserting Row
        db.insert(TABLE_MARKER, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Inserts a whole page inside one transaction, so all its rows are committed together instead
     * of one commit per insert.
     */
    public void addMarkers(MarkersVO markers){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.beginTransaction();
            // A row whose insert fails, for example because of a repeated id, returns -1 and is
            // skipped without ending the loop.
            for(MarkerItemVO marker : markers.items){
                ContentValues values = new ContentValues();
                values.put(KEY_ID, marker.id);
                values.put(KEY_LAT, marker.lat);
                values.put(KEY_LNG, marker.lng);
                values.put(KEY_GROUP, marker.group.toString());
                values.put(KEY_ICON, marker.icon.toString());

// Inserting Row
                db.insert(TABLE_MARKER, null, values);
            }
            // Only reached when the loop finishes. If an SQLException escapes, endTransaction
            // below rolls back every row of this page.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally
        {
            db.endTransaction();
        }
        db.close(); // Closing database connection
    }

    // Getting All Markers
    public SparseArray<MarkerItemVO> getAllMarkers() {
        // Keyed by marker id, and ids are unique in the table, so no entry overwrites another.
        SparseArray<MarkerItemVO> markerList = new SparseArray<MarkerItemVO>();
// Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_MARKER;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

// looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // If the table is empty, moveToFirst returns false, the loop is skipped and an empty
            // SparseArray is returned.
            do {
                MarkerItemVO marker = new MarkerItemVO();
                // These positions follow the onCreate column order because the query selects *.
                marker.id = cursor.getInt(0);
                marker.lat = cursor.getDouble(1);
                marker.lng = cursor.getDouble(2);
                marker.group = MarkerGroup.getById(cursor.getString(3));
                marker.icon = MarkerIcon.getById(cursor.getString(4));

// Adding marker to list
                markerList.put(marker.id, marker);
            } while (cursor.moveToNext());
        }
        cursor.close();

// return marker list
        return markerList;
    }


    // Getting Markers by ids
    public SparseArray<MarkerItemVO> getMarkers(Integer[] ids) {
        SparseArray<MarkerItemVO> markerList = new SparseArray<MarkerItemVO>();
// Select Query
        StringBuilder joiner = new StringBuilder();
        // Builds a comma list, for example "3,7,12" from ids {3, 7, 12}. The values are Integers,
        // so only numbers go into the SQL text.
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                joiner.append(",");
            }
            joiner.append(ids[i]);
        }
        // For ids {3, 7} this gives "... WHERE id in (3,7)". An id with no stored row simply has
        // no entry in the result.
        String selectQuery = "SELECT  * FROM " + TABLE_MARKER + " WHERE "+KEY_ID+" in ("+joiner.toString()+")";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

// looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                MarkerItemVO marker = new MarkerItemVO();
                marker.id = cursor.getInt(0);
                marker.lat = cursor.getDouble(1);
                marker.lng = cursor.getDouble(2);
                marker.group = MarkerGroup.getById(cursor.getString(3));
                marker.icon = MarkerIcon.getById(cursor.getString(4));
// Adding marker to list
                markerList.put(marker.id, marker);
            } while (cursor.moveToNext());
        }
        cursor.close();

// return marker list
        return markerList;
    }

    // Getting single marker
    public MarkerItemVO getMarker(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Binds the id as a selection argument and names the columns explicitly, so indices 0 to 4
        // follow this array.
        Cursor cursor = db.query(TABLE_MARKER, new String[]{KEY_ID,
                        KEY_LAT, KEY_LNG, KEY_GROUP, KEY_ICON }, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        MarkerItemVO marker = null;
        if (cursor != null) {
            cursor.moveToFirst();
            // For a missing id the cursor is empty, so marker stays null and the caller gets null.
            if(cursor.getCount()>0){
                marker = new MarkerItemVO();
                marker.id = cursor.getInt(0);
                marker.lat = cursor.getDouble(1);
                marker.lng = cursor.getDouble(2);
                marker.group = MarkerGroup.getById(cursor.getString(3));
                marker.icon = MarkerIcon.getById(cursor.getString(4));
            }
            cursor.close();
        }
        return marker;
    }

    // Updating single marker
    public int updateMarker(MarkerItemVO markerItemVO) {
        // Updates by id without writing the id column. Returns the number of changed rows, which
        // is 0 when no row has that id.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_LAT, markerItemVO.lat);
        values.put(KEY_LNG, markerItemVO.lng);
        values.put(KEY_GROUP, markerItemVO.group.toString());
        values.put(KEY_ICON, markerItemVO.icon.toString());

// updating row
        return db.update(TABLE_MARKER, values, KEY_ID + " = ?",
                new String[] { String.valueOf(markerItemVO.id) });
    }

    // Deleting single marker
    public void deleteMarker(MarkerItemVO markerItemVO) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by id only; the other fields of the given marker are not used.
        db.delete(TABLE_MARKER, KEY_ID + " = ?",
                new String[] { String.valueOf(markerItemVO.id) });
        db.close();
    }

    public void clearMarker(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Passing "1" as the where clause matches every row, so the table is emptied but its
        // schema stays.
        db.delete(TABLE_MARKER, "1", null);
        db.close();
    }

    // Getting marker Count
    public int getMarkerCount() {
        // Counts by running a full SELECT and taking the cursor's row count.
        String countQuery = "SELECT * FROM " + TABLE_MARKER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

// return count
        return count;
    }

}
