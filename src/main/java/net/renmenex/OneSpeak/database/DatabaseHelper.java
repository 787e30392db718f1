/*
 * Opens the app's SQLite file at schema version 1. The first time the file is created, it builds
 * three tables and seeds the version table with one row.
 */
package net.renmenex.OneSpeak.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// SQLite Databaseのヘルパークラス。
public final class DatabaseHelper extends SQLiteOpenHelper {

    private final static int DATABASE_VERSION = 1;

    public DatabaseHelper(final Context context) {
        super(context, "_OS_database.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        ResponseNotificationTable.createTable(sqLiteDatabase);
        LocationTable.createTable(sqLiteDatabase);
        VersionTable.createTable(sqLiteDatabase);
        VersionTable.insertVersion(sqLiteDatabase, 2L, "");
    }

    /**
     * Empty, so raising DATABASE_VERSION leaves existing tables and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
