/*
 * Gives access to alarm records on ORMLite's BaseDaoImpl, filtered by the owner's clientId, an
 * optional cameraId and a time window. The query builders treat the window as beginTime at or
 * after its start and endTime at or before its end. List queries sort by endTime, newest first, so
 * limit keeps the newest records. Two methods use raw SQL on tb_alarm to find the largest
 * beginTime in a window. Every method prints failures and returns null, 0 or -1 instead of
 * throwing.
 */
package com.pelrelio.db.dao.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;

import java.sql.SQLException;
import java.util.List;

public class AlarmDaoImpl extends BaseDaoImpl<DbXmAlarm, Integer> implements IAlarmDao {
    public AlarmDaoImpl(Class<DbXmAlarm> cls) throws SQLException {
        super(cls);
    }

    public AlarmDaoImpl(ConnectionSource connectionSource, Class<DbXmAlarm> cls) throws SQLException {
        super(connectionSource, cls);
    }

    public AlarmDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<DbXmAlarm> databaseTableConfig) throws SQLException {
        super(connectionSource, databaseTableConfig);
    }

    @Override
    public int insert(DbXmAlarm dbXmAlarm) {
        int rows = 0;
        // A null record is skipped and 0 returned; otherwise create gives the number of rows
        // inserted.
        if (dbXmAlarm != null) {
            try {
                rows = create(dbXmAlarm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rows;
    }

    @Override
    public List<DbXmAlarm> queryAllByUserId(int userId) {
        List<DbXmAlarm> list = null;
        try {
            // The userId argument is matched against the clientId column.
            list = queryForEq("clientId", Integer.valueOf(userId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<DbXmAlarm> queryAllByUserIdAndCameraId(int userId, int cameraId) {
        List<DbXmAlarm> list = null;
        try {
            QueryBuilder queryBuilder = queryBuilder();
            // The conditions are joined with and(), so both the user and the camera must match.
            queryBuilder.where().eq("clientId", Integer.valueOf(userId)).and().eq("cameraId", Integer.valueOf(cameraId));
            list = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<DbXmAlarm> queryByCameraIdAndTime(int userId, int cameraId, long beginTime, long endTime) {
        List<DbXmAlarm> list = null;
        try {
            QueryBuilder queryBuilder = queryBuilder();
            // A record matches only if it lies wholly inside the window: it begins at beginTime or
            // later and ends at endTime or earlier. Results are ordered by endTime, latest first.
            queryBuilder.where().eq("clientId", Integer.valueOf(userId)).and().eq("cameraId", Integer.valueOf(cameraId)).and().ge("beginTime", Long.valueOf(beginTime)).and().le("endTime", Long.valueOf(endTime));
            // false means descending order.
            queryBuilder.orderBy("endTime", false);
            list = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public DbXmAlarm queryByRecordId(int recordId) {
        DbXmAlarm dbXmAlarm = null;
        try {
            dbXmAlarm = queryForId(Integer.valueOf(recordId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbXmAlarm;
    }

    @Override
    public List<DbXmAlarm> queryByTime(int userId, long beginTime, long endTime) {
        List<DbXmAlarm> list = null;
        try {
            QueryBuilder queryBuilder = queryBuilder();
            // Uses the same window rule as queryByCameraIdAndTime, but across all of the user's
            // cameras. Example: with a window of 100 to 200, a record from 120 to 180 matches,
            // while records from 90 to 150 and from 150 to 250 do not.
            queryBuilder.where().eq("clientId", Integer.valueOf(userId)).and().ge("beginTime", Long.valueOf(beginTime)).and().le("endTime", Long.valueOf(endTime));
            queryBuilder.orderBy("endTime", false);
            list = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int queryCountByCameraIdAndTime(int userId, int cameraId, long beginTime, long endTime) {
        int count = 0;
        try {
            QueryBuilder queryBuilder = queryBuilder();
            // countOf only accepts a query prepared with setCountOf(true). It returns a long,
            // which is cast to int here.
            queryBuilder.setCountOf(true);
            // The where clause repeats the one in queryByCameraIdAndTime, so the count equals the
            // size of that list.
            queryBuilder.where().eq("clientId", Integer.valueOf(userId)).and().eq("cameraId", Integer.valueOf(cameraId)).and().ge("beginTime", Long.valueOf(beginTime)).and().le("endTime", Long.valueOf(endTime));
            count = (int) countOf(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public int queryCountByTime(int userId, long beginTime, long endTime) {
        int count = 0;
        try {
            QueryBuilder queryBuilder = queryBuilder();
            queryBuilder.setCountOf(true);
            // Counts the same rows that queryByTime would return.
            queryBuilder.where().eq("clientId", Integer.valueOf(userId)).and().ge("beginTime", Long.valueOf(beginTime)).and().le("endTime", Long.valueOf(endTime));
            count = (int) countOf(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public List<DbXmAlarm> queryLastestItems(int userId, int count) {
        List<DbXmAlarm> list = null;
        try {
            QueryBuilder queryBuilder = queryBuilder();
            // These are the user's count records with the latest endTime.
            queryBuilder.where().eq("clientId", Integer.valueOf(userId));
            queryBuilder.orderBy("endTime", false);
            // Example: a count of 5 for a user with 12 records returns the 5 with the latest
            // endTime.
            queryBuilder.limit(Integer.valueOf(count));
            list = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<DbXmAlarm> queryLastestItems(int userId, long beforeTime, int count) {
        List<DbXmAlarm> list = null;
        try {
            QueryBuilder queryBuilder = queryBuilder();
            // Only records that began strictly before beforeTime are returned, which lets the caller
            // page backwards from an earlier result.
            queryBuilder.where().eq("clientId", Integer.valueOf(userId)).and().lt("beginTime", Long.valueOf(beforeTime));
            // The sort is on endTime, while the filter is on beginTime.
            queryBuilder.orderBy("endTime", false);
            queryBuilder.limit(Integer.valueOf(count));
            // Example: after a page whose last record began at 5000, passing 5000 returns records
            // that began before 5000. A record that starts exactly at 5000 is left out.
            list = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int queryLatestTime(int userId, long beginTime, long endTime) {
        try {
            // The numbers are joined straight into the SQL text. The query yields one row, whose
            // lastest_time is the largest beginTime among the matching records.
            GenericRawResults queryRaw = queryRaw("SELECT MAX(beginTime) AS lastest_time FROM tb_alarm WHERE clientId = " + userId + " AND beginTime >= " + beginTime + " AND endTime <= " + endTime, new RawRowMapper<Integer>() {
                @Override
                public Integer mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    // pick the "lastest_time" column, -1 if missing or not a number
                    for (int index = 0; index < columnNames.length; index++) {
                        if (columnNames[index].equals("lastest_time")) {
                            try {
                                // When no record matches, MAX gives NULL and parsing fails, so -1
                                // comes back. A value outside the int range fails the same way.
                                return Integer.valueOf(resultColumns[index]);
                            } catch (Exception e) {
                                return -1;
                            }
                        }
                    }
                    return -1;
                }
            });
            if (queryRaw != null) {
                // getFirstResult reads only the first row, which is the single row that MAX
                // produces.
                return ((Integer) queryRaw.getFirstResult()).intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 is also returned when the query throws.
        return -1;
    }

    @Override
    public int queryLatestTimeByCameraId(int userId, int cameraId, long beginTime, long endTime) {
        try {
            // Works like queryLatestTime, with an added cameraId filter.
            GenericRawResults queryRaw = queryRaw("SELECT MAX(beginTime) AS lastest_time FROM tb_alarm WHERE clientId = " + userId + " AND cameraId =" + cameraId + " AND beginTime >= " + beginTime + " AND endTime <= " + endTime, new RawRowMapper<Integer>() {
                @Override
                public Integer mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    // pick the "lastest_time" column, -1 if missing or not a number
                    for (int index = 0; index < columnNames.length; index++) {
                        if (columnNames[index].equals("lastest_time")) {
                            try {
                                return Integer.valueOf(resultColumns[index]);
                            } catch (Exception e) {
                                return -1;
                            }
                        }
                    }
                    return -1;
                }
            });
            if (queryRaw != null) {
                return ((Integer) queryRaw.getFirstResult()).intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public List<DbXmAlarm> queryLimitByTime(int userId, long beginTime, long endTime, int count) {
        List<DbXmAlarm> list = null;
        try {
            QueryBuilder queryBuilder = queryBuilder();
            // Works like queryByTime, but limit keeps only the first count rows of the
            // newest-first order.
            queryBuilder.where().eq("clientId", Integer.valueOf(userId)).and().ge("beginTime", Long.valueOf(beginTime)).and().le("endTime", Long.valueOf(endTime));
            queryBuilder.orderBy("endTime", false);
            queryBuilder.limit(Integer.valueOf(count));
            list = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int remove(List<DbXmAlarm> list) {
        int rows = 0;
        try {
            // The rows are deleted by the ids of the given records, and the result is the number
            // of rows deleted.
            rows = delete(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    @Override
    public int removeByDeviceId(int userId, int deviceId) {
        int rows = 0;
        try {
            DeleteBuilder deleteBuilder = deleteBuilder();
            // Unlike the queries above, this filters on the deviceId column, not on cameraId.
            deleteBuilder.where().eq("clientId", Integer.valueOf(userId)).and().eq("deviceId", Integer.valueOf(deviceId));
            // delete returns the number of rows removed.
            rows = deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    @Override
    public int removeByRecordId(int recordId) {
        int rows = 0;
        try {
            // Returns 1 when a row with that id existed, and 0 otherwise.
            rows = deleteById(Integer.valueOf(recordId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    @Override
    public int updateInfo(DbXmAlarm dbXmAlarm) {
        int rows = 0;
        // A null record returns 0 without touching the database.
        if (dbXmAlarm != null) {
            try {
                rows = update(dbXmAlarm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rows;
    }
}
