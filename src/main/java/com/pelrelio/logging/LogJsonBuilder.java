/*
 * Walks a tb_log cursor from its first row, builds one JSON object per row, and returns the array
 * as a string. The caller keeps ownership of the cursor: the code here moves it but never closes
 * it.
 */
package com.pelrelio.logging;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the tb_log rows of a cursor into the JSON the log server takes: an array with one object
 * per row. The JSON columns are nested as objects. Gives "" when there are no rows.
 */
public class LogJsonBuilder {
    public static String build(Cursor cursor, Context context) {
        JSONArray rows = new JSONArray();
        // moveToFirst is false on an empty cursor, so the loop is skipped and the method returns
        // the empty string.
        if (cursor.moveToFirst()) {
            do {
                JSONObject row = new JSONObject();
                try {
                    row.put("occurredTime", cursor.getLong(cursor.getColumnIndex("occurredTime")));
                    row.put("actionType", cursor.getInt(cursor.getColumnIndex("actionType")));
                    row.put("actionJson", nested(cursor.getString(cursor.getColumnIndex("actionJson"))));
                    row.put("phoneEnvJson", nested(cursor.getString(cursor.getColumnIndex("phoneEnvJson"))));
                    // The flag is stored as an integer, so 1 becomes true and any other value
                    // false.
                    row.put("isExceptionOption", cursor.getInt(cursor.getColumnIndex("isExceptionOption")) == 1);
                } catch (JSONException e) {
                    // A row whose put fails is dropped. continue still runs the while test, so the
                    // cursor advances to the next row.
                    continue;
                }
                rows.put(row);
            } while (cursor.moveToNext());
        }
        return rows.length() == 0 ? "" : rows.toString();
    }

    /**
     * Gives JSON null for a missing value, the parsed object for valid object text, and the raw
     * string otherwise. For example, "[1]" is not an object, so it stays a string.
     */
    private static Object nested(String json) {
        if (json == null) {
            return JSONObject.NULL;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return json;
        }
    }
}
