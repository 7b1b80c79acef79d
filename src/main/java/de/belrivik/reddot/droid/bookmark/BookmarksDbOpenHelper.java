/*
 * Stores bookmarks in one SQLite table and converts rows to and from BookmarkItemVO. A bookmark is
 * matched by its id together with its link type string, both for lookups and deletes; inserts do
 * not check for an existing row, so the same pair can be stored more than once. Writing methods
 * open the database, act and close it again, while getAllBookmarks and getCount close only their
 * cursor. onCreate builds the current schema and onUpgrade adds columns step by step to reach it.
 */
package de.belrivik.reddot.droid.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.belrivik.reddot.droid.data.vo.bookmark.BookmarkItemVO;
import de.belrivik.reddot.droid.data.vo.bookmark.BookmarksVO;
import de.belrivik.reddot.droid.link.LinkType;

import java.util.ArrayList;

public class BookmarksDbOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade on existing databases, so each new version needs a step there
     * that brings the table to what onCreate builds.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String DATABASE_NAME = "bookmark.db";

    private static final String TABLE_BOOKMARK = "bookmark";

    /**
     * Auto-increment row key, separate from the bookmark's own id, which is not unique on its own.
     */
    private static final String KEY_DB_ID = "db_id";
    private static final String KEY_ID = "id";
    private static final String KEY_IMAGEID = "imageid";
    private static final String KEY_LINKTYPE = "linktype";
    private static final String KEY_LABEL = "label";
    private static final String KEY_SUBLABEL = "sublabel";
    private static final String KEY_INTERN_DRAWABLE = "intern_drawable";

    public BookmarksDbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order fixes the positions getAllBookmarks reads: 0 is db_id, 1 id, 2 imageid, 3
        // linktype, 4 label, 5 sublabel, 6 intern_drawable.
        String CREATE_BOOKMARK_TABLE = "CREATE TABLE " + TABLE_BOOKMARK + "("
                + KEY_DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_ID + " INTEGER,"
                + KEY_IMAGEID + " INTEGER,"
                + KEY_LINKTYPE + " VARCHAR(255),"
                + KEY_LABEL + " VARCHAR(255), "
                + KEY_SUBLABEL + " VARCHAR(255), "
                + KEY_INTERN_DRAWABLE + " BOOLEAN DEFAULT 0"
                + ")";
        db.execSQL(CREATE_BOOKMARK_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies each version step after oldVersion up to newVersion in order; from 2 to 4 it
        // runs case 3 then case 4, adding sublabel then intern_drawable, both appended after the
        // existing columns so positions match onCreate.
        for(int i = oldVersion + 1; i <= newVersion;++i) {
            switch (i) {
                case 3:
                    db.execSQL("ALTER TABLE " + TABLE_BOOKMARK + ' ' + "ADD COLUMN" + ' ' + KEY_SUBLABEL + ' ' + "VARCHAR(255)");
                    break;
                case 4:
                    // Existing rows get 0 here and are read back as false.
                    db.execSQL("ALTER TABLE " + TABLE_BOOKMARK + ' ' + "ADD COLUMN" + ' ' + KEY_INTERN_DRAWABLE + ' ' + "BOOLEAN DEFAULT 0");
                    break;
                default:
                    break;
            }
        }
    }

    public void addBookmark(BookmarkItemVO bookmarkItemVO) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, bookmarkItemVO.id);
        values.put(KEY_IMAGEID, bookmarkItemVO.imageId);
        // linkType must not be null; its string form is what lookups and deletes match, and
        // reading turns it back via LinkType.getById.
        values.put(KEY_LINKTYPE, bookmarkItemVO.linkType.toString());
        values.put(KEY_LABEL, bookmarkItemVO.label);
        values.put(KEY_SUBLABEL, bookmarkItemVO.sublabel);
        // The boolean is stored as 1 or 0 and read back as true for any non-zero value.
        values.put(KEY_INTERN_DRAWABLE, bookmarkItemVO.internDrawable);

        // insert returns the new row id or -1 on failure; the result is not used.
        db.insert(TABLE_BOOKMARK, null, values);
        db.close();
    }

    public BookmarksVO getAllBookmarks() {
        BookmarksVO bookmarksVO = new BookmarksVO();
        bookmarksVO.items = new ArrayList<>();
        // No ORDER BY, so rows come in the table's own order; an empty table gives an empty list,
        // never null.
        String selectQuery = "SELECT  * FROM " + TABLE_BOOKMARK;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                BookmarkItemVO bookmarkItemVO = new BookmarkItemVO();
                // Reads by position, skipping db_id at 0, which only holds while the column order
                // matches onCreate.
                bookmarkItemVO.id = cursor.getInt(1);
                bookmarkItemVO.imageId = cursor.getInt(2);
                bookmarkItemVO.linkType = LinkType.getById(cursor.getString(3));
                bookmarkItemVO.label = cursor.getString(4);
                bookmarkItemVO.sublabel = cursor.getString(5);
                bookmarkItemVO.internDrawable = cursor.getInt(6) != 0;

                bookmarksVO.items.add(bookmarkItemVO);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return bookmarksVO;
    }

    public BookmarkItemVO getBookmark(int id, LinkType linktype) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Only the six data columns are selected, so values below are read by column name rather
        // than position.
        Cursor cursor = db.query(TABLE_BOOKMARK, new String[]{
                        KEY_ID,
                        KEY_IMAGEID,
                        KEY_LINKTYPE,
                        KEY_LABEL,
                        KEY_SUBLABEL,
                        KEY_INTERN_DRAWABLE
                },
                KEY_ID + "=?"
                        + " and "
                        + KEY_LINKTYPE + "=?",
                new String[]{
                        String.valueOf(id),
                        linktype.toString()
                }, null, null, null, null);

        if (cursor == null) {
            return null;
        }
        // With several matching rows only the first is used; with none, the count check returns
        // null.
        cursor.moveToFirst();

        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }

        BookmarkItemVO bookmarkItemVO = new BookmarkItemVO();
        bookmarkItemVO.id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
        bookmarkItemVO.imageId = cursor.getInt(cursor.getColumnIndex(KEY_IMAGEID));
        bookmarkItemVO.linkType = LinkType.getById(cursor.getString(cursor
                .getColumnIndex(KEY_LINKTYPE)));
        bookmarkItemVO.label = cursor.getString(cursor
                .getColumnIndex(KEY_LABEL));
        bookmarkItemVO.sublabel = cursor.getString(cursor
                .getColumnIndex(KEY_SUBLABEL));
        bookmarkItemVO.internDrawable = cursor.getInt(cursor
                .getColumnIndex(KEY_INTERN_DRAWABLE)) != 0;
        cursor.close();

        return bookmarkItemVO;
    }

    /**
     * Removes every row with the same id and link type, so stored duplicates go together.
     */
    public void deleteBookmark(BookmarkItemVO bookmarkItemVO) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(
                TABLE_BOOKMARK,
                KEY_ID + "=?"
                        + " and "
                        + KEY_LINKTYPE + "=?", new String[]{
                        String.valueOf(bookmarkItemVO.id),
                        bookmarkItemVO.linkType.toString()
                });
        db.close();
    }

    public void clearBookmarks() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The where clause "1" is true for every row, so all bookmarks are removed while the table
        // remains.
        db.delete(TABLE_BOOKMARK, "1", null);
        db.close();
    }

    public int getCount() {
        // Counts by loading every row into a cursor and taking its size, duplicates included.
        String countQuery = "SELECT * FROM " + TABLE_BOOKMARK;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
