/*
 * Checks XmLogProvider's insert, query and delete through a ContentResolver on a fresh database,
 * and that its rows are the same ones ILogDao reads. Three rows are added at times 100, 200 and
 * 300, then read by cut-off, by single-row URI and through the DAO's time windows, and finally
 * removed by id and in bulk.
 */
package com.pelrelio.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelrelio.db.DaoManager;
import com.pelrelio.db.FreshDatabase;
import com.pelrelio.db.dao.idao.ILogDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XmLogProviderTest {
    @Rule
    public FreshDatabase freshDatabase = new FreshDatabase();

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Inserts one log row; actionJson embeds the action number, and the boolean exception flag is
     * stored as an integer that reads back as 1.
     */
    private Uri insert(long time, int action, boolean exception) {
        ContentValues values = new ContentValues();
        values.put("occurredTime", time);
        values.put("actionType", action);
        values.put("actionJson", "{\"a\":" + action + "}");
        values.put("phoneEnvJson", "{}");
        values.put("isExceptionOption", exception);
        return resolver.insert(XmLogProvider.CONTENT_URI, values);
    }

    /**
     * Counts matching rows and closes the cursor.
     */
    private int count(Uri uri, String selection, String... args) {
        Cursor cursor = resolver.query(uri, null, selection, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void logRowsThroughUris() {
        Uri first = insert(100, 1, false);
        insert(200, 2, true);
        insert(300, 2, true);
        // On a fresh table the first row gets id 1, and the returned URI is the content URI with
        // that id appended.
        assertEquals(ContentUris.withAppendedId(XmLogProvider.CONTENT_URI, 1), first);

        // the columns the upload service reads, for rows before a cut-off time
        Cursor cursor = resolver.query(XmLogProvider.CONTENT_URI, new String[]{"id", "occurredTime",
                "actionType", "actionJson", "phoneEnvJson", "isExceptionOption"}, "occurredTime<?",
                new String[]{"250"}, "occurredTime");
        // Times 100 and 200 are below 250; ordering by occurredTime puts the 200 row last.
        assertEquals(2, cursor.getCount());
        cursor.moveToLast();
        assertEquals("{\"a\":2}", cursor.getString(3));
        assertEquals(1, cursor.getInt(5));
        cursor.close();
        // A URI ending in an id matches just that row.
        assertEquals(1, count(first, null));

        // rows written here are the LogDao's rows; its time bounds are exclusive
        ILogDao logDao = DaoManager.getLogDao(context);
        // Exclusive bounds leave only the row at 200 between 100 and 300.
        assertEquals(1, logDao.queryLog(100, 300).size());
        // The exception rows at 200 and 300 both lie inside 100 and 301.
        assertEquals(2, logDao.queryExceptionLog(100, 301).size());
        // Between 0 and 250 only the exception row at 200 remains.
        assertEquals(1, logDao.queryExceptionLog(0, 250, 2).size());

        // one row by its URI and an id selection, as the upload service deletes, then the rest
        assertEquals(1, resolver.delete(first, "id=?", new String[]{"1"}));
        // The URI names row 2 while the selection names row 1, so nothing matches and zero rows
        // go.
        assertEquals(0, resolver.delete(ContentUris.withAppendedId(XmLogProvider.CONTENT_URI, 2), "id=?",
                new String[]{"1"}));
        // A null selection on the table URI deletes the two rows left.
        assertEquals(2, resolver.delete(XmLogProvider.CONTENT_URI, null, null));
        assertEquals(0, count(XmLogProvider.CONTENT_URI, null));
    }
}
