/*
 * SQLite helper for one license table keyed by url, where each row holds an activation time, an
 * offline path and a keyset id. findKeysetId reads the id for an offline path, and
 * updateActivationTime stamps a time only on matching rows still marked -1.
 */
package com.garlavo.media.control;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.TimeZone;

class LicenseDbHelper extends SQLiteOpenHelper
{
    private static final String[] LICENSE_COLUMNS = {"url", "activation_time", "offline_path", "keyset_id"};

    private static final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");

    protected LicenseDbHelper()
    {
        super(null, null, 0, (SQLiteDatabase.OpenParams) null);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE license (" +
                "url TEXT PRIMARY KEY NOT NULL," +
                "activation_time INTEGER," +
                "offline_path TEXT," +
                "keyset_id TEXT " +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change drops and recreates the table, so every stored license row is lost.
        db.execSQL("DROP TABLE IF EXISTS license");
        onCreate(db);
    }

    public String findKeysetId(String offlinePath)
    {
        String keysetId = null;

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("license", new String[]{"keyset_id"}, "offline_path=?", new String[]{offlinePath}, null, null, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            // offline_path is not unique, so several rows can match. The last row the cursor
            // yields wins, and with no ORDER BY that is SQLite's natural order.
            cursor.moveToLast();
            keysetId = cursor.getString(cursor.getColumnIndex("keyset_id"));
        }
        if (cursor != null)
        {
            cursor.close();
        }

        return keysetId;
    }

    public void updateActivationTime(String offlinePath, long time)
    {
        if (!TextUtils.isEmpty(offlinePath) && time >= 0)
        {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("activation_time", time);
            // Only rows whose activation_time is -1 are updated, so this method never overwrites a
            // time that is already recorded. An empty path or a negative time does nothing.
            db.updateWithOnConflict("license", cv, "offline_path=? AND activation_time=-1",
                    new String[]{offlinePath}, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }
}
