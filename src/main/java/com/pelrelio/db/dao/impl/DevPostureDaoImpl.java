/*
 * Stores device posture records through ORMLite's BaseDaoImpl, keyed by an Integer id and looked
 * up by deviceId. Insert, lookup and delete each call one base operation, print any failure, and
 * return 0 or null instead of throwing.
 */
package com.pelrelio.db.dao.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.pelrelio.db.dao.idao.IDevPostureDao;
import com.pelrelio.db.model.DbXmDevPosture;

import java.sql.SQLException;
import java.util.List;

public class DevPostureDaoImpl extends BaseDaoImpl<DbXmDevPosture, Integer> implements IDevPostureDao {
    public DevPostureDaoImpl(Class<DbXmDevPosture> cls) throws SQLException {
        super(cls);
    }

    public DevPostureDaoImpl(ConnectionSource connectionSource, Class<DbXmDevPosture> cls) throws SQLException {
        super(connectionSource, cls);
    }

    public DevPostureDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<DbXmDevPosture> databaseTableConfig) throws SQLException {
        super(connectionSource, databaseTableConfig);
    }

    @Override
    public int insert(DbXmDevPosture dbXmDevPosture) {
        int rows = 0;
        try {
            // Returns the number of rows inserted, or 0 on failure.
            rows = create(dbXmDevPosture);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    @Override
    public List<DbXmDevPosture> queryAllByDevId(int deviceId) {
        List<DbXmDevPosture> list = null;
        try {
            // Returns every posture row for the device, an empty list if there are none, or null
            // if the query fails.
            list = queryForEq("deviceId", Integer.valueOf(deviceId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int remove(DbXmDevPosture dbXmDevPosture) {
        int rows = 0;
        try {
            // The row is found by the entity's id, so its other field values do not affect which
            // row is removed.
            rows = delete(dbXmDevPosture);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }
}
