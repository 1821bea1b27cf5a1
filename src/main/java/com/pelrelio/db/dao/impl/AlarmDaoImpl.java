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

/**
 * Every query is scoped by clientId, which the interface calls the user id. Failures are printed
 * and come back as null, 0 or -1, depending on the return type.
 */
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
        int i = 0;
        if (dbXmAlarm != null) {
            try {
                i = create(dbXmAlarm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    @Override
    public List<DbXmAlarm> queryAllByUserId(int i) {
        List<DbXmAlarm> list = null;
        try {
            // The userId argument is matched against the clientId column.
            list = queryForEq("clientId", Integer.valueOf(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<DbXmAlarm> queryAllByUserIdAndCameraId(int i, int i2) {
        List<DbXmAlarm> list = null;
        try {
            QueryBuilder queryBuilder = queryBuilder();
            queryBuilder.where().eq("clientId", Integer.valueOf(i)).and().eq("cameraId", Integer.valueOf(i2));
            list = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<DbXmAlarm> queryByCameraIdAndTime(int i, int i2, long j, long j2) {
        List<DbXmAlarm> list = null;
        try {
            QueryBuilder queryBuilder = queryBuilder();
            // A record matches only if it lies wholly inside the window, with beginTime >= j and
            // endTime <= j2. Results are ordered by endTime, latest first.
            queryBuilder.where().eq("clientId", Integer.valueOf(i)).and().eq("cameraId", Integer.valueOf(i2)).and().ge("beginTime", Long.valueOf(j)).and().le("endTime", Long.valueOf(j2));
            queryBuilder.orderBy("endTime", false);
            list = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public DbXmAlarm queryByRecordId(int i) {
        DbXmAlarm dbXmAlarm = null;
        try {
            dbXmAlarm = queryForId(Integer.valueOf(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbXmAlarm;
    }

    @Override
    public List<DbXmAlarm> queryByTime(int i, long j, long j2) {
        List<DbXmAlarm> list = null;
        try {
            QueryBuilder queryBuilder = queryBuilder();
            queryBuilder.where().eq("clientId", Integer.valueOf(i)).and().ge("beginTime", Long.valueOf(j)).and().le("endTime", Long.valueOf(j2));
            queryBuilder.orderBy("endTime", false);
            list = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int queryCountByCameraIdAndTime(int i, int i2, long j, long j2) {
        int i3 = 0;
        try {
            QueryBuilder queryBuilder = queryBuilder();
            queryBuilder.setCountOf(true);
            queryBuilder.where().eq("clientId", Integer.valueOf(i)).and().eq("cameraId", Integer.valueOf(i2)).and().ge("beginTime", Long.valueOf(j)).and().le("endTime", Long.valueOf(j2));
            // countOf returns a long and is narrowed to int.
            i3 = (int) countOf(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i3;
    }

    @Override
    public int queryCountByTime(int i, long j, long j2) {
        int i2 = 0;
        try {
            QueryBuilder queryBuilder = queryBuilder();
            queryBuilder.setCountOf(true);
            queryBuilder.where().eq("clientId", Integer.valueOf(i)).and().ge("beginTime", Long.valueOf(j)).and().le("endTime", Long.valueOf(j2));
            i2 = (int) countOf(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i2;
    }

    @Override
    public List<DbXmAlarm> queryLastestItems(int i, int i2) {
        List<DbXmAlarm> list = null;
        try {
            QueryBuilder queryBuilder = queryBuilder();
            // These are the i2 records with the latest endTime for client i.
            queryBuilder.where().eq("clientId", Integer.valueOf(i));
            queryBuilder.orderBy("endTime", false);
            queryBuilder.limit(Integer.valueOf(i2));
            list = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<DbXmAlarm> queryLastestItems(int i, long j, int i2) {
        List<DbXmAlarm> list = null;
        try {
            QueryBuilder queryBuilder = queryBuilder();
            // Only records that began strictly before j are returned, which lets the caller page
            // backwards from an earlier result.
            queryBuilder.where().eq("clientId", Integer.valueOf(i)).and().lt("beginTime", Long.valueOf(j));
            queryBuilder.orderBy("endTime", false);
            queryBuilder.limit(Integer.valueOf(i2));
            list = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int queryLatestTime(int i, long j, long j2) {
        try {
            // The values are numeric and concatenated straight into the SQL. MAX over no matching
            // rows still returns one row holding NULL, and that NULL fails to parse and maps to
            // -1. A maximum outside int range, such as 3000000000, also fails to parse and yields
            // -1.
            GenericRawResults queryRaw = queryRaw("SELECT MAX(beginTime) AS lastest_time FROM tb_alarm WHERE clientId = " + i + " AND beginTime >= " + j + " AND endTime <= " + j2, new RawRowMapper<Integer>() {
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
                // The aggregate always produces exactly one row, so the first result is the
                // answer.
                return ((Integer) queryRaw.getFirstResult()).intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int queryLatestTimeByCameraId(int i, int i2, long j, long j2) {
        try {
            // Same as queryLatestTime, further restricted to one cameraId.
            GenericRawResults queryRaw = queryRaw("SELECT MAX(beginTime) AS lastest_time FROM tb_alarm WHERE clientId = " + i + " AND cameraId =" + i2 + " AND beginTime >= " + j + " AND endTime <= " + j2, new RawRowMapper<Integer>() {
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
    public List<DbXmAlarm> queryLimitByTime(int i, long j, long j2, int i2) {
        List<DbXmAlarm> list = null;
        try {
            QueryBuilder queryBuilder = queryBuilder();
            queryBuilder.where().eq("clientId", Integer.valueOf(i)).and().ge("beginTime", Long.valueOf(j)).and().le("endTime", Long.valueOf(j2));
            queryBuilder.orderBy("endTime", false);
            queryBuilder.limit(Integer.valueOf(i2));
            list = queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int remove(List<DbXmAlarm> list) {
        int i = 0;
        try {
            i = delete(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    @Override
    public int removeByDeviceId(int i, int i2) {
        int i3 = 0;
        try {
            DeleteBuilder deleteBuilder = deleteBuilder();
            // This filters on the deviceId column, not on the cameraId column the queries use.
            deleteBuilder.where().eq("clientId", Integer.valueOf(i)).and().eq("deviceId", Integer.valueOf(i2));
            i3 = deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i3;
    }

    @Override
    public int removeByRecordId(int i) {
        int i2 = 0;
        try {
            // The record id is the primary key; the return value is the number of rows deleted, 0
            // if none matched.
            i2 = deleteById(Integer.valueOf(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i2;
    }

    @Override
    public int updateInfo(DbXmAlarm dbXmAlarm) {
        int i = 0;
        if (dbXmAlarm != null) {
            try {
                i = update(dbXmAlarm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return i;
    }
}
