/*
 * Maps a posture row to tb_dev_posture. The database generates the id, and deviceId is the column
 * that IDevPostureDao lists by.
 */
package com.pelrelio.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrelio.db.dao.impl.DevPostureDaoImpl;

/**
 * A posture row stored for one device id.
 */
@DatabaseTable(tableName = "tb_dev_posture", daoClass = DevPostureDaoImpl.class)
public class DbXmDevPosture {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int deviceId;

    public DbXmDevPosture() {
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
