/*
 * Exercises each DAO that DaoManager hands out against a real SQLite database under Robolectric,
 * with the FreshDatabase rule giving every test an unopened helper so rows never carry over
 * between tests. Small builders fill only the fields the queries filter on, and the assertions pin
 * down key rules, inclusive or strict time bounds, result order, returned counts and which calls
 * notify registered listeners. The posture DAO is the one fetched straight from DatabaseHelper
 * instead of through DaoManager.
 */
package com.pelrelio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.IDevPostureDao;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmDevPosture;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.db.model.DbXmNewAlarm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoManagerTest {
    /**
     * Runs before and after each test, so the first DaoManager call in a test opens the database
     * anew.
     */
    @Rule
    public FreshDatabase freshDatabase = new FreshDatabase();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedAccounts() {
        IAccountDao dao = DaoManager.getAccountDao(context);
        // insertAccount returns the number of rows written: one for each new user id.
        assertEquals(1, dao.insertAccount(new DbXmAccount("anna", "pw1", 1, 7)));
        assertEquals(1, dao.insertAccount(new DbXmAccount("bert", "pw2", 1, 8)));
        // the user id is the key: a second row for it is refused
        assertEquals(0, dao.insertAccount(new DbXmAccount("anna2", "pw", 1, 7)));

        DbXmAccount anna = dao.queryByName("anna");
        assertEquals("pw1", anna.getPassword());
        anna.setPassword("pw9");
        assertEquals(1, dao.updateAccount(anna));
        assertEquals("pw9", dao.queryByUserId(7).getPassword());
        // queryByName answers null when no row matches instead of throwing.
        assertNull(dao.queryByName(""));

        // deleteAccount reports one removed row, after which only bert's row remains.
        assertEquals(1, dao.deleteAccount(anna));
        List<DbXmAccount> all = dao.queryForAllAccount();
        assertEquals(1, all.size());
        assertEquals("bert", all.get(0).getUserName());
    }

    /**
     * Builds an unsaved alarm whose clientId is the user the DAO queries by, lasting ten time
     * units: begin 1000 gives end 1010.
     */
    private static DbXmAlarm alarm(int recordId, int clientId, int cameraId, int deviceId, long begin) {
        DbXmAlarm alarm = new DbXmAlarm();
        alarm.setRecordId(recordId);
        alarm.setClientId(clientId);
        alarm.setCameraId(cameraId);
        alarm.setDeviceId(deviceId);
        alarm.setBeginTime(begin);
        alarm.setEndTime(begin + 10);
        return alarm;
    }

    /**
     * Reduces query results to their record ids, so both membership and order can be compared.
     */
    private static List<Integer> recordIds(List<DbXmAlarm> alarms) {
        List<Integer> ids = new ArrayList<Integer>();
        for (DbXmAlarm alarm : alarms) {
            ids.add(alarm.getRecordId());
        }
        return ids;
    }

    @Test
    public void alarmsByUserCameraAndTime() {
        IAlarmDao dao = DaoManager.getAlarmDao(context);
        // User 5 owns records 1 to 3 (spans 1000-1010, 2000-2010, 3000-3010); record 4 belongs to
        // user 6 and must never appear in user 5's results.
        dao.insert(alarm(1, 5, 100, 900, 1000));
        dao.insert(alarm(2, 5, 100, 900, 2000));
        dao.insert(alarm(3, 5, 200, 901, 3000));
        dao.insert(alarm(4, 6, 100, 900, 2500));

        assertEquals(3, dao.queryAllByUserId(5).size());
        assertEquals(Arrays.asList(1, 2), recordIds(dao.queryAllByUserIdAndCameraId(5, 100)));
        // whole records inside the window, latest end first
        assertEquals(Arrays.asList(3, 2), recordIds(dao.queryByTime(5, 1500, 3010)));
        // Lowering the end bound to 3009 drops record 3, which ends at 3010, so the end bound is
        // inclusive; record 1 begins at 1000, before 1500, so it is left out of both calls.
        assertEquals(Arrays.asList(2), recordIds(dao.queryByTime(5, 1500, 3009)));
        assertEquals(Arrays.asList(2, 1), recordIds(dao.queryByCameraIdAndTime(5, 100, 0, 5000)));
        // With a limit of 1 only record 3 is kept, so the limit applies after the newest-first
        // ordering.
        assertEquals(Arrays.asList(3), recordIds(dao.queryLimitByTime(5, 0, 5000, 1)));
        assertEquals(3, dao.queryCountByTime(5, 0, 5000));
        assertEquals(2, dao.queryCountByCameraIdAndTime(5, 100, 0, 5000));
        // The two most recent records of user 5, newest first.
        assertEquals(Arrays.asList(3, 2), recordIds(dao.queryLastestItems(5, 2)));
        // paging back: only records that began before the given time
        assertEquals(Arrays.asList(2, 1), recordIds(dao.queryLastestItems(5, 3000L, 5)));

        // queryLatestTime answers the begin time of the newest matching record: 3000 over all
        // cameras, 2000 for camera 100.
        assertEquals(3000, dao.queryLatestTime(5, 0, 5000));
        assertEquals(2000, dao.queryLatestTimeByCameraId(5, 100, 0, 5000));
        // User 7 has no rows, so -1 comes back instead of a time.
        assertEquals(-1, dao.queryLatestTime(7, 0, 5000));

        DbXmAlarm stored = dao.queryByRecordId(2);
        stored.setPath("/pics/2.jpg");
        // updateInfo writes the changed path into the existing row and reports one row.
        assertEquals(1, dao.updateInfo(stored));
        assertEquals("/pics/2.jpg", dao.queryByRecordId(2).getPath());
    }

    @Test
    public void alarmRemoval() {
        IAlarmDao dao = DaoManager.getAlarmDao(context);
        dao.insert(alarm(1, 5, 100, 900, 1000));
        dao.insert(alarm(2, 5, 100, 900, 2000));
        dao.insert(alarm(3, 5, 200, 901, 3000));
        dao.insert(alarm(4, 6, 100, 900, 2500));

        // by device: only that user's rows
        assertEquals(2, dao.removeByDeviceId(5, 900));
        // Of user 5 only record 3 survives, while record 4 of user 6 on the same device 900 stays
        // until the list removal below.
        assertEquals(Arrays.asList(3), recordIds(dao.queryAllByUserId(5)));
        assertEquals(1, dao.removeByRecordId(3));
        // Removing a record that is already gone reports zero rather than failing.
        assertEquals(0, dao.removeByRecordId(3));
        // remove takes a list and returns how many rows it deleted: here the single row of user 6,
        // after which its count is zero.
        assertEquals(1, dao.remove(dao.queryAllByUserId(6)));
        assertEquals(0, dao.queryCountByTime(6, 0, 5000));
    }

    /**
     * Builds an unsaved new-alarm marker spanning ten time units from begin.
     */
    private static DbXmNewAlarm marker(int userId, int cameraId, long begin, int recordId) {
        DbXmNewAlarm marker = new DbXmNewAlarm();
        marker.setUserId(userId);
        marker.setCameraId(cameraId);
        marker.setBeginTime(begin);
        marker.setEndTime(begin + 10);
        marker.setRecordId(recordId);
        return marker;
    }

    @Test
    public void newAlarmMarkersAndDeleteListener() {
        INewAlarmDao dao = DaoManager.getNewAlarmDao(context);
        final List<Integer> deleted = new ArrayList<Integer>();
        // Collects each count the DAO reports, in call order, so the test can check which
        // deletions notify.
        INewAlarmDao.OnDataDeletedListener listener = new INewAlarmDao.OnDataDeletedListener() {
            @Override
            public void onNewAlarmDbDeleted(int count) {
                deleted.add(count);
            }
        };
        dao.registerOnDataDeleteListener(listener);
        // Markers 41 to 43 sit on camera 100 at begins 1000, 2000 and 3000; marker 44 is on camera
        // 200 at 4000, all for user 5.
        for (int i = 1; i <= 4; i++) {
            dao.insert(marker(5, i <= 3 ? 100 : 200, i * 1000L, 40 + i));
        }
        // A user 6 marker with the same camera and time checks that queries and deletes stay
        // within their user.
        dao.insert(marker(6, 100, 1000L, 50));

        assertEquals(3, dao.queryAll(5, 100).size());
        List<DbXmNewAlarm> inWindow = dao.queryAllByTime(5, 2000, 3010);
        assertEquals(2, inWindow.size());
        // Markers 42 and 43 fall in the window with begin 2000 included; the earlier one comes
        // first, unlike the newest-first alarm queries.
        assertEquals(42, inWindow.get(0).getRecordId());
        assertEquals(4, dao.queryAllCount(5));
        assertEquals(3, dao.queryAllCountByCameraId(5, 100));
        // Only marker 41, spanning 1000-1010, fits this window on camera 100.
        assertEquals(1, dao.queryAllCountByCameraIdAndTime(5, 100, 1000, 1010));
        assertEquals(2, dao.queryAllCountByTime(5, 3000, 4010));

        // Each delete below takes one marker in turn: 43 by record, 41 by camera and window, 44 by
        // window, then 42 by camera, leaving nothing for deleteAll.
        assertEquals(1, dao.deleteByRecord(43));
        assertEquals(1, dao.deleteByCameraIdAndTime(5, 100, 1000, 1010));
        assertEquals(1, dao.deleteByTime(5, 4000, 4010));
        assertEquals(1, dao.deleteByCameraId(5, 100));
        assertEquals(0, dao.deleteAll(5));
        // deleteByRecord tells nobody; the others report their counts, zero included
        assertEquals(Arrays.asList(1, 1, 1, 0), deleted);

        // After unregistering, the deletion still succeeds but no count is appended.
        dao.unregisterOnDataDeleteListener(listener);
        assertEquals(1, dao.deleteAll(6));
        assertEquals(4, deleted.size());
    }

    /**
     * Builds a device identified by the user and camera pair that queryByKey and RemoveBykey use.
     */
    private static DbXmDevice device(int userId, int cameraId, String thumb) {
        DbXmDevice device = new DbXmDevice();
        device.setUserId(userId);
        device.setCameraId(cameraId);
        device.setTinyImgFilePath(thumb);
        return device;
    }

    @Test
    public void deviceCacheAndChangeListener() {
        IDeviceDao dao = DaoManager.getDeviceDao(context);
        final List<String> changes = new ArrayList<String>();
        // Records every insert, update and delete event as text, so the whole sequence of
        // notifications can be compared at the end.
        IDeviceDao.OnDevDbChangeListener listener = new IDeviceDao.OnDevDbChangeListener() {
            @Override
            public void onDbInsert(DbXmDevice doc) {
                changes.add("insert " + doc.getCameraId());
            }

            @Override
            public void onDbUpdate(DbXmDevice doc) {
                changes.add("update " + doc.getCameraId());
            }

            @Override
            public void onDbDelete(DbXmDevice doc) {
                changes.add("delete " + doc.getCameraId());
            }
        };
        dao.registerOnDbChangeListener(listener);

        assertEquals(1, dao.insert(device(5, 100, "/a.jpg")));
        // A list insert returns how many rows were written and raises one insert event per device.
        assertEquals(2, dao.insert(Arrays.asList(device(5, 200, null), device(6, 100, null))));
        assertEquals(2, dao.queryByUserId(5).size());

        DbXmDevice stored = dao.queryByKey(5, 100);
        stored.setTinyImgFilePath("/b.jpg");
        // Updating a stored device raises an update event for its camera.
        assertEquals(1, dao.updateDevice(stored));
        // a fresh object with a known key updates that row instead of adding one
        assertEquals(1, dao.insertOrUpdate(device(5, 200, "/c.jpg")));
        assertEquals("/c.jpg", dao.queryByKey(5, 200).getTinyImgFilePath());
        // An unknown key makes insertOrUpdate add a row and raise an insert event.
        assertEquals(1, dao.insertOrUpdate(device(5, 300, null)));
        assertEquals(3, dao.queryByUserId(5).size());
        // None of the four rows sets an owner type, and all four, across users 5 and 6, match
        // owner type 0.
        assertEquals(4, dao.queryByOwnerType(0).size());
        assertNull(dao.queryByOwnerTypeAndUuid(0, "X"));

        // RemoveBykey reports whether a row went: true the first time, false once it is gone, and
        // only the first call raises a delete event.
        assertTrue(dao.RemoveBykey(5, 100));
        assertFalse(dao.RemoveBykey(5, 100));
        // Removing user 6's list deletes its camera 100 row, which gives the second delete 100
        // event.
        assertTrue(dao.Remove(dao.queryByUserId(6)));
        assertEquals(Arrays.asList("insert 100", "insert 200", "insert 100", "update 100",
                "update 200", "insert 300", "delete 100", "delete 100"), changes);

        dao.unregisterOnDbChangeListener(listener);
        // Once unregistered, an insert leaves the event list at eight.
        dao.insert(device(7, 1, null));
        assertEquals(8, changes.size());
    }

    @Test
    public void devicePostures() throws Exception {
        // The posture DAO is taken from the helper's generic getDao and cast to its interface.
        IDevPostureDao dao = (IDevPostureDao) DatabaseHelper.getInstance(context).getDao(DbXmDevPosture.class);
        DbXmDevPosture posture = new DbXmDevPosture();
        posture.setDeviceId(3);
        assertEquals(1, dao.insert(posture));
        DbXmDevPosture other = new DbXmDevPosture();
        other.setDeviceId(4);
        dao.insert(other);

        assertEquals(1, dao.queryAllByDevId(3).size());
        // remove takes the same object that was inserted and deletes device 3's only posture.
        assertEquals(1, dao.remove(posture));
        assertEquals(0, dao.queryAllByDevId(3).size());
    }
}
