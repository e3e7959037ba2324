/*
 * Creates the tab_wakeup SQLite table in working.db and, when the schema version rises, adds an
 * other column to it.
 */
package com.nortebex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库表创建
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "working.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * Passes version 1 to SQLiteOpenHelper, which calls onCreate for a new database and onUpgrade
     * when the stored version is lower.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run on a database that already has the table without failing;
        // start, end and content are all text columns.
        String createTable = "CREATE TABLE IF NOT EXISTS "
                + "tab_wakeup" + " (" + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "start"
                + " VARCHAR, " + "end" + " VARCHAR, "
                + "content" + " VARCHAR)";
        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the same ALTER for every version pair, whatever oldVersion is.
        String addColumn = "ALTER TABLE " + "tab_wakeup"
                + " ADD COLUMN " + "other" + " STRING";
        db.execSQL(addColumn);

    }
}
