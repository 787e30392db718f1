/*
 * Holds the DDL for the location list table, which DatabaseHelper runs once when the database file
 * is first created. Each row has a point, a radius, a message, a repeat duration and a last-notify
 * value.
 */
package net.renmenex.OneSpeak.database;

import android.database.sqlite.SQLiteDatabase;

public final class LocationTable {

    public final static void createTable(SQLiteDatabase database) {
        final StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("LOCATION_LIST_TBL");
        sql.append(" ");
        sql.append("(").append(" ");
        // UNIQUE makes any later insert of an already stored LOCATION_ID fail.
        sql.append("LOCATION_ID").append(" TEXT UNIQUE, ");
        sql.append("LATITUDE").append(" REAL, ");
        sql.append("LONGITUDE").append(" REAL, ");
        sql.append("RADIUS").append(" REAL, ");
        sql.append("MESSAGE").append(" TEXT, ");
        sql.append("REPEAT_DURATION").append(" INTEGER, ");
        sql.append("LAST_NOTIFY").append(" INTEGER ");
        sql.append(");");
        database.execSQL(sql.toString());
    }

}
