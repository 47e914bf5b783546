package com.quametra.sdk.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's download status table. STATUS is '0' or '1' while a download is pending.
 */
public class DownloadStatusProvider
{
    private static final String DB_NAME = "quametra_sdk.db";
    private static final String TABLE = "download_status";
    // Created on first use. Column 2 is the item id.
    private static final String SCHEMA = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (_id INTEGER PRIMARY KEY, PKG_NAME TEXT, ITEM_ID TEXT, STATUS TEXT)";

    // Returns each row that the selection matches, as its columns' values.
    public static List<String[]> query(Context context, String selection)
    {
        List<String[]> rows = new ArrayList<String[]>();
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        try {
            db.execSQL(SCHEMA);
            Cursor cursor = db.query(TABLE, null, selection, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    String[] row = new String[cursor.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = cursor.getString(i);
                    }
                    rows.add(row);
                }
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
        return rows;
    }
}
