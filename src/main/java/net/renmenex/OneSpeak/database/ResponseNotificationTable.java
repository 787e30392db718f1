/*
 * Keeps a table of notification ids, each with a pending flag. insertNotificationId adds an id as
 * pending (1), getPendingNotificationIds lists the ids still pending, and markNotificationsSent
 * sets the listed ids to 0. The table must already exist, as created by DatabaseHelper.onCreate.
 */
package net.renmenex.OneSpeak.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public final class ResponseNotificationTable {

    public final static void createTable(SQLiteDatabase database) {
        final StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("RESPONSE_NOTIFICATION_TBL");
        sql.append(" ");
        sql.append("(").append(" ");
        sql.append("NOTIFICATION_ID").append(" TEXT UNIQUE, ");
        sql.append("IS_PENDING").append(" INTEGER ");
        sql.append(");");
        database.execSQL(sql.toString());
    }

    public final static boolean insertNotificationId(SQLiteDatabase database, String id) {
        boolean isOk = false;
        final ContentValues contentValues = new ContentValues();
        contentValues.put("NOTIFICATION_ID", id);
        contentValues.put("IS_PENDING", Integer.valueOf(1));

        // insert returns the new row id, or -1 when it fails, for example when the id is already
        // present under the UNIQUE constraint. So a duplicate id yields false.
        final long count = database.insert("RESPONSE_NOTIFICATION_TBL", null, contentValues);
        if (count >= 0){
            isOk = true;
        }

        return isOk;
    }

    public final static boolean markNotificationsSent(SQLiteDatabase database, ArrayList<String> ids) {
        boolean isOk = true;
        // A null or empty list updates nothing and returns true.
        if ((ids != null) && (ids.size() != 0)){
            final ContentValues contentValues = new ContentValues();
            contentValues.put("IS_PENDING", Integer.valueOf(0));

            final String whereClause = new StringBuilder().append("NOTIFICATION_ID")
                    .append(" = ?").toString();

            final String[] whereArgs = new String[1];

            for (int i = 0; i < ids.size(); i++){
                whereArgs[0] = ids.get(i);
                final long count = database.update("RESPONSE_NOTIFICATION_TBL", contentValues, whereClause, whereArgs);
                // An id with no matching row makes the result false, but the loop still updates
                // the remaining ids. For example, [a, missing, b] marks a and b and returns false.
                if (count <= 0){
                    isOk = false;
                }
            }
        }

        return isOk;
    }

    public final static ArrayList<String> getPendingNotificationIds(SQLiteDatabase database) {
        final StringBuilder sql = new StringBuilder();

        sql.append("SELECT ");
        sql.append("NOTIFICATION_ID").append(" ");
        sql.append("FROM ");
        sql.append("RESPONSE_NOTIFICATION_TBL").append(" ");
        sql.append("WHERE ");
        // The flag is a constant, so no bind arguments are needed. Rows come back in no set order.
        sql.append("IS_PENDING").append(" = ").append(1);

        final ArrayList<String> ids = new ArrayList<String>();

        final Cursor cursor = database.rawQuery(sql.toString(), null);
        while (cursor.moveToNext()) {
            final String id = cursor.getString(0);
            ids.add(id);
        }

        cursor.close();

        return ids;
    }

}
