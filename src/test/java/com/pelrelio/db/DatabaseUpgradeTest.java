/*
 * Checks how DatabaseHelper treats a data.db left at another schema version. Each test writes the
 * old tables and rows straight through SQLiteDatabase, sets the version, and only then lets
 * DaoManager open the file. Versions 11 and 13 must upgrade to 14 keeping device rows and their
 * ids, while versions below 11 or above 14 must start with empty tables; FreshDatabase keeps an
 * earlier test's open helper from hiding the file written here.
 */
package com.pelrelio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.db.model.DbXmDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {
    @Rule
    public FreshDatabase freshDatabase = new FreshDatabase();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Leaves data.db at the given version, as an older or newer app would have. */
    private void oldDatabase(int version, String... sql) {
        SQLiteDatabase db = context.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
        for (String statement : sql) {
            db.execSQL(statement);
        }
        // setVersion stores the schema version the helper compares on open; closing releases the
        // file before the helper opens it.
        db.setVersion(version);
        db.close();
    }

    /**
     * Device table as version 13 had it, reused as the base for the version 15 database.
     */
    private static final String DEVICE_13 = "CREATE TABLE tb_device (id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " userId INTEGER, cameraId INTEGER, tinyImgFilePath VARCHAR, useFreq INTEGER,"
            + " deviceVersion VARCHAR, isScreenBand VARCHAR)";
    private static final String ACCOUNT = "CREATE TABLE tb_account (userId INTEGER PRIMARY KEY,"
            + " userName VARCHAR, password VARCHAR, accountType INTEGER)";

    /**
     * Shared checks after an upgrade: the old row keeps id 3 and its thumbnail, and a new device
     * gets id 4, so numbering continues after the kept rows.
     */
    private void assertKeptDevice() {
        IDeviceDao dao = DaoManager.getDeviceDao(context);
        DbXmDevice kept = dao.queryByKey(5, 100);
        assertEquals(3, kept.getId());
        assertEquals("/thumb.jpg", kept.getTinyImgFilePath());
        // the columns added at version 14 carry the upgrade's defaults (ownerType -1)
        assertEquals(1, dao.queryByOwnerType(-1).size());
        DbXmDevice added = new DbXmDevice();
        added.setUserId(5);
        added.setCameraId(200);
        assertEquals(1, dao.insert(added));
        assertEquals(4, added.getId());
    }

    @Test
    public void upgradeFrom13KeepsDevices() {
        oldDatabase(13, DEVICE_13,
                "INSERT INTO tb_device (id, userId, cameraId, tinyImgFilePath, useFreq, deviceVersion, isScreenBand)"
                        + " VALUES (3, 5, 100, '/thumb.jpg', 2, 'v1', 'false')");
        assertKeptDevice();
        // isScreenBand existed at version 13; its stored text must survive the upgrade unchanged.
        Cursor band = DaoManager.getDatabase(context).rawQuery("SELECT isScreenBand FROM tb_device WHERE id = 3", null);
        assertTrue(band.moveToFirst());
        assertEquals("false", band.getString(0));
        band.close();
    }

    @Test
    public void upgradeFrom11KeepsDevicesAndAddsLogTable() {
        oldDatabase(11, "CREATE TABLE tb_device (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
                        + " cameraId INTEGER, tinyImgFilePath VARCHAR, useFreq INTEGER, deviceVersion VARCHAR)",
                "INSERT INTO tb_device (id, userId, cameraId, tinyImgFilePath, useFreq, deviceVersion)"
                        + " VALUES (3, 5, 100, '/thumb.jpg', 2, 'v1')");
        assertKeptDevice();
        SQLiteDatabase db = DaoManager.getDatabase(context);
        // Version 11 goes through every step up to 14, including the one that creates tb_log,
        // which the insert below then proves exists.
        assertEquals(14, db.getVersion());
        db.execSQL("INSERT INTO tb_log (occurredTime, actionType) VALUES (?, ?)", new Object[]{1L, 2});
    }

    @Test
    public void belowElevenStartsEmpty() {
        // Version 10 tables hold rows for account 7 and device 5/100; none of them may survive.
        oldDatabase(10, "CREATE TABLE tb_device (id INTEGER PRIMARY KEY, userId INTEGER, cameraId INTEGER)",
                "INSERT INTO tb_device VALUES (3, 5, 100)", ACCOUNT,
                "INSERT INTO tb_account VALUES (7, 'anna', 'pw', 1)");
        assertEquals(0, DaoManager.getAccountDao(context).queryForAllAccount().size());
        IDeviceDao dao = DaoManager.getDeviceDao(context);
        assertNull(dao.queryByKey(5, 100));
        DbXmDevice added = new DbXmDevice();
        added.setUserId(5);
        added.setCameraId(100);
        assertEquals(1, dao.insert(added));
        // The new device is found under the same key that held the discarded row.
        assertEquals(added.getId(), dao.queryByKey(5, 100).getId());
    }

    @Test
    public void downgradeStartsEmpty() {
        // Version 15 is newer than the helper's 14.
        oldDatabase(15, DEVICE_13, ACCOUNT, "INSERT INTO tb_account VALUES (7, 'anna', 'pw', 1)");
        assertEquals(0, DaoManager.getAccountDao(context).queryForAllAccount().size());
        // Inserting account 7 again succeeds, so no row with that user id remains.
        assertEquals(1, DaoManager.getAccountDao(context).insertAccount(new DbXmAccount("anna", "pw", 1, 7)));
        DbXmDevice added = new DbXmDevice();
        added.setUserId(5);
        assertEquals(1, DaoManager.getDeviceDao(context).insert(added));
        // After the rebuild the file reports version 14.
        assertEquals(14, DaoManager.getDatabase(context).getVersion());
    }
}
