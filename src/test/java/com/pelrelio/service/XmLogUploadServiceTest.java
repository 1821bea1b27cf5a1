/*
 * Tests the log path end to end. XmLogger's begin and end for one module leave a single row that
 * XmLogProvider serves. XmLogUploadService is then started, and the loop polls the provider until
 * the table is empty. The NotifyStubServer records what was posted, and its first payload is
 * checked as a JSON array of actions.
 */
package com.pelrelio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.pelrelio.FreshApp;
import com.pelrelio.provider.XmLogProvider;
import com.pelrelio.stub.notify.NotifyStubServer;
import com.xm.logger_lib.KeyValue;
import com.xm.logger_lib.LogModule;
import com.xm.logger_lib.XmLogger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The logger's finished actions reach tb_log, and the upload service sends them and then deletes them. */
@RunWith(RobolectricTestRunner.class)
public class XmLogUploadServiceTest {
    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void finishedActionsAreUploadedThenDeleted() throws Exception {
        // The server is started before logging and stopped in finally, even if an assertion fails.
        NotifyStubServer server = NotifyStubServer.start(app);
        try {
            XmLogger.begin(LogModule.Login, new KeyValue("username", "alice@example.com"));
            XmLogger.end(LogModule.Login, false, new KeyValue("userid", "1001"));
            // One begin and end pair for a module becomes a single row.
            assertEquals(1, rows());
            Thread.sleep(2);

            // create() and then startCommand with flags 0 and start id 1, as the system would.
            Robolectric.buildService(XmLogUploadService.class).create().startCommand(0, 1);
            // At most 500 rounds of 10 ms, about five seconds. The loop stops early once the table
            // is empty.
            for (int i = 0; i < 500 && rows() > 0; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertEquals(0, rows());
            JSONArray sent = new JSONArray(server.getLogs().get(0));
            JSONObject action = sent.getJSONObject(0);
            assertEquals(LogModule.Login.value, action.getInt("actionType"));
            assertEquals("Login", action.getJSONObject("actionJson").getString("action"));
            // The username key-value given at begin ends up inside the action's JSON.
            assertTrue(action.getJSONObject("actionJson").toString().contains("alice@example.com"));
        } finally {
            server.stop();
        }
    }

    /**
     * Counts every row through the content resolver and closes the cursor before returning.
     */
    private int rows() {
        Cursor cursor = app.getContentResolver().query(XmLogProvider.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
