/*
 * Stores bookmarked video-status entries in one SQLite table and maps rows to and from
 * ModelVideoList objects. addFavouriteStatus writes one row per item with the favourite flag set.
 * getAllFavouriteStatus reads every row back into a list, checkFavourite tests whether an id is
 * bookmarked, and deleteFavouriteStatus removes rows by id. Each call opens the database through
 * SQLiteOpenHelper, which creates the table on first use and recreates it whenever
 * DATABASE_VERSION rises.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import model.ModelVideoList;

public class Database extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade drop and recreate the table on the next open, which
     * discards all stored bookmarks.
     */
    private static final int DATABASE_VERSION = 8;

    private static final String DATABASE_NAME = "PandeVideoStatus";

    private static final String TABLE_BOOKMARK = "bookmark";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_IMAGE_URL = "imgurl";
    private static final String KEY_VIDEO_URL = "videourl";
    private static final String KEY_TAG = "tag";
    private static final String KEY_DOWNLOAD = "downloads";
    private static final String KEY_VIEW = "view";
    private static final String KEY_SHARE = "share";
    private static final String KEY_STATUS = "status";
    private static final String KEY_DATE_TIME = "datetime";
    private static final String KEY_IS_FAVOURITE = "is_fav";

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Every column except id is TEXT, so counts such as downloads and views are stored as strings.
     * id is INTEGER PRIMARY KEY, so it is the row key and each id can hold only one row.
     */
    private static final String CREATE_TABLE_BOOKMARK = "CREATE TABLE " + TABLE_BOOKMARK + "("
            + KEY_ID + " INTEGER PRIMARY KEY," +
            KEY_NAME + " TEXT," +
            KEY_IMAGE_URL + " TEXT," +
            KEY_VIDEO_URL + " TEXT," +
            KEY_TAG + " TEXT," +
            KEY_DOWNLOAD + " TEXT," +
            KEY_VIEW + " TEXT," +
            KEY_SHARE + " TEXT," +
            KEY_STATUS + " TEXT," +
            KEY_DATE_TIME + " TEXT," +
            KEY_IS_FAVOURITE + " TEXT" + ")";

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_TABLE_BOOKMARK);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // No migration is done: any version change from an older schema loses every bookmark
        // before the table is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARK);

        onCreate(db);

    }

    public void addFavouriteStatus(ModelVideoList item) {

        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, item.getId());
        values.put(KEY_NAME, item.getName());
        values.put(KEY_IMAGE_URL, item.getImgurl());
        values.put(KEY_VIDEO_URL, item.getVideourl());
        values.put(KEY_TAG, item.getTag());
        values.put(KEY_DOWNLOAD, item.getDownloads());
        values.put(KEY_VIEW, item.getView());
        values.put(KEY_SHARE, item.getShare());
        values.put(KEY_STATUS, item.getStatus());
        values.put(KEY_DATE_TIME, item.getDatetime());
        values.put(KEY_IS_FAVOURITE, "1");

        // Inserting an id that is already stored breaks the primary key. insert reports this by
        // returning -1 rather than throwing, and the result is ignored, so the existing row stays
        // unchanged.
        database.insert(TABLE_BOOKMARK, null, values);
        database.close();

    }

    public ArrayList<ModelVideoList> getAllFavouriteStatus() {

        ArrayList<ModelVideoList> favouriteStatuses = new ArrayList<ModelVideoList>();

        // Reads every row with no is_fav filter and no ORDER BY, so the list order is whatever
        // SQLite returns.
        String selectQuery = "SELECT  * FROM " + TABLE_BOOKMARK;

        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {

                ModelVideoList model = new ModelVideoList();
                model.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                model.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                model.setImgurl(cursor.getString(cursor.getColumnIndex(KEY_IMAGE_URL)));
                model.setVideourl(cursor.getString(cursor.getColumnIndex(KEY_VIDEO_URL)));
                model.setTag(cursor.getString(cursor.getColumnIndex(KEY_TAG)));
                model.setDownloads(cursor.getString(cursor.getColumnIndex(KEY_DOWNLOAD)));
                model.setView(cursor.getString(cursor.getColumnIndex(KEY_VIEW)));
                model.setShare(cursor.getString(cursor.getColumnIndex(KEY_SHARE)));
                model.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                // The is_fav column is not copied into the model.
                model.setDatetime(cursor.getString(cursor.getColumnIndex(KEY_DATE_TIME)));
                favouriteStatuses.add(model);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return favouriteStatuses;
    }

    public Boolean checkFavourite(String id) {

        // a null id matches no row
        if (id == null) {
            return false;
        }

        SQLiteDatabase database = this.getReadableDatabase();

        // is_fav is a TEXT column, so SQLite converts the literal 1 to '1' before comparing, which
        // matches the value addFavouriteStatus stores.
        String selectString = "SELECT  * FROM " + TABLE_BOOKMARK + " where id=? and is_fav=1";

        Cursor cursor = database.rawQuery(selectString, new String[] { id });

        Boolean hasObject = false;
        if (cursor.getCount() > 0) {
            hasObject = true;
        }

        cursor.close();

        return hasObject;
    }

    public void deleteFavouriteStatus(String id) {

        SQLiteDatabase database = this.getWritableDatabase();
        // Deletes every row whose id matches, whatever its is_fav value; a missing row is not an
        // error.
        database.delete(TABLE_BOOKMARK, "id = ?", new String[] { String.valueOf(id) });

    }
}
