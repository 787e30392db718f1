/*
 * Creates the version table and inserts single (id, version text) rows into it. DatabaseHelper
 * calls both while first building the database, seeding id 2.
 */
package net.renmenex.OneSpeak.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class VersionTable {

    public final static void createTable(SQLiteDatabase database) {
        final StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("VERSION_TBL");
        sql.append(" ");
        sql.append("(").append(" ");
        sql.append("VERSION_ID").append(" INTEGER UNIQUE, ");
        sql.append("VERSION").append(" TEXT ");
        sql.append(");");
        database.execSQL(sql.toString());
    }

    public final static boolean insertVersion(SQLiteDatabase database, long versionId, String version) {
        boolean isOk = false;

        final ContentValues values = new ContentValues();
        values.put("VERSION_ID", versionId);
        values.put("VERSION", version);

        // A failed insert, such as a VERSION_ID already stored in the UNIQUE column, makes insert
        // return -1 and this method return false rather than throw.
        final long count = database.insert("VERSION_TBL", null, values);
        if (count >= 0) {
            isOk = true;
        }

        return isOk;
    }

}
