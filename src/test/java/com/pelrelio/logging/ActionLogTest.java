/*
 * Logs one finished login action through XmLogger and reads it back through XmLogProvider,
 * checking that LogJsonBuilder turns the stored row into the JSON the upload sends. The row is
 * found by a value the action logged, and a query with no rows must give an empty string.
 */
package com.pelrelio.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.pelrelio.provider.XmLogProvider;
import com.xm.logger_lib.KeyValue;
import com.xm.logger_lib.LogModule;
import com.xm.logger_lib.XmLogger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionLogTest {

    /**
     * Columns requested from the provider, the same set the provider test reads for the upload.
     */
    private static final String[] COLUMNS = {"id", "occurredTime", "actionType", "actionJson", "phoneEnvJson", "isExceptionOption"};

    @Test
    public void finishedActionsAreKeptForTheUpload() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the application made LogcatWriter the logger's writer
        XmLogger.begin(LogModule.Login, new KeyValue("username", "carol@example.com"));
        // Ending with true marks the stored row as an exception, which the isExceptionOption check
        // below relies on.
        XmLogger.end(LogModule.Login, true, new KeyValue("log", "#login failed"));

        Cursor cursor = app.getContentResolver().query(XmLogProvider.CONTENT_URI, COLUMNS,
                "actionJson like ?", new String[]{"%carol@example.com%"}, null);
        // build serialises every row of the cursor into one JSON array string.
        JSONArray rows = new JSONArray(LogJsonBuilder.build(cursor, app));
        assertEquals(1, rows.length());
        JSONObject row = rows.getJSONObject(0);
        assertEquals(LogModule.Login.value, row.getInt("actionType"));
        assertTrue(row.getBoolean("isExceptionOption"));
        assertEquals("Login", row.getJSONObject("actionJson").getString("action"));
        assertEquals(Build.MODEL, row.getJSONObject("phoneEnvJson").getString("model"));

        // nothing to upload
        Cursor none = app.getContentResolver().query(XmLogProvider.CONTENT_URI, COLUMNS,
                "actionType = ?", new String[]{"-1"}, null);
        // With no rows the builder returns an empty string, not an empty array.
        assertEquals("", LogJsonBuilder.build(none, app));
    }
}
